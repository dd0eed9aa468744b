/*
 * Shows a non-cancelable horizontal progress dialog while an upgrade package downloads. The
 * download thread calls the callback methods, and each one posts its dialog work through
 * runOnUiThread. As a result the dialog field is only ever touched on the UI thread, in posting
 * order. Finish and failure both just dismiss the dialog.
 */
package com.brivovia.upgrade.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brivovia.upgrade.download.Downloader;

/**
 * 强制升级下载进度框. Downloader calls it on the download thread; the dialog is driven on the UI thread.
 */
public class ForceUpgradeCallback implements Downloader.ProgressCallback {

    private final Activity activity;
    private final int size;
    private ProgressDialog dialog;

    public ForceUpgradeCallback(Activity activity, int size) {
        this.activity = activity;
        this.size = size;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(activity);
                dialog.setMessage("正在下载更新...");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgressNumberFormat("%1d/%2d KB");
                // The size and progress arrive in bytes and are shown in KB. A size below 1024
                // bytes still gives a maximum of 1, so the bar never has a zero range.
                dialog.setMax(Math.max(size / 1024, 1));
                dialog.setCancelable(false);
                // If the activity is already finishing, the dialog is built but not shown. The
                // isShowing check in dismiss covers that case.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A progress update posted before the onStart runnable has run finds no dialog and
                // is dropped.
                if (dialog != null) {
                    dialog.setProgress(progress / 1024);
                }
            }
        });
    }

    @Override
    public void onFinish() {
        dismiss();
    }

    @Override
    public void onFailure() {
        dismiss();
    }

    private void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
