/*
 * Hands the downloaded ResponseBody, the BodyFile and the Callback to a new
 * AppProfileHelper.WriteResponseBodyToDisk and calls its execute().
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.task.Callback
import okhttp3.ResponseBody

internal class DownloadFileSuccess(private val url: BodyFile, private val callback: Callback<Boolean>) : Function1<ResponseBody,Unit> {

    override fun invoke(it: ResponseBody) {
        AppProfileHelper.WriteResponseBodyToDisk(url, callback, it).execute()
    }

}
