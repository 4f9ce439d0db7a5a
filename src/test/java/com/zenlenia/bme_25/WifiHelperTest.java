/*
 * Tests WifiHelper.scanWifiAsync with scan results set on the WifiManager shadow and reads what
 * reaches QtSide.RECEIVED. It covers the two-second delay, the "callbackId json" format with one
 * {"level":n} object per result in order, and the case of null results.
 */
package com.zenlenia.bme_25;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.QtSide;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearQt() {
        // RECEIVED is static and never cleared by itself, so each test starts from an empty list.
        QtSide.RECEIVED.clear();
    }

    private void scanResults(List<ScanResult> results) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private static ScanResult level(int level) {
        ScanResult result = new ScanResult();
        result.level = level;
        return result;
    }

    @Test
    public void levelsReachQtUnderTheCallbackIdAfterTwoSeconds() {
        scanResults(Arrays.asList(level(-40), level(-71)));
        WifiHelper.scanWifiAsync(context, 42);

        // At 1999 ms nothing has arrived; the single extra millisecond shows the send happens at
        // exactly 2000 ms.
        ShadowLooper.idleMainLooper(1999, MILLISECONDS);
        assertEquals(Collections.emptyList(), QtSide.RECEIVED);
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(Collections.singletonList("42 [{\"level\":-40},{\"level\":-71}]"), QtSide.RECEIVED);
    }

    @Test
    public void nullScanResultsSendNothing() {
        // Null results produce no message at all, not an empty JSON array.
        scanResults(null);
        WifiHelper.scanWifiAsync(context, 42);

        // The full 2000 ms passes, so this proves nothing is sent even after the delay.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(Collections.emptyList(), QtSide.RECEIVED);
    }
}
