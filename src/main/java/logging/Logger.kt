package logging

import timber.log.Timber

/** The other versions' logger: every level goes to the program's Timber trees. */
object Logger {
    /**
     * Messages go to Timber as is; with no tree planted, nothing is output.
     */
    fun verbose(message: String) = Timber.v(message)
    fun debug(message: String) = Timber.d(message)
    fun info(message: String) = Timber.i(message)
    fun warn(message: String) = Timber.w(message)
    fun error(message: String) = Timber.e(message)
}
