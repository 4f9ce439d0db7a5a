/*
 * Tests PlayInAppUpdateHelper against the Play library's FakeAppUpdateManager, which the PlayStore
 * shadow hands out through PlayStore.manager. The statuses the helper reports are read from
 * QtSide.RECEIVED as "status detail" strings. setUp clears RECEIVED and installs a new fake before
 * each test, because both are static and would otherwise carry over between tests. Status numbers
 * used here: 0 checking, 1 no update, 2 flexible started, 3 immediate started, 4 downloaded, 5
 * cancelled or error, 6 failure, 7 flow ok.
 */
package com.zenlenia.bme_25;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlayStore;
import stubs.QtSide;

@RunWith(RobolectricTestRunner.class)
public class PlayInAppUpdateHelperTest {
    private BmeQtActivity activity;
    private FakeAppUpdateManager store;

    @Before
    public void setUp() {
        QtSide.RECEIVED.clear();
        activity = Robolectric.buildActivity(BmeQtActivity.class).setup().get();
        store = new FakeAppUpdateManager(activity);
        PlayStore.manager = store;
    }

    private List<String> startInAppUpdate() {
        PlayInAppUpdateHelper.startInAppUpdate(activity);
        // Drained so that task callbacks posted to the main thread have run before RECEIVED is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return QtSide.RECEIVED;
    }

    @Test
    public void noUpdateReportsCheckingThenNoUpdate() {
        assertEquals(Arrays.asList("0 checking", "1 no_update"), startInAppUpdate());
    }

    @Test
    public void flexibleUpdateIsCompletedWhenItsDownloadFinishes() {
        // With both types allowed, the helper takes the flexible path first and reports status 2.
        store.setUpdateAvailable(2);
        assertEquals(Arrays.asList("0 checking", "2 flexible_started"), startInAppUpdate());

        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        // Index 2 means the accepted and downloading states added no entry; DOWNLOADED makes the
        // helper report 4 and complete the update, which the fake shows as its install splash
        // screen.
        assertEquals("4 downloaded", QtSide.RECEIVED.get(2));
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void updateTypeFallsBackToImmediateThenToNotAllowed() {
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // Only IMMEDIATE is allowed here, so the helper falls through to it and reports 3.
        assertEquals("3 immediate_started", startInAppUpdate().get(1));

        QtSide.RECEIVED.clear();
        // With no allowed type, the helper reports status 6, update_not_allowed.
        store.setUpdateAvailable(2, -1); // an update that allows neither type
        assertEquals(Arrays.asList("0 checking", "6 update_not_allowed"), startInAppUpdate());
    }

    @Test
    public void failuresReportStatusSix() {
        store.setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        // The expected detail is the message of the same InstallException, so the test does not
        // hard-code the library's wording.
        String message = new InstallException(InstallErrorCode.ERROR_API_NOT_AVAILABLE).getMessage();
        assertEquals(Arrays.asList("0 checking", "6 " + message), startInAppUpdate());

        QtSide.RECEIVED.clear();
        PlayInAppUpdateHelper.startInAppUpdate(null);
        // The null case is reported synchronously; no looper idle is needed before reading
        // RECEIVED.
        assertEquals(Arrays.asList("6 null_activity"), QtSide.RECEIVED);
    }

    @Test
    public void activityResultsOfTheUpdateFlowReachQt() {
        activity.onActivityResult(PlayInAppUpdateHelper.REQUEST_CODE_UPDATE, Activity.RESULT_OK, null);
        activity.onActivityResult(PlayInAppUpdateHelper.REQUEST_CODE_UPDATE, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(PlayInAppUpdateHelper.REQUEST_CODE_UPDATE + 1, Activity.RESULT_OK, null);
        // Only REQUEST_CODE_UPDATE results are forwarded. RESULT_CANCELED is 0, hence the suffix
        // _0. The third call, with another request code, adds nothing.
        assertEquals(Arrays.asList("7 flow_result_ok", "5 user_cancel_or_error_0"), QtSide.RECEIVED);
    }
}
