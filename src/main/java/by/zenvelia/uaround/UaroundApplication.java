/*
 * Records itself as a static singleton, builds the Dagger graph and injects its own fields in
 * onCreate, then hands the injected dispatchers to Dagger's Android injection and the injected
 * worker factory to WorkManager. Until onCreate has run, getInstance and the injected fields are
 * null.
 */
package by.zenvelia.uaround;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import javax.inject.Inject;

import by.zenvelia.uaround.dagger.DaggerApplicationComponent;
import by.zenvelia.uaround.dagger.SampleWorkerFactory;
import by.zenvelia.uaround.utils.Enums;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasServiceInjector;

public class UaroundApplication extends Application implements HasActivityInjector, HasServiceInjector, Configuration.Provider {

    /**
     * Assigned before the component is built, so objects created during injection can already
     * reach the app through getInstance.
     */
    public static UaroundApplication instance;

    /** Set by CryptoWatcher while an activity of the app is in the foreground. */
    public static boolean isRunning;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;
    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;
    @Inject
    SampleWorkerFactory workerFactory;

    public static UaroundApplication getInstance() {
        return instance;
    }

    /**
     * The tag is the type and tag joined by a space; String.valueOf turns a null msg into the text
     * null rather than passing null to Log.d.
     */
    public static void LOG(Enums.LOG_TYPE type, String tag, String msg) {
        Log.d(type + " " + tag, String.valueOf(msg));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This fills activityInjector, serviceInjector and workerFactory.
        // getWorkManagerConfiguration reads workerFactory, so it gives a null factory if it is
        // called before this line.
        DaggerApplicationComponent.builder().application(this).build().inject(this);
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }

    /** WorkManager builds SaveProfileWorker and UploadAvatarWorker through the injected factory. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }
}
