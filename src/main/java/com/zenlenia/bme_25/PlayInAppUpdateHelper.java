/*
 * Runs a Google Play in-app update and reports each stage to native code through
 * nativePlayUpdateStatus as a number plus a short detail string. startInAppUpdate fetches update
 * info asynchronously, prefers a flexible update with a listener that calls completeUpdate once
 * the download finishes, and otherwise falls back to an immediate update. The hosting activity
 * must forward results to onActivityResult, which reports how the flow started with
 * REQUEST_CODE_UPDATE ended. The static installListener is the only state kept between calls.
 */
package com.zenlenia.bme_25;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Google Play 应用内更新 facade。
 * 优先 FLEXIBLE + 完成回调，不支持时回退 IMMEDIATE。
 */
public final class PlayInAppUpdateHelper {

    private static final String TAG = "PlayInAppUpdate";
    /**
     * Request code for startUpdateFlowForResult; onActivityResult ignores any other code.
     */
    public static final int REQUEST_CODE_UPDATE = 51719;
    /** The flexible update's listener; a new start replaces it, and it leaves once downloaded. */
    private static InstallStateUpdatedListener installListener;

    private PlayInAppUpdateHelper() {
    }

    /**
     * Status 0 is sent synchronously and every later status comes from Task listeners, so this
     * returns before the update info is known.
     */
    public static void startInAppUpdate(Activity activity) {
        if (activity == null) {
            nativePlayUpdateStatus(6, "null_activity");
            return;
        }
        nativePlayUpdateStatus(0, "checking");
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> info = manager.getAppUpdateInfo();
        info.addOnSuccessListener(appUpdateInfo -> {
            try {
                // Any availability other than UPDATE_AVAILABLE, including an update already in
                // progress, is reported as no_update.
                if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
                    nativePlayUpdateStatus(1, "no_update");
                    return;
                }
                int updateType;
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    updateType = AppUpdateType.FLEXIBLE;
                    // Drops the listener left by an earlier call before storing a new one.
                    if (installListener != null) {
                        manager.unregisterListener(installListener);
                    }
                    installListener = state -> {
                        // Other install states are ignored; on DOWNLOADED the listener removes
                        // itself before completeUpdate, and a throw from completeUpdate becomes
                        // status 6.
                        if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            manager.unregisterListener(installListener);
                            installListener = null;
                            nativePlayUpdateStatus(4, "downloaded");
                            try {
                                manager.completeUpdate();
                            } catch (Throwable t) {
                                Log.e(TAG, "completeUpdate", t);
                                String detail = t.getMessage() != null ? t.getMessage() : "completeUpdate_failed";
                                nativePlayUpdateStatus(6, detail);
                            }
                        }
                    };
                    manager.registerListener(installListener);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    updateType = AppUpdateType.IMMEDIATE;
                } else {
                    nativePlayUpdateStatus(6, "update_not_allowed");
                    return;
                }
                manager.startUpdateFlowForResult(
                        appUpdateInfo,
                        activity,
                        AppUpdateOptions.newBuilder(updateType).build(),
                        REQUEST_CODE_UPDATE);
                // Status 2 or 3 only means the flow was launched, not that the user accepted it.
                nativePlayUpdateStatus(updateType == AppUpdateType.IMMEDIATE ? 3 : 2,
                        updateType == AppUpdateType.IMMEDIATE ? "immediate_started" : "flexible_started");
            } catch (Throwable t) {
                Log.e(TAG, "startUpdateFlow", t);
                String detail = t.getMessage() != null ? t.getMessage() : "start_failed";
                nativePlayUpdateStatus(6, detail);
            }
        });
        info.addOnFailureListener(e -> {
            Log.e(TAG, "getAppUpdateInfo", e);
            String detail = e.getMessage() != null ? e.getMessage() : "getAppUpdateInfo_failed";
            nativePlayUpdateStatus(6, detail);
        });
    }

    /**
     * Reports 5 with the result code appended, for example "user_cancel_or_error_0" for
     * RESULT_CANCELED (0), and 7 for RESULT_OK.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_UPDATE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            nativePlayUpdateStatus(5, "user_cancel_or_error_" + resultCode);
            return;
        }
        nativePlayUpdateStatus(7, "flow_result_ok");
    }

    /** status: 0 checking, 1 no_update, 2 flexible_started, 3 immediate_started,
     * 4 downloaded, 5 user_cancel_or_error, 6 error, 7 flow_result_ok */
    private static native void nativePlayUpdateStatus(int status, String detail);
}
