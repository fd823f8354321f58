package by.zenvelia.uaround.task

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.utils.Enums

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Sink of the HTTP log (used only when BuildConfig.LOG_ENABLED): hands each line to the app log.
 */
object FileLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) = UaroundApplication.LOG(Enums.LOG_TYPE.WEB_API, "HTTP", message)
}
