/*
 * Stand-in for Liferay Portal: not Liferay's code. Gives the kernel's SystemBundleUtil (and so
 * every Snapshot of the kernel) the system bundle of the stand-in's Felix framework.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import org.osgi.framework.Bundle;

public class FelixSystemBundleProvider implements SystemBundleProvider {

	@Override
	public Bundle getSystemBundle() {
		return StandIn.get().getBundleContext().getBundle(0);
	}

	@Override
	public int order() {
		return 100;
	}

}
