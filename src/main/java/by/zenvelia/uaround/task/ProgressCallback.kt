package by.zenvelia.uaround.task

interface ProgressCallback<in T> {

    /**
     * Progress is an Int here, unlike the Float progress lambdas in NetHelper.
     */
    fun onProgress(progress: Int)

    fun onSuccess(result: T)

    fun onError(throwable: ExceptionWrapper)
}
