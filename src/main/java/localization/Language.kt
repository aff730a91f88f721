package localization

import common.getLocaleEnabled
import java.util.Locale

/**
 * Not Locale.getDefault(): a later change of the default is not seen.
 */
object Language {
    /** The locale whose language the web services answer in. */
    fun getLanguage(): Locale = getLocaleEnabled()
}
