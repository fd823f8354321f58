/*
 * Folds server responses and caught exceptions into one RuntimeException with a message and a
 * numeric code. Missing values become "ErrorUnknown" and 0.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.responses.BaseResponse

data class ExceptionWrapper(val msg: String = "ErrorUnknown", val code: Int = 0) : RuntimeException(msg) {

    constructor(response: BaseResponse) : this(response.mess ?: "ErrorUnknown", response.code ?: 0)

    constructor(error: Exception) : this(error.message ?: "ErrorUnknown")

    constructor(error: Exception, code: Int) : this(error.message ?: "ErrorUnknown", code)
}
