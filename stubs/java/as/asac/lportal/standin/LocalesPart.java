/*
 * Stand-in for Liferay Portal: not Liferay's code. The portal's available locales as
 * LocaleUtil.fromLanguageId checks them (Language.isAvailableLocale), for every request whose
 * theme display is built.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.util.LocaleUtil;

import java.util.List;
import java.util.Locale;

public class LocalesPart implements Part {

	@Override
	public void start(StandIn standIn) {
		standIn.parts(Language.class).add(
			new Object() {

				/** By language id: LanguageUtil.getAvailableLocales itself goes through LocaleUtil. */
				public boolean isAvailableLocale(Locale locale) {
					List<?> languageIds = (List<?>)standIn.getData().value("locales", List.of("es_ES", "en_US"));

					return languageIds.contains(LocaleUtil.toLanguageId(locale));
				}

			});
	}

}
