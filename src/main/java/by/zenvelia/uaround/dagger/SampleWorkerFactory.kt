/*
 * Lets WorkManager build workers through Dagger: it looks up a ChildWorkerFactory by worker class
 * and hands creation to it.
 */
package by.zenvelia.uaround.dagger

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class SampleWorkerFactory @Inject constructor(private val workerFactories: Map<Class<out ListenableWorker>, @JvmSuppressWildcards Provider<ChildWorkerFactory>>) : WorkerFactory() {

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {

        // Matches the requested class or any registered subclass of it, taking the first hit in
        // map order; Class.forName runs for each entry tried and throws if the name cannot be
        // loaded. An empty map or no match throws below instead of returning null.
        val foundEntry = workerFactories.entries.find { Class.forName(workerClassName).isAssignableFrom(it.key) }
        val factoryProvider = foundEntry?.value
                ?: throw IllegalArgumentException("unknown worker class name: $workerClassName")
        return factoryProvider.get().create(appContext, workerParameters)
    }
}
