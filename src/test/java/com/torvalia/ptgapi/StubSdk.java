package com.torvalia.ptgapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: starts the stand-in ad server and inits the host SDK stand-in with its address. */
public final class StubSdk {
    private StubSdk() {
    }

    public static StubPtgAdServer start() throws IOException {
        // Robolectric's framework clock starts near 1970, so DateUtils.isToday would never hold.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StubPtgAdServer server = StubPtgAdServer.start();
        PtgAdSdk.init(RuntimeEnvironment.getApplication(), new PtgAdConfig("test-app-key", server.url()));
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }
}
