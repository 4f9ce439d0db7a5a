/*
 * Reads the Wi-Fi scan results the system already holds, two seconds later on the main thread, and
 * passes them to native code as a JSON string tagged with the caller's callback id.
 */
package com.zenlenia.bme_25;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiHelper {
    public static void scanWifiAsync(final Context ctx, final long callbackId) {
        final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // 2 秒后读取系统已有的扫描结果，只把信号强度以 JSON 回传给 Qt
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            List<ScanResult> results = wm.getScanResults();
            JSONArray arr = new JSONArray();
            // When the list is null, sendToQt is never called, so that callback id gets no reply.
            if (results != null) {
                for (ScanResult r : results) {
                    try {
                        JSONObject o = new JSONObject();
                        o.put("level", r.level);
                        arr.put(o);
                    } catch (Throwable ignored) {}
                }
                // An empty list still sends "[]"; each entry looks like {"level":-60}.
                sendToQt(callbackId, arr.toString());
            }
        }, 2000);
    }
    private static native void sendToQt(long callbackId, String json);
}
