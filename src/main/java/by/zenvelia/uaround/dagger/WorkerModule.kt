/*
 * Dagger module that puts the Factory of SaveProfileWorker and of UploadAvatarWorker into a map of
 * ChildWorkerFactory keyed by worker class through WorkerKey, so each listed worker class maps to
 * its injected Factory.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.workers.SaveProfileWorker
import by.zenvelia.uaround.workers.UploadAvatarWorker

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * Module for workers which require injection.
 */
@Module
interface WorkerModule {

    @Binds
    @IntoMap
    @WorkerKey(SaveProfileWorker::class)
    fun bindSaveProfileWorker(factory: SaveProfileWorker.Factory): ChildWorkerFactory

    @Binds
    @IntoMap
    @WorkerKey(UploadAvatarWorker::class)
    fun bindUploadAvatarWorker(factory: UploadAvatarWorker.Factory): ChildWorkerFactory
}
