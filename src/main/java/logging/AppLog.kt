package logging

/** Gives the other versions' `AppLog.logger` calls the one app [Logger]. */
object AppLog {
    /**
     * Same object as Logger, so both names log identically through Timber.
     */
    val logger = Logger
}
