/*
 * Uploads a chosen avatar image in the background through WorkManager and stores the resulting
 * server image in the local profile. The companion's upload puts the file path into the request's
 * input data and enqueues a tagged one-time job that waits for a network connection. The Factory
 * builds each worker with a ProfileHelper. createWork reads the path back, prepares the image with
 * CameraImage, and posts it. On success it updates and saves the profile; on failure it logs an
 * analytics event and asks to retry.
 */
package by.zenvelia.uaround.workers

import android.content.Context
import android.os.Bundle
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import by.zenvelia.uaround.dagger.ChildWorkerFactory
import by.zenvelia.uaround.db.beans.toWebImage
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.utils.samsung_camera_path.CameraImage
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Single
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider

class UploadAvatarWorker constructor(
        val context: Context,
        params: WorkerParameters,
        private val profileHelper: ProfileHelper
) : RxWorker(context, params) {
    companion object {
        /**
         * Key shared by upload, which writes the file path, and createWork, which reads it back
         * from inputData.
         */
        private const val URI = "file.uri"
        /**
         * Added to every upload request so callers can query or cancel avatar uploads by tag
         * rather than by id.
         */
        const val UPLOAD_TAG = "tag.worker.upload"
        const val PROGRESS = "progress.upload"

        /**
         * Returns null without enqueuing when either context or file is null; otherwise returns
         * the new request's id.
         */
        fun upload(context: Context?, file: File? = null): UUID? {
            context?.let { c ->
                if (file == null) return null
                val build = Data.Builder()
                build.putString(URI, file.path)
                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                val workRequest = OneTimeWorkRequestBuilder<UploadAvatarWorker>()
                        .setConstraints(constraints)
                        .addTag(UPLOAD_TAG)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                        .setInputData(build.build())
                        .build()
                WorkManager.getInstance(c).enqueue(workRequest)
                return workRequest.id
            }
            return null
        }
    }

    class Factory @Inject constructor(private val profileHelper: Provider<ProfileHelper>) : ChildWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return UploadAvatarWorker(appContext, params, profileHelper.get())
        }
    }

    override fun createWork(): Single<Result> {
        val uri = inputData.getString(URI)
        // A missing path ends the job with failure instead of retry, since a rerun would see the
        // same empty input.
        if (uri == null) {
            return Single.just(Result.failure())
        }
        // The image is resized and rotated before posting, so the server receives this processed
        // file rather than the original path.
        val file = CameraImage(context, uri).resizeAndRotateFileToServer()
        // Upload progress is ignored
        return profileHelper.postPhotoAvatarSingle(file) { }
                .doOnSuccess {
                    // When the response has no avatar, the profile's image is replaced with an
                    // empty WebImage instead of keeping the previous one.
                    profileHelper.getProfile().webImage = it.avatar?.toWebImage() ?: WebImage()
                    // Runs after the webImage assignment, so the saved local profile already holds
                    // the new image.
                    profileHelper.saveCurrentLocal()
                }
                .map { Result.success() }
                .onErrorReturn {
                    // The exception message is sent as "error_reason"; it may be null if the error
                    // carries no message.
                    val reason = Bundle().apply {
                        putString("error_reason", it.message)
                    }
                    FirebaseAnalytics.getInstance(context).logEvent("save_photo", reason)
                    // Every upload error is retried under the exponential backoff set in upload,
                    // after logging one analytics event per failed attempt.
                    Result.retry()
                }
    }
}
