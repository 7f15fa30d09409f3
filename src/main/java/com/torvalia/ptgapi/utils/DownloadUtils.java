/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads directory
 * and opens the package installer when it finishes. download builds a DownloadTask from the SDK
 * context. start checks the inputs and enqueues the request. After that, a receiver for the
 * download-complete broadcast looks up this task's row by its id. A successful row leads to
 * installAPK, which sets the file's permissions and starts a view intent with the package MIME
 * type.
 */
package com.torvalia.ptgapi.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.utils.Logger;

import java.io.File;

public class DownloadUtils {


    private DownloadUtils() {
    }

    public static void download(String appName, String url, String fileName) {
        // Each call creates its own task, so separate downloads keep separate ids, paths and
        // receivers.
        new DownloadTask(PtgAdSdk.getContext(), appName, url, fileName).start();
    }

    private static class DownloadTask {
        private String fileName;
        /**
         * Id returned by enqueue; checkStatus queries by it rather than reading an id from the
         * broadcast intent.
         */
        private long downloadId;
        private Context mContext;
        private String url;
        /**
         * Absolute path of the destination file, set in downloadAPK and read later by installAPK.
         */
        private String path;
        private String appName;
        private DownloadManager downloadManager;

        public DownloadTask(Context context, String appName, String url, String fileName) {
            this.appName = appName;
            this.mContext = context;
            this.fileName = fileName;
            this.url = url;
        }

        public void start() {
            // A missing name or URL stops before any request is built.
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
                Logger.e("download fail, name or url is null");
                return;
            }

            // Exceptions from building or enqueuing the request are logged and swallowed.
            try {
                downloadAPK(appName, url, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("download fail, " + e.getMessage());
            }
        }

        private void downloadAPK(String appName, String url, String name) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The request shows a notification while it runs, avoids roaming and writes into an
            // app-specific external directory.
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(appName);
            request.setDescription(appName + "下载中");
            request.setVisibleInDownloadsUi(true);
            File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            request.setDestinationUri(Uri.fromFile(file));
            path = file.getAbsolutePath();
            // The service is looked up once per task and reused by checkStatus.
            if (downloadManager == null)
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
                // The receiver is registered only after a successful enqueue, so nothing needs
                // unregistering when the service is unavailable.
                mContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }

        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkStatus();
            }
        };

        private void checkStatus() {
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    // Pending, running and paused statuses fall through, which leaves the receiver
                    // registered for a later broadcast.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Unregistering before installing keeps later completion broadcasts
                            // from reaching this task again.
                            mContext.unregisterReceiver(downloadReceiver);
                            //执行安装
                            installAPK();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Logger.e("下载失败");
                            mContext.unregisterReceiver(downloadReceiver);
                            break;
                    }
                } else {
                    // The download was cancelled or removed.
                    mContext.unregisterReceiver(downloadReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }

        private void installAPK() {
            // chmod 644 gives the owner read-write access and everyone else read access, so a
            // separate installer app can open the file.
            setPermission(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The SDK context may not be an Activity, and starting an activity from a non-Activity
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(this.path);
                String packageName = mContext.getPackageName();
                Uri contentUri = FileProvider.getUriForFile(mContext, packageName + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older versions accept the plain file URI.
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        }

        private void setPermission(String path) {
            String[] command = {"chmod", "644", path};

            Runtime runtime = Runtime.getRuntime();
            try {
                // exec starts chmod as a separate process; if it cannot start, the error is logged
                // and the install still proceeds.
                runtime.exec(command);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }
}
