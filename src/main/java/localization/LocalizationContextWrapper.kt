package localization

import android.content.Context
import android.content.ContextWrapper

/** Wraps the activities' base context that was configured for the enabled locale. */
class LocalizationContextWrapper(base: Context) : ContextWrapper(base)
