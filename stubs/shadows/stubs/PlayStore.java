/*
 * Stand-in for the Google Play Store app, which is not on these machines: a Robolectric shadow
 * (registered in robolectric.properties) of AppUpdateManagerFactory that hands the program the
 * app-update package's own FakeAppUpdateManager in place of the manager that talks to the store.
 */
package stubs;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public final class PlayStore {
    /** The manager the next create hands out; when null, a new fake that offers no update. */
    public static AppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        // When manager is set, the context is ignored and one shared instance is returned, unlike
        // the library's factory.
        return manager != null ? manager : new FakeAppUpdateManager(context);
    }
}
