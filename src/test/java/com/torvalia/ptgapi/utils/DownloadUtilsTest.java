/*
 * Tests DownloadUtils.download against Robolectric's DownloadManager. A download is enqueued to
 * the app's external Downloads folder. When a completion broadcast arrives for a successful
 * request, an install intent opens the file through the app's FileProvider as a package archive,
 * while a failed request starts nothing. An empty URL or file name enqueues nothing.
 */
package com.torvalia.ptgapi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.torvalia.adsdk.lib.PtgAdConfig;
import com.torvalia.adsdk.lib.PtgAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager dm = app.getSystemService(DownloadManager.class);

    @Test
    public void downloadEnqueuesThenInstallsOnlyASuccessfulArchive() throws Exception {
        // The .invalid host is never contacted; the download manager here only records requests.
        PtgAdSdk.init(app, new PtgAdConfig("k", "http://unused.invalid"));
        // FileProvider keeps the roots of an earlier test's files folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection opens it before it is cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        DownloadUtils.download("Tiles", "http://unused.invalid/tiles.apk", "tiles.apk");
        // Request 0 is the first enqueued download.
        ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(Uri.parse("http://unused.invalid/tiles.apk"), request.getUri());
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tiles.apk")),
                request.getDestination());
        finish(0, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The content URI uses the provider authority, the package name plus .fileProvider, and
        // the downloads path root.
        assertEquals("content://" + app.getPackageName() + ".fileProvider/downloads/tiles.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        DownloadUtils.download("Tiles", "http://unused.invalid/tiles.apk", "tiles.apk");
        // Request 1 is the second download; marking it failed must not start an installer.
        finish(1, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());

        DownloadUtils.download("Tiles", "", "tiles.apk");
        DownloadUtils.download("Tiles", "http://unused.invalid/tiles.apk", "");
        // Only the two earlier downloads were enqueued; both calls with an empty argument were
        // refused.
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    /**
     * Sets the request's status, sends the completion broadcast with its id and runs the main
     * looper so the receiver handles it.
     */
    private void finish(long id, int status) {
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
