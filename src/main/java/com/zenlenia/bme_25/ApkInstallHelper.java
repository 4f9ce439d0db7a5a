/*
 * Installs a local APK by streaming it into a PackageInstaller session and committing it with a
 * broadcast PendingIntent for the result. If that throws IOException or SecurityException, it
 * hands a FileProvider URI to the system package viewer instead. Failures on both routes are only
 * logged, so callers get nothing to act on.
 */
package com.zenlenia.bme_25;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过 PackageInstaller（Session）或系统安装器安装 APK。
 */
public final class ApkInstallHelper {

    private static final String TAG = "ApkInstallHelper";

    /** 安装结果广播的 action，由 InstallResultReceiver 处理 */
    static final String ACTION_INSTALL_COMPLETE = "com.zenlenia.bme_25.INSTALL_COMPLETE";

    private ApkInstallHelper() {
    }

    /**
     * Logs and returns when the activity or path is null, the path is empty, or no file exists
     * there; the viewer runs only when the session route returns false.
     */
    public static void installApk(Activity activity, String localPath) {
        if (activity == null || localPath == null || localPath.isEmpty()) {
            Log.e(TAG, "installApk: invalid args");
            return;
        }
        File apkFile = new File(localPath);
        if (!apkFile.exists()) {
            Log.e(TAG, "installApk: file not found");
            return;
        }
        if (!installWithPackageInstaller(activity, apkFile)) {
            installWithSystemViewer(activity, apkFile);
        }
    }

    /**
     * True means the session was committed, not that the install succeeded; the outcome arrives
     * later as the ACTION_INSTALL_COMPLETE broadcast.
     */
    private static boolean installWithPackageInstaller(Context context, File apk) {
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The declared size is the file length, and the copy runs in 64 KiB chunks until
                // read returns -1; fsync flushes the staged bytes before the stream closes.
                try (OutputStream out = session.openWrite("base.apk", 0, apk.length());
                     InputStream in = new FileInputStream(apk)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    session.fsync(out);
                } catch (IOException e) {
                    // The session is dropped with what it staged before the viewer fallback.
                    session.abandon();
                    throw e;
                }
                // setPackage keeps the broadcast inside this app; using sessionId as the request
                // code gives each session its own PendingIntent, so FLAG_UPDATE_CURRENT replaces
                // extras only for the same id.
                Intent result = new Intent(ACTION_INSTALL_COMPLETE).setPackage(context.getPackageName());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // 安装器需向结果 Intent 填充状态，S 及以上须显式声明可变
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                PendingIntent pi = PendingIntent.getBroadcast(context, sessionId, result, flags);
                session.commit(pi.getIntentSender());
            }
            return true;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "installWithPackageInstaller failed, fallback to viewer", e);
            return false;
        }
    }

    /**
     * The viewer gets read permission on the URI and a new task; any Throwable, such as
     * FileProvider rejecting a file outside its configured paths, is only logged.
     */
    private static void installWithSystemViewer(Activity activity, File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".qtprovider",
                    apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "installWithSystemViewer failed", e);
        }
    }
}
