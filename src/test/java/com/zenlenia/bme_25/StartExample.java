/*
 * Runs the three Java-to-Qt paths once against one launched BmeQtActivity, in order: Wi-Fi scan,
 * Play update check, then APK install. Their output appears together in a single run. Each step
 * drains the main looper before the next, so its callbacks print first.
 */
package com.zenlenia.bme_25;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: Robolectric is the Android host and starts BmeQtActivity from the launcher
 * intent; then this makes the calls that the Qt C++ side makes, and the Qt stand-in prints what
 * Qt receives. Its name keeps it out of a plain {@code mvn test}; run it as
 * {@code mvn -q test -Dtest=StartExample [-Dlevels=-40,-71] [-Dapk=path/to/app.apk]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.cyvonor.shbaiway");
        BmeQtActivity activity = Robolectric.buildActivity(BmeQtActivity.class, launch).setup().get();
        System.out.println("Started " + activity.getComponentName().flattenToShortString());

        List<ScanResult> results = new ArrayList<>();
        // Each comma-separated entry is trimmed and parsed; a non-numeric or empty entry, as with
        // -Dlevels=, throws NumberFormatException. The default gives two results, at -40 and -71.
        for (String level : System.getProperty("levels", "-40,-71").split(",")) {
            ScanResult result = new ScanResult();
            result.level = Integer.parseInt(level.trim());
            results.add(result);
        }
        // The results go on the shadow of the activity's WifiManager, which the helper reads
        // through the same context.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        WifiHelper.scanWifiAsync(activity, 1);
        // 2000 ms covers the two-second delay before WifiHelper sends, so the levels reach Qt
        // under callback id 1 here.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);

        // PlayStore.manager is not set in this class, so the factory hands out a new fake that
        // offers no update.
        PlayInAppUpdateHelper.startInAppUpdate(activity);
        shadowOf(Looper.getMainLooper()).idle();

        String apk = System.getProperty("apk");
        // Without -Dapk, a two-byte file holding 'P','K' is written to the cache directory and
        // used as the package to install.
        if (apk == null) {
            File placeholder = new File(activity.getCacheDir(), "example.apk");
            Files.write(placeholder.toPath(), new byte[] {'P', 'K'});
            apk = placeholder.getPath();
        }
        // Routes android.util.Log output to the console. It is set only here, so only the install
        // step's logging is shown.
        ShadowLog.stream = System.out;
        ApkInstallHelper.installApk(activity, apk);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
