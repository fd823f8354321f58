/*
 * Root Dagger component that combines the listed modules and injects the application object.
 */
package by.zenvelia.uaround.dagger

import android.app.Application

import by.zenvelia.uaround.UaroundApplication

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule

import javax.inject.Singleton

@Component(
        modules = [
            AndroidInjectionModule::class,
            AndroidModule::class,
            ActivitiesBuilder::class,
            ViewModelsModule::class,
            WorkerModule::class
            ]
)
@Singleton
interface ApplicationComponent {
    fun inject(app: UaroundApplication)

    @Component.Builder
    interface Builder {

        // The Application passed here is what AndroidModule exposes as Context; build() fails if
        // it was not set.
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): ApplicationComponent

    }
}
