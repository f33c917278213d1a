/*
 * Declares the system-scoped metatype configuration for the healthcheck module, listed under the
 * Asac category, with its labels resolved from content/Language.
 */
package as.asac.modules.healthcheck.config;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

/**
 * Meta Type interface for the healthcheck configuration.
 */
@ExtendedObjectClassDefinition(category = "Asac", scope = ExtendedObjectClassDefinition.Scope.SYSTEM)
@Meta.OCD(id = HealthcheckConfiguration.PID, localization = "content/Language", name = "configuration.name.healthcheck")
public interface HealthcheckConfiguration {
	/**
	 * The same string is used as configurationPid on the healthcheck servlet component.
	 */
	static final String PID = "as.asac.modules.healthcheck.config.HealthcheckConfiguration";

	/**
	 * Optional boolean; when nothing is configured the value is true.
	 */
	@Meta.AD(
		deflt = "true", name = "configuration.healthcheck.enableServlet.name", description = "configuration.healthcheck.enableServlet.desc",
		required = false, type = Meta.Type.Boolean
	)
	public boolean enableServlet();
}
