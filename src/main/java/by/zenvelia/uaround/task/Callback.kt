/*
 * Receives an async outcome: a typed result or an ExceptionWrapper.
 */
package by.zenvelia.uaround.task

interface Callback<in T> {

    fun onSuccess(result: T)

    fun onError(throwable: ExceptionWrapper)
}
