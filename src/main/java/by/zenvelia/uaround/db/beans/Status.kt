package by.zenvelia.uaround.db.beans

/**
 * Status of a request.
 */
enum class Status {
    /**
     * RUNNING comes from start, FAILED from error, SUCCESS only from LOADED.
     */
    RUNNING,
    SUCCESS,
    FAILED
}
