package com.torvalia.ptgapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.stub.StubPtgAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Test rule: starts the stand-in ad server and inits the host SDK stand-in with its address. */
public final class StubSdk extends ExternalResource {
    public StubPtgAdServer server;

    @Override
    protected void before() throws Exception {
        // Robolectric's framework clock starts near 1970, so DateUtils.isToday would never hold.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new server per test, so hit counts start at zero.
        server = StubPtgAdServer.start();
        // The SDK is initialised only after the server starts, because it needs the server's
        // address.
        PtgAdSdk.init(RuntimeEnvironment.getApplication(), new PtgAdConfig("test-app-key", server.url()));
    }

    @Override
    protected void after() {
        server.close();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // The 10 s bound makes a condition that never holds fail the test rather than hang it.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs posted main-thread work each turn; the sleep gives background threads time
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }
}
