/*
 * Pushes the locally edited profile to the server in the background through WorkManager. The
 * companion's save enqueues a one-time request that runs only with a network connection, and the
 * Factory builds the worker with a fresh RepoHelper. createWork reads the current profile from
 * RepoHelper and, on the first registration only, attaches the device's last known location. It
 * sends the edit request and saves the profile locally when the server answers "OK".
 */
package by.zenvelia.uaround.workers

import android.content.Context
import android.location.Location
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import by.zenvelia.uaround.dagger.ChildWorkerFactory
import by.zenvelia.uaround.flawor.toEditRequest
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.utils.Utils
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider

class SaveProfileWorker constructor(
        val context: Context,
        params: WorkerParameters,
        private val repo: RepoHelper
) : RxWorker(context, params) {
    companion object {
        /**
         * Returns the WorkManager request id so callers can observe the job, or null without
         * enqueuing anything when context is null.
         */
        fun save(context: Context?): UUID? {
            context?.let { c ->
                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                val workRequest = OneTimeWorkRequestBuilder<SaveProfileWorker>()
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                        .build()
                WorkManager.getInstance(c).enqueue(workRequest)
                return workRequest.id
            }
            return null
        }
    }

    class Factory @Inject constructor(private val repo: Provider<RepoHelper>) : ChildWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            // Provider.get is called per worker, so each run gets whatever RepoHelper instance the
            // injection graph supplies at that moment.
            return SaveProfileWorker(appContext, params, repo.get())
        }
    }

    override fun createWork(): Single<Result> {
        // The profile is captured before the request, so the local save below stores this same
        // snapshot.
        val profile = repo.currentProfile
        var location: Location? = null
        if (repo.loadUserFirstReg()) {
            location = Utils.getLastKnownLocation(context)
            // The first-registration flag is cleared only when a location was found, so a run with
            // no known location leaves the flag set and tries again next time.
            location?.apply {
                repo.setUserFirstReg(false)
            }
        }
        return repo.editAccountSingle(profile.toEditRequest(location))
                .doOnSuccess { response ->
                    if (response.status?.equals("OK") == true) {
                        repo.saveProfile(profile)
                    }
                }
                .map { Result.success() }
                .onErrorReturn { Result.retry() }
    }
}
