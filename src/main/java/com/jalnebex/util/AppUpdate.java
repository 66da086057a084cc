/*
 * Checks a fixed server address for a newer app build, shows its update notes in a dialog, and
 * downloads and installs the package if the user accepts. getServerVersion parses the server reply
 * into a VersionInfo; one of the two dialogs then either dismisses or calls downloadFile, which
 * runs an AsyncTask that streams the file to storage while updating a progress dialog. Only a
 * downloaded archive whose package name and signing certificates match the installed app reaches
 * installApk; any other file is deleted. All dialogs use the stored context, so it must be one
 * that can show dialogs, such as an Activity.
 */
package com.jalnebex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnebex.ui.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * <p>Description: 版本更新处理机制</p>
 */
public class AppUpdate {
    private static final String CHK_VERSION_URL = "http://m.update-server.example/m_version.php";

    private Context context; // 上下文

    /**
     * <p>
     * Description: 构造函数
     * </p>
     * 
     * @param context
     */
    public AppUpdate(Context context) {
        this.context = context;
    }

    /**
     * <p>
     * Title: getVersionName
     * </p>
     * <p>
     * Description: 获得当前客户端的版本号
     * </p>
     * 
     * @return
     */
    public String getVersionName() {
        return ToolMethod.getVersionName(this.context);
    }

    /**
     * <p>
     * Title:getServerVersion
     * </p>
     * <p>
     * Description: 获得服务器端版本号
     * </p>
     * 
     * @return
     */
    public VersionInfo getServerVersion() {
        // Stays null, and null is returned, when the request, the JSON parsing or any of the three
        // required keys fails, so callers must treat null as "no version information".
        VersionInfo versionInfo = null;
        try {
            String versionJson = HttpUtil.getRequest(AppUpdate.CHK_VERSION_URL);

            JSONObject jsonObject = new JSONObject(versionJson);
            versionInfo = new VersionInfo();

            // The server's "versionCode" value is stored as the version name and later becomes
            // part of the downloaded file name.
            versionInfo.setVersionName(jsonObject.getString("versionCode"));
            versionInfo.setUpdateContent(jsonObject.getString("content"));
            versionInfo.setAppUrl(jsonObject.getString("appUrl"));
        } catch (Exception e) {
            versionInfo = null;
        }

        return versionInfo;
    }

