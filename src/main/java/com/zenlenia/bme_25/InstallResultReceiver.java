/*
 * Acts on a PackageInstaller result by its EXTRA_STATUS: success restarts the app, a pending user
 * action launches the confirmation intent the installer supplied, and any other status is logged
 * with the installer's message.
 */
package com.zenlenia.bme_25;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import androidx.core.content.IntentCompat;

/**
 * PackageInstaller 安装结果回调，成功后重启应用
 */
public class InstallResultReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // A missing status extra defaults to STATUS_FAILURE and so falls to the logging branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);

        switch (status) {
            case PackageInstaller.STATUS_SUCCESS:
                Log.i(TAG, "install success, relaunch app");
                relaunchApp(context);
                break;
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // NEW_TASK is needed because a receiver's context is generally not an activity; if
                // the extra is absent, the result is dropped without a log.
                Intent confirmIntent = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent.class);
                if (confirmIntent != null) {
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmIntent);
                }
                break;
            default:
                Log.e(TAG, "install failed, status=" + status + " msg=" + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                break;
        }
    }

    /**
     * Restarts into a fresh, cleared task, then kills this process whether or not the context is
     * an Activity; a null launch intent returns before the kill.
     */
    private static void relaunchApp(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.e(TAG, "relaunchApp: launch intent null");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launch);
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
