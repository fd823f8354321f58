/*
 * A receiver for a result or an error that also carries a mutable url for the download.
 */
package by.zenvelia.uaround.task

interface DownloadCallback<in T> {

    var url: String

    fun onSuccess(result: T)

    fun onError(throwable: ExceptionWrapper)
}
