/*
 * Forwards the File it receives to the wrapped Callback's onSuccess, unchanged.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import java.io.File

class DownloadImageSuccess(private val callback: Callback<File>) : Function1<File, Unit> {
    override fun invoke(file: File) {
        callback.onSuccess(file)
    }

}
