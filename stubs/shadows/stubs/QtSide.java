/*
 * Stand-in for the Qt C++ side of the app, which is not on these machines: Robolectric shadows
 * (registered in robolectric.properties) that take the place of the native methods through which
 * the Java helpers hear back to Qt. Each call is printed and recorded in RECEIVED.
 */
package stubs;

import com.zenlenia.bme_25.PlayInAppUpdateHelper;
import com.zenlenia.bme_25.WifiHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class QtSide {
    /** What Qt received, oldest first, as "callbackId json" or "status detail"; never reset by itself. */
    public static final List<String> RECEIVED = new ArrayList<>();

    private QtSide() {
    }

    private static void receive(String method, String message) {
        System.out.println("Qt received " + method + ": " + message);
        RECEIVED.add(message);
    }

    @Implements(WifiHelper.class)
    public static final class Wifi {
        @Implementation
        protected static void sendToQt(long callbackId, String json) {
            receive("sendToQt", callbackId + " " + json);
        }
    }

    @Implements(PlayInAppUpdateHelper.class)
    public static final class PlayUpdate {
        @Implementation
        protected static void nativePlayUpdateStatus(int status, String detail) {
            receive("nativePlayUpdateStatus", status + " " + detail);
        }
    }
}
