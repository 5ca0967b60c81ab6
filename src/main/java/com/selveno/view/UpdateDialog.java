/*
 * Update prompt that downloads a new APK from the given URL into a shundao folder on external
 * storage, showing percent progress, then hands the file to the system package installer. Before
 * installing, the downloaded archive's package name and signing certificates must match the
 * running app's. On a mismatch, as on any download failure, a toast is shown and the dialog
 * closes. Dismissing the dialog cancels an unfinished download through the stored request handle.
 */
package com.selveno.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selveno.constants.ConstantValue;
import com.selveno.shundao.R;
import com.selveno.utils.HttpUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
    View.OnClickListener leftListener;
    Context context;
    String path;
    /**
     * Computed once per instance; the APK is always saved here as shundao.apk.
     */
    String download_path = Environment.getExternalStorageDirectory() + "/shundao";
    String leftString;
    ProgressBar progressBar;
    TextView txt_progress;
    /**
     * The only constructor overwrites this default, so passing null shows an empty description.
     */
    String contentStr = "修复bug，提高客户端稳定性";
    /**
     * Null until the update button is pressed; the dismiss listener cancels through it.
     */
    RequestHandle download;

    public UpdateDialog(Context context, String path, View.OnClickListener leftListener,
            String contentStr) {
        super(context, R.style.updatedialog);
        this.context = context;
        this.path = path;
        this.leftListener = leftListener;
        this.contentStr=contentStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        txt_progress = (TextView) findViewById(R.id.txt_progress);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(leftListener);
        ((TextView) findViewById(R.id.content)).setText(contentStr);
        if (leftString != null) {
            ((Button) findViewById(R.id.btn_left)).setText(leftString);
        }
        setCanceledOnTouchOutside(false);
        // Dismissing cancels only the download's own request, which stops a download in progress.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (download != null) download.cancel(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right) {// 立即更新
            progressBar.setVisibility(View.VISIBLE);
            // Placeholder shown until the first progress callback replaces it with a number.
            txt_progress.setText("已下载%");
            // The result of mkdirs is ignored; the call just makes sure the folder exists before
            // the handler writes into it.
            new File(download_path).mkdirs();
            download = HttpUtils.get(context, path, new FileAsyncHttpResponseHandler(new File(
                    download_path, "shundao.apk")) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // Rejects the file unless it is a parsable package signed the same way as the
                    // installed app.
                    if (!matchesInstalledSignature(file)) {
                        Toast.makeText(context, "下载失败！", ConstantValue.TOAST_TIME).show();
                        UpdateDialog.this.dismiss();
                        return;
                    }
                    // 打开执行安装器进行安装
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Points at the same path the handler wrote to, rebuilt as a string rather
                    // than taken from the file argument.
                    i.setDataAndType(Uri.parse("file://" + download_path + "/shundao.apk"),
                            "application/vnd.android.package-archive");
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sets firstin to true in the user preferences, committed synchronously before
                    // the installer opens.
                    context.getSharedPreferences("sundao_userinfo", Context.MODE_PRIVATE).edit()
                            .putBoolean("firstin", true).commit();
                    context.startActivity(i);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    // Percentage of bytes received; for example, 512 of 2048 bytes gives 25. An
                    // unknown size (0 or less) leaves the progress as it is.
                    if (totalSize <= 0) return;
                    int per = (int) (((float) bytesWritten / totalSize) * 100);
                    progressBar.setProgress(per);
                    txt_progress.setVisibility(View.VISIBLE);
                    txt_progress.setText("已下载" + per + "%");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(context, "下载失败！", ConstantValue.TOAST_TIME).show();
                    UpdateDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Only stored; onCreate applies it, so call it before the dialog is created.
     */
    public void setLeft(String leftString) {
        this.leftString = leftString;
    }

    /**
     * Returns false for a missing file, an unparsable or unsigned archive, a different package
     * name, or a failed lookup of the installed package.
     */
    private boolean matchesInstalledSignature(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo returns null for a file that is not a valid package, such as a
        // truncated download.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the Signature arrays element by element, so the same
            // certificates in a different order do not match.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
