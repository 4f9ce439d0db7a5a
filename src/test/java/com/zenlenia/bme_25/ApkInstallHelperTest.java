/*
 * Robolectric tests of ApkInstallHelper.installApk and of the receiver that handles
 * ACTION_INSTALL_COMPLETE. A readable file is written into a PackageInstaller session. A path that
 * cannot be opened falls back to an ACTION_VIEW intent through the app's content provider. Invalid
 * paths only log. Each test builds a fresh BmeQtActivity, calls the helper or sends a result
 * broadcast, and then drains the main looper before it reads the next activity the application
 * started.
 */
package com.zenlenia.bme_25;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BmeQtActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BmeQtActivity.class).setup().get();
    }

    /**
     * Builds the kind of result broadcast the installer sends back; setPackage limits delivery to
     * the app's own package, so the app's receiver is what reacts to it.
     */
    private static Intent installComplete(int status) {
        return new Intent(ApkInstallHelper.ACTION_INSTALL_COMPLETE).setPackage("cn.cyvonor.shbaiway")
                .putExtra(PackageInstaller.EXTRA_STATUS, status);
    }

    private Intent nextStartedActivity() {
        // Broadcast delivery and posted work run on the paused main looper, so without this idle
        // getNextStartedActivity would return null even when the receiver would start an activity.
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the recorded intent, so each call yields the next started activity, or
        // null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void committedSessionReportsSuccessToTheReceiverWhichRelaunchesTheApp() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        ApkInstallHelper.installApk(activity, apk.getPath());

        // No other session exists in this test, so the one the helper opened is at index 0.
        int sessionId = activity.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
        // The installer's answer goes back through the app's own PendingIntent (extras aside).
        Intent success = installComplete(PackageInstaller.STATUS_SUCCESS);
        // FLAG_NO_CREATE only finds the existing PendingIntent if the helper created it with
        // requestCode sessionId and an intent with equal action and package; otherwise
        // getBroadcast returns null and send fails.
        PendingIntent.getBroadcast(app, sessionId, success, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, success);

        Intent relaunch = nextStartedActivity();
        assertEquals(BmeQtActivity.class.getName(), relaunch.getComponent().getClassName());
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask requires both NEW_TASK and CLEAR_TASK while still allowing other flags on the
        // relaunch intent.
        assertEquals(newClearedTask, relaunch.getFlags() & newClearedTask);
        // ShadowProcess records the kill instead of ending the test JVM, which is why this can be
        // asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void invalidPathsOnlyLog() {
        ApkInstallHelper.installApk(activity, null);
        ApkInstallHelper.installApk(activity, "");
        // Null, empty and non-existent paths each return before a session is opened or any
        // activity is started.
        ApkInstallHelper.installApk(activity, new File(activity.getFilesDir(), "missing.apk").getPath());

        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        // Nothing was started, so no fallback installer screen was used for these paths either.
        assertNull(nextStartedActivity());
    }

    @Test
    public void unusableSessionFallsBackToTheSystemInstallerScreen() {
        // A directory with an .apk name exists, but it cannot be opened as a file stream. Writing
        // it into a session therefore fails, and the helper takes its fallback.
        File folder = new File(activity.getFilesDir(), "folder.apk");
        folder.mkdirs();
        ApkInstallHelper.installApk(activity, folder.getPath());

        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The file is handed over as a content URI under the package name plus ".qtprovider", not
        // as a file path.
        assertTrue(view.getData().toString().startsWith("content://cn.cyvonor.shbaiway.qtprovider/"));
    }

    @Test
    public void receiverAsksTheUserToConfirmAndStartsNothingOnFailure() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // With STATUS_PENDING_USER_ACTION, the system's confirm intent travels in EXTRA_INTENT,
        // and the receiver starts that intent.
        app.sendBroadcast(installComplete(PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = nextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        // Exactly NEW_TASK and no other flag, which is needed to start an activity from a
        // non-activity context such as a receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        app.sendBroadcast(installComplete(PackageInstaller.STATUS_FAILURE));
        assertNull(nextStartedActivity());
    }
}