    /**
     * <p>
     * Title: showUpdateDialog
     * </p>
     * <p>
     * Description: 更新提示弹出框
     * </p>
     * 
     * @param serverVersion 服务器端版本信息
     */
    public void showUpdateDialog(final VersionInfo serverVersion) {
        //创建弹出框所需要的布局
        LinearLayout view = (LinearLayout) View.inflate(this.context, R.layout.update_pop, null);
        final TextView updateContent = (TextView) view.findViewById(R.id.update_content);
        final CheckBox isShowUpdate = (CheckBox) view.findViewById(R.id.is_show_update);
        updateContent.setText(serverVersion.getUpdateContent());

        // 弹出提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setCancelable(false)
                .setPositiveButton("忽略", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a ticked box is persisted: it stores false under "isShowUpdate" in
                        // the default shared preferences to record that the user opted out; an
                        // unticked box just closes the dialog.
                        if (isShowUpdate.isChecked()) {
                            // 将isShowUpdate状态存到SharePreFernece中
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            sp.edit().putBoolean("isShowUpdate", false).commit();
                            ToolMethod.showToast(context, "您可以在设置界面手动更新版本...");
                        }
                    }
                }).setNegativeButton("现在更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Starts the download from the click handler, which runs on the main
                        // thread as AsyncTask.execute expects.
                        downloadFile(serverVersion);
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Setting the view with zero spacing lets the inflated layout fill the dialog without
        // default padding.
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * <p>
     * Title: showUpdateDialog1
     * </p>
     * <p>
     * Description: 显示更新对话框(该对话框显示时，用户可以立即更新，也能直接取消)，不显示"不再提示"选项
     * </p>
     * 
     * @param serverVersion 服务器端版本信息
     */
    public void showUpdateDialog1(final VersionInfo serverVersion) {
        LinearLayout view = (LinearLayout) View.inflate(this.context, R.layout.update_pop, null);
        LinearLayout isLayout = (LinearLayout) view.findViewById(R.id.is_update_layout);
        //隐藏"不再提示"部分的布局
        isLayout.setVisibility(View.GONE);
        final TextView updateContent = (TextView) view.findViewById(R.id.update_content);
        updateContent.setText(serverVersion.getUpdateContent());
        // 弹出提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setCancelable(false)
                .setPositiveButton("忽略", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("现在更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        downloadFile(serverVersion);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * <p>
     * Title: downloadFile
     * </p>
     * <p>
     * Description: 下载更新
     * </p>
     */
    public void downloadFile(final VersionInfo serverVersion) {

        new AsyncTask<String, Integer, File>() {
            ProgressBar pb;
            AlertDialog alertDialog;
            TextView uploadSizeTv;
            TextView totalSizeTv;
            String fileName;

            // Created as a field while the task object is built, so it is bound to the looper of
            // the thread calling downloadFile; it carries the total size from doInBackground to
            // that thread, where totalSizeTv can be changed.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    totalSizeTv.setText(new StringBuilder().append(msg.what).append("K").toString());
                };
            };

            @Override
            protected File doInBackground(String... params) {
                File file = null;
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 获得文件大小
                    int totalSize = conn.getContentLength() / 1024;
                    // The bar's range is in kilobytes, matching the cumulative kilobyte values
                    // published in the loop.
                    pb.setMax(totalSize);
                    Message msg = handler.obtainMessage();
                    msg.what = totalSize;
                    handler.sendMessage(msg);
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    FileUtil fileUtil = new FileUtil(AppUpdate.this.context, "download");
                    file = fileUtil.getFile(fileName);
                    FileOutputStream fos = new FileOutputStream(file, false);
                    byte[] buffer = new byte[1024];
                    int readsize = 0;
                    int downloadCount = 0; // 已经下载好的大小
                    // isCancelled is checked before each read, so "取消下载" ends the copy after the
                    // current chunk of up to 1024 bytes; otherwise the loop ends when read returns
                    // -1 at end of stream.
                    while (!isCancelled() && (readsize = bis.read(buffer)) != -1) {

                        fos.write(buffer, 0, readsize);

                        downloadCount += readsize;// 时时获取下载到的大小

                        // Publishes cumulative kilobytes, e.g. 2 after 3000 bytes, which
                        // onProgressUpdate shows on the main thread.
                        this.publishProgress(downloadCount / 1024);
                    }
                    fos.close();
                    bis.close();
                    is.close();
                    conn.disconnect();
                    // 仅安装与当前应用包名及签名一致的安装包
                    if (!AppUpdate.this.hasSameSignature(file)) {
                        file.delete();
                        file = null;
                    }
                } catch (Exception e) {
                    // Any failure while connecting, copying or checking yields null, so
                    // onPostExecute installs nothing.
                    file = null;
                    e.printStackTrace();
                }
                return file;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                pb.setProgress(values[0]);
                uploadSizeTv.setText(values[0] + "K");
            }

            @Override
            protected void onPostExecute(File result) {
                // Closes the progress dialog whether or not a file came back; after cancel(true)
                // AsyncTask calls onCancelled instead, so this method does not run.
                alertDialog.dismiss();
                // 下载失败时没有可安装的文件
                if (result != null) {
                    AppUpdate.this.installApk(result);
                }
            }

            @Override
            protected void onPreExecute() {

                // Runs on the main thread before doInBackground, so the file name and dialog views
                // exist before the background code uses them; version name 2.1 gives
                // "app_v2.1.apk".
                this.fileName = "app_v" + serverVersion.getVersionName() + ".apk";
                // Both buttons close the dialog by default: "隐藏窗口" only hides it while the
                // download goes on, and "取消下载" also cancels the task.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppUpdate.this.context).setCancelable(false)
                        .setPositiveButton("隐藏窗口", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("取消下载", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // true also interrupts the worker thread, besides setting the flag
                                // the copy loop checks.
                                cancel(true);
                            }
                        });
                this.alertDialog = builder.create();
                LinearLayout view = (LinearLayout) View.inflate(AppUpdate.this.context, R.layout.update_now_pop, null);
                this.pb = (ProgressBar) view.findViewById(R.id.pb);
                this.uploadSizeTv = (TextView) view.findViewById(R.id.upload_size);
                this.totalSizeTv = (TextView) view.findViewById(R.id.total_size);
                this.alertDialog.setView(view, 0, 0, 0, 0);
                this.alertDialog.show();
            }
        }.execute(serverVersion.getAppUrl());
    }

    /**
     * <p>
     * Title: installApk
     * </p>
     * <p>
     * Description: 安装APK
     * </p>
     * 
     * @param file
     */
    public void installApk(File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Points the view intent at the saved file with the standard APK MIME type, so the system
        // package installer handles it.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work even when the stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and carries a
     * non-empty set of certificates equal to the installed app's; comparing as sets ignores order
     * and duplicates. Any missing data, mismatch or failed lookup gives false.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = this.context.getPackageManager();
        String packageName = this.context.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tells the user the app is already current; the OK button only closes the dialog.
     */
    public void showNewestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("该版本已经是最新版本")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        builder.create().show();
    }

    /**
     * <p>Description: 版本号对象
     */
    public static class VersionInfo implements Serializable {

        /**
         * Serializable lets a VersionInfo be put into an Intent or Bundle extra; the fixed id
         * keeps serialized forms readable while the fields stay the same.
         */
        private static final long serialVersionUID = 1L;
        private String versionName; // 版本号
        private String updateContent; // 更新内容
        private String appUrl; // APP在服务器端的下载地址

        /**
         * 功能：获取版本号
         * @return 返回 versionName
         */
        public String getVersionName() {
            return versionName;
        }

        /**
         * 功能：设置版本号
         * @param versionName 要设置的 versionName
         */
        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /**
         * 功能：获取更新内容
         * @return 返回 updateContent
         */
        public String getUpdateContent() {
            return updateContent;
        }

        /**
         * 功能：设置更新内容
         * @param updateContent 要设置的 updateContent
         */
        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }

        /**
         * 功能：获取App在服务器端的下载地址
         * @return 返回 appUrl
         */
        public String getAppUrl() {
            return appUrl;
        }

        /**
         * 功能：设置App在服务器端的下载地址
         * @param appUrl 要设置的 appUrl
         */
        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

    }

}
