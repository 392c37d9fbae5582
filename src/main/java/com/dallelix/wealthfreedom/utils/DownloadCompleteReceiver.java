/*
 * Turns a finished download into an install request. It reads the download id from the broadcast
 * and asks DownloadManager for that row's status. Only when the status is successful does it fetch
 * the file's URI and start an ACTION_VIEW activity typed as an APK. A missing id, a missing
 * service, an absent row, any other status or a null URI each end the method with nothing started.
 */
package com.dallelix.wealthfreedom.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Receives DownloadManager's download-complete broadcast for the APK that ApkUpgradeUtil enqueued.
 * When that download finished successfully, the file is handed to the system installer.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the broadcast carries no id, which the check below treats as
        // nothing to do.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadId == -1 || downloadManager == null) return;

        // 只处理下载成功的任务
        boolean successful = false;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                successful = status == DownloadManager.STATUS_SUCCESSFUL;
            }
            cursor.close();
        }
        Uri apkUri = successful ? downloadManager.getUriForDownloadedFile(downloadId) : null;
        if (apkUri == null) return;

        // 交给系统安装器
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a receiver's context is not an activity. The read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
