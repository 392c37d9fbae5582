/*
 * Offers an app update and downloads it. showUpgradeDialog builds a message from an AppUpgrade's
 * version, size and notes. Its confirm button passes the APK path and version to startDownload,
 * which forwards to downloadApk. downloadApk joins the base URL and path, then queues the file
 * with the system DownloadManager into the app's external Downloads directory. Progress and
 * completion are left to the system notification.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dallelix.wealthfreedom.model.AppUpgrade;

public class ApkUpgradeUtil {

    /**
     * Thin entry point used by the dialog's confirm button; it adds nothing to downloadApk.
     */
    public static void startDownload(final Context context, final String baseUrl, final String apkUrl, String versionName){
        downloadApk(context, baseUrl, apkUrl, versionName);
    }

    /**
     * 开始下载
     */
    public static void downloadApk(Context context, String baseUrl, String apkUrl, String versionName){
        // This is plain concatenation, so any separating slash must already be in one of the two
        // parts; nothing is trimmed or checked.
        String url = baseUrl + apkUrl;

        Log.e("ApkUpgradeUtil", "downloadApk: apkUrl=" + url);
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //允许在移动网络和WiFi下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE  | DownloadManager.Request.NETWORK_WIFI);

        request.setTitle("未来可期 v" + versionName);
        request.setDescription("未来可期正在下载.....");
        // Roaming is refused even though mobile networks are allowed above, so a roaming device
        // will not proceed with the download.
        request.setAllowedOverRoaming(false);

        //如果我们希望下载的文件可以被系统的Downloads应用扫描到并管理，
        //我们需要调用Request对象的setVisibleInDownloadsUi方法，传递参数true.
        request.setVisibleInDownloadsUi(true);

        // The notification stays visible while downloading and after completion, so the user can
        // open the finished file from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // The name depends only on the version, so different versions land in different files.
        String fileName = "未来可期-" + versionName + ".apk";
        // The file goes to an app-specific external directory, which needs no storage permission
        // on recent Android and is removed along with the app.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        //获取DownloadManager
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载请求加入下载队列
        mDownloadManager.enqueue(request);
    }

    /**
     * 显示更新提示 AlertDialog
     */
    public static void showUpgradeDialog(final Context context, final String baseUrl, final AppUpgrade upgrade) {
        String versionName = upgrade.getVersionName();
        // The shown version joins name and code with a dot, e.g. name 1.2 and code 5 give "1.2.5".
        String versionDisplay = versionName + "." + upgrade.getVersionCode();
        String apkSize = upgrade.getApkSize();
        // Each space in the notes becomes a line break, so space-separated items show one per
        // line; null content throws a NullPointerException here.
        String upgradeContent = upgrade.getUpgradeContent().replace(" ", "\n");

        new AlertDialog.Builder(context)
                .setTitle("有新版本更新啦~~")
                .setMessage("新版本号：" + versionDisplay + "\n文件大小：" + apkSize + "\n\n更新内容：\n" + upgradeContent)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "开始更新...", Toast.LENGTH_SHORT).show();

                        // URL and version are read from the upgrade object at click time rather
                        // than taken from the locals computed above.
                        String apkUrl = upgrade.getApkUrl();
                        String versionName = upgrade.getVersionName();
                        startDownload(context, baseUrl, apkUrl, versionName);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
