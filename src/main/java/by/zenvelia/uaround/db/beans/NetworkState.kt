package by.zenvelia.uaround.db.beans

/**
 * Holds the loading status of a request, with optional message, code, progress and request type.
 */
@Suppress("DataClassPrivateConstructor")
data class NetworkState private constructor(
        val status: Status,
        val msg: String? = null,
        val code: Int? = null,
        val progress: Int? = null,
        val type: RequestType? = null
) {
    companion object {
        /**
         * Shared success instance with no type, message or progress, so observers cannot tell
         * which request finished.
         */
        val LOADED = NetworkState(Status.SUCCESS)

        fun start(type: RequestType?) = NetworkState(Status.RUNNING, type = type)

        fun start(type: RequestType?, progress: Int?) = NetworkState(Status.RUNNING, progress = progress, type = type)

        /**
         * The only factory that sets msg and code. Either may be null.
         */
        fun error(msg: String?, code: Int?, type: RequestType?) = NetworkState(Status.FAILED, msg = msg, code = code, type = type)
    }
}
