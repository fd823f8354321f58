/*
 * Bridges RxJava streams to UI callbacks. Results are delivered on the Android main thread, and
 * any failure is turned into an ExceptionWrapper with a message and a code.
 */
package by.zenvelia.uaround.task

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Only moves delivery to the main thread; the upstream work's thread is not set here.
 */
fun <T> Observable<T>.toFront(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * The caller must dispose the returned Disposable, or result and error can still fire after they
 * are no longer wanted.
 */
fun <T> Observable<T>.request(result: (t: T) -> Unit, error: (e: ExceptionWrapper) -> Unit): Disposable {
    return this.toFront().subscribe(
        {
            result.invoke(it)
        },
        {
            try {
                if (it is HttpException) {
                    // For the body {"message":"Bad","error":"x"} with reason Bad Request, this
                    // gives "Bad, x, Bad Request". Missing keys become empty strings, and an
                    // absent or non-JSON body falls back to the reason alone.
                    val message = try {
                        JSONObject(it.response()!!.errorBody()?.string()).run {
                            this.optString("message") + ", " + this.optString("error") + ", " + it.message()
                        }
                    } catch (e: Exception) {
                        it.message()
                    }
                    error.invoke(ExceptionWrapper(message, it.code()))
                } else if (it is UnknownHostException) {
                    if (it.message != null) {
                        error.invoke(ExceptionWrapper(it.message!!, 999))
                    } else {
                        error.invoke(ExceptionWrapper(code = 999))
                    }
                } else {
                    if (it.message != null) {
                        error.invoke(ExceptionWrapper(it.message!!))
                    } else {
                        error.invoke(ExceptionWrapper())
                    }
                }
            } catch (e: Exception) {
                error.invoke(ExceptionWrapper(e))
            }
        }
    )
}

/**
 * Plain-call form of the extension above, as AppProfileHelper and BaseViewModel use it.
 */
@JvmName("requestOf")
fun <T> request(observable: Observable<T>, result: (t: T) -> Unit, error: (e: ExceptionWrapper) -> Unit): Disposable =
        observable.request(result, error)
