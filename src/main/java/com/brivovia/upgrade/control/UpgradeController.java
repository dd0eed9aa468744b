/*
 * Asks the payment gateway whether the SDK's native package should be updated or rolled back, then
 * acts on the answer by keeping the current files, restoring a package from a backup zip, or
 * downloading, verifying and unpacking a new one. checkUpdate sends the request and hands the JSON
 * reply to handleCheckResponse, which picks a branch. Forced updates and rollbacks without a
 * backup download on the calling thread with a progress callback, while optional updates download
 * on a new thread. All file work uses fixed paths under the app's files directory. The
 * backupMissing flag, set by handleCheckResponse, steers both downloadAndInstall and what its
 * caller does afterwards.
 */
package com.brivovia.upgrade.control;

import android.app.Activity;
import android.text.TextUtils;

import com.brivovia.sdk.core.common.util.AppInfoUtils;
import com.brivovia.sdk.core.common.util.FileUtil;
import com.brivovia.common.sdk.core.util.VersionUtil;
import com.brivovia.common.settings.PrefsHelper;
import com.brivovia.common.settings.SdkState;
import com.brivovia.log.util.LogFileUtil;
import com.brivovia.payment.biz.api.GatewayClient;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;
import com.brivovia.payment.sdk.NativeApi;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.upgrade.ui.ForceUpgradeCallback;
import com.brivovia.upgrade.download.Downloader;
import com.brivovia.upgrade.download.Downloader.DataFilter;
import com.brivovia.upgrade.download.Downloader.ProgressCallback;
import com.brivovia.upgrade.util.Logger;
import com.brivovia.upgrade.util.Md5Computer;
import com.brivovia.payment.lib.store.SdkPreferences;
import com.brivovia.upgrade.util.ZipExtractor;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeController {
    private static final String TAG = "UpgradeCtrl";


    private static final String CHECK_ACTION = "com.aligames.update.check";

    /**
     * These are the check_result values in the gateway reply. Only 1 leads straight to a download,
     * and 2 enters the rollback branch.
     */
    private static final int STATUS_NO_UPDATE = 0;
    private static final int STATUS_OPTIONAL_UPDATE = 1;
    private static final int STATUS_ROLLBACK = 2;

    /**
     * These are the update_type values. Only TYPE_FORCE is compared, so any other value gives an
     * optional background download.
     */
    private static final int TYPE_SILENT = 0;
    private static final int TYPE_FORCE = 1;
    @SuppressWarnings("unused")
	private static final int MODE_DEFAULT = 0;
    @SuppressWarnings("unused")
	private static final int MODE_ALT = 1;

    /**
     * These are path parts that the constructor joins into absolute paths under getFilesDir(), for
     * example files/ucpaysdk/download/resource.zip. UCPaySDK sits directly under files, outside
     * ucpaysdk.
     */
    private static final String DIR_ROOT = "ucpaysdk";
    private static final String DIR_TEMP = "temp";
    private static final String DIR_DOWNLOAD = "download";
    private static final String FILE_RESOURCE_ZIP = "resource.zip";
    private static final String DIR_BACKUP = "backup";
    private static final String DIR_SDK = "UCPaySDK";
    private static final String FILE_TEMP_ZIP = "temp.zip";

    private final Activity activity;
    private final SDKCallbackListener listener;
    private final String tempDir;
    private final String downloadDir;
    private final String resourceZip;
    private final String tempZip;
    private final String backupZip;
    private final String sdkDir;
    private final String shellVersion;


    /**
     * This is set when a rollback is requested but the backup zip is absent, fails its MD5 check
     * or fails to unzip. It then forces a download, stops the new package's predecessor from
     * becoming the backup, and makes downloadAndInstall move the unpacked UCPaySDK folder into
     * place. It is reset at the start of each reply.
     */
    private boolean backupMissing = false;

    public UpgradeController(final Activity activity,final SDKCallbackListener listener) {
        super();
        this.activity = activity;
        // checkUpdate runs off the UI thread; the game hears the result on it
        this.listener = new SDKCallbackListener() {
            @Override
            public void onSuccessful(final int code, final Response response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccessful(code, response);
                    }
                });
            }

            @Override
            public void onErrorResponse(final SDKError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onErrorResponse(error);
                    }
                });
            }
        };
        String rootPath = activity.getFilesDir() + File.separator + DIR_ROOT;
        tempDir = rootPath + File.separator + DIR_TEMP;
        downloadDir = rootPath + File.separator + DIR_DOWNLOAD;
        resourceZip = downloadDir + File.separator + FILE_RESOURCE_ZIP;
        tempZip = downloadDir + File.separator + FILE_TEMP_ZIP;
        backupZip = rootPath + File.separator + DIR_BACKUP + File.separator + FILE_RESOURCE_ZIP;
        sdkDir = activity.getFilesDir() + File.separator + DIR_SDK;
        // The shell version is read once, and every version comparison in handleCheckResponse uses
        // this value.
        shellVersion = CoreDispatcher.getInstance().getShellVersion();
    }

    /**
     * This blocks the caller, because the gateway request and, for forced updates, the whole
     * download finish before it returns.
     */
    public void checkUpdate() {
        Logger.debug(TAG, "检查网络状态...");
        if (!AppInfoUtils.isNetworkAvailable(activity)) {
        	 listener.onErrorResponse(new SDKError("网络不可用!"));
            return;
        } else {
            Logger.debug(TAG, "开始检查版本" + ":当前版本=" + IShareVarsOperater.getSDK_VERSION());
            JSONObject jsonResponse = GatewayClient.sendRequest(SdkState.appContext, SdkState.appId, new GatewayClient.RequestBuilder() {

                @Override
                public String getService() {
                    return CHECK_ACTION;
                }

                @Override
                public String getSecureMode() {
                    // A resultCode of 1 selects the business RSA mode, and any other value selects
                    // the plain RSA mode.
                    return SdkState.resultCode == 1 ? GatewayClient.RSA_BIZ_ALGORITHM : GatewayClient.RSA_ALGORITHM;
                }

                @Override
                public void fillRequestData(JSONObject requestjson) throws JSONException {
                    Logger.debug(TAG, "构建检查升级业务参数：" + requestjson.toString());

                }
            });
            Logger.debug(TAG, "mShellVersion=" + shellVersion);


            // A null reply counts as a failure and reaches the listener as an error, because
            // forceUpgrade is true.
            if (jsonResponse == null) {
                notifyError("检查版本失败:response==null", true);
            } else {
                handleCheckResponse(jsonResponse);
            }
        }
    }

    /**
     * Worked cases with shellVersion 2.0: check_result 2 and ver 2.1 with a valid backup restores
     * it and reports 1. The same reply without a usable backup sets backupMissing and falls
     * through to a forced download. Ver 2.0 deletes the SDK folder and library and reports 1, and
     * ver 1.9 deletes resource.zip and reports 0. Check_result 1 downloads, and any other value
     * reports 0.
     */
    private void handleCheckResponse(JSONObject jsonResponse) {
        int checkResult = jsonResponse.optInt("check_result");
        String md5 = jsonResponse.optString("down_md5");
        String version = jsonResponse.optString("ver");
        backupMissing = false;
        Logger.debug(TAG, "检查版本成功" + "checkResult:" + checkResult + ";version=" + version);
        if (checkResult == STATUS_ROLLBACK) {
            if (VersionUtil.compare(version, shellVersion) > 0) {
                boolean isBackupExist = restoreFromBackup(md5, backupZip);
                if (isBackupExist) {
                    rollback(version);
                    listener.onSuccessful(1,null);
                } else {
                    backupMissing = true;
                }
            } else if (VersionUtil.compare(version, shellVersion) == 0) {
                // When the server version equals the shell version, the local SDK folder and
                // library file are removed and nothing is downloaded.
                FileUtil.deleteFile(sdkDir);
                String soFullPath = NativeApi.getSoFullPath(activity);
                FileUtil.deleteFile(soFullPath);
                listener.onSuccessful(1,null);
                SdkState.SDK_VERSION = version;
            }
            // This runs for every rollback outcome, so the previous resource.zip never survives a
            // rollback reply.
            FileUtil.deleteFile(resourceZip);
            // It returns after a successful restore or a same-version reset. A missing backup or
            // an older server version goes on below.
            if (!backupMissing && VersionUtil.compare(version, shellVersion) >= 0) {
                return;
            }
        }
        if (checkResult != STATUS_OPTIONAL_UPDATE && !backupMissing) {
            // 正常结束
        	 listener.onSuccessful(0,null);
        } else {

            int type = jsonResponse.optInt("update_type");
            final String url = jsonResponse.optString("down_url");
            final int size = jsonResponse.optInt("down_size");
            Logger.debug(TAG, "检查版本详细参数" + "checkResult:" + checkResult + " version:" + version + " update_type:" + type + " down_url:" + url + " size:"
                    + size + " md5:" + md5);

            // All three download fields must be present and the size must be positive, otherwise
            // the error reaches the listener.
            if (TextUtils.isEmpty(url) || size <= 0 || TextUtils.isEmpty(md5)) {
                notifyError("校验服务器返回的参数失败!", true);
            } else {
                // A missing backup is handled like a forced update. It downloads now with a
                // progress callback and reports 1 only on success.
                if ((type == TYPE_FORCE) || backupMissing) {
                    Logger.debug(TAG, "升级类型为强制升级或回滚!");
                    final boolean result = downloadAndInstall(url, size, md5, true, version);
                    if (result) {
                        // After a missing-backup rollback, tempZip was not refreshed, so nothing
                        // becomes the backup. Otherwise tempZip, the package from the previous
                        // download, becomes the new backup.
                        if (!backupMissing) {
                            FileUtil.copyFile(tempZip, backupZip);
                        }
                    	  listener.onSuccessful(1,null);
                    } else {

                        // The failure was already reported through notifyError inside
                        // downloadAndInstall.
                        FileUtil.deleteFile(tempZip);
                    }
                } else {
                    // For an optional update, the caller is told 0 at once and the download runs
                    // on its own thread. Its failures are only logged, since notifyError gets
                    // forceUpgrade false.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean result = downloadAndInstall(url, size, md5, false, version);
                            if (result) {
                                FileUtil.copyFile(tempZip, backupZip);
                            } else {

                                FileUtil.deleteFile(tempZip);
                            }

                        }
                    }).start();
                    listener.onSuccessful(0,null);
                }
            }
        }
    }

    /**
     * This always logs with code 8013. The listener hears of the error only when forceUpgrade is
     * true, so background optional downloads fail without telling the caller.
     */
    private void notifyError(final String desc, final boolean forceUpgrade) {

        Logger.error(TAG, 8013, desc);

        if (forceUpgrade) {
            listener.onErrorResponse(new SDKError(desc));
        }
    }

    /**
     * The steps run in order: save the old package, download while computing the MD5, check the
     * digest and byte count, unzip into tempDir, copy the library file, and for a missing-backup
     * rollback move the unpacked SDK folder. A failed step reports through notifyError and returns
     * false, and the later steps are not run.
     */
    private boolean downloadAndInstall(String url, int size, String md5, boolean forceUpgrade, String version) {
        // The previously downloaded resource.zip is kept as tempZip before the download overwrites
        // it. The caller turns tempZip into backupZip on success or deletes it on failure.
        if (!backupMissing) {
            FileUtil.copyFile(resourceZip, tempZip);
        }
        // Only forced downloads report progress; optional ones pass null, which Downloader skips.
        ProgressCallback progressCallback = null;
        if (forceUpgrade) {
            progressCallback = new ForceUpgradeCallback(activity, size);
        }

        final Md5Computer md5Computer = new Md5Computer();
        // The digest is computed from the bytes as they stream in, so the file is not read again
        // to check it.
        DataFilter dataFilter = new DataFilter() {

            @Override
            public void onFinish() {
                md5Computer.finish();
            }

            @Override
            public void onData(byte[] buffer, int offset, int len) {
                md5Computer.update(buffer, offset, len);
            }
        };

        if (!Downloader.downloadWithCallbacks(url, downloadDir, resourceZip, progressCallback, dataFilter)) {
            notifyError("下载文件失败!", forceUpgrade);
            return false;
        }

        Logger.debug(TAG, "完成下载，开始校验数据!");
        Logger.debug(TAG, "检查版本详细参数" + "getDigest:" + md5Computer.getDigest() + ":md5Computer.getLength()=" + md5Computer.getLength());
        // Both must match, so a reply with down_size 524288 fails if 524000 bytes arrive, whatever
        // the digest.
        if (!md5.equalsIgnoreCase(md5Computer.getDigest()) || md5Computer.getLength() != size) {
            FileUtil.deleteFile(resourceZip);
            notifyError("校验md5失败,删除已下载文件 " + resourceZip + "!", forceUpgrade);
            return false;
        }

        Logger.debug(TAG, "完成数据校验，开始解压缩!");
        if (!ZipExtractor.unzip(activity, resourceZip, tempDir)) {
            FileUtil.deleteFile(resourceZip);
            notifyError("解压失败,删除已下载文件：" + resourceZip + " 删除下载文件夹：" + downloadDir + "!", forceUpgrade);
            return false;
        }
        Logger.debug(TAG, "解压缩成功From:" + resourceZip + " To:" + tempDir + " To:" + downloadDir);
        // The new native library is copied from its place in the extracted tree to the path the
        // SDK loads it from.
        String targetFile = NativeApi.getSoFullPath(activity);
        String fileFullPath = tempDir + File.separator + NativeApi.getLoadSDKPath();

        Logger.debug(TAG, "targetFile=" + targetFile + "\n" + " fileFullPath=" + fileFullPath);
        FileUtil.copyFile(fileFullPath, targetFile);

        // Only a missing-backup rollback replaces the SDK folder here and sets SDK_VERSION.
        if (backupMissing) {
            rollback(version);
        }
        // Every successful install records the update time and clears the stored SDK preferences.
        PrefsHelper.saveString(activity, PrefsHelper.KEY_ONLINE_UPDATE_TIME, LogFileUtil.formatDate(new Date()));
        SdkPreferences.clearData();
        Logger.debug(TAG, "SdkPreferences.clearData");
        return true;

    }

    /**
     * This replaces sdkDir by renaming the UCPaySDK folder unpacked into tempDir, so callers must
     * unzip into tempDir first. The rename result is only logged, and SDK_VERSION takes the new
     * version either way.
     */
    private void rollback(String version) {
        Logger.debug(TAG, "handleRollback start...");
        FileUtil.deleteFile(sdkDir);
        File tempSDKFolder;
        String tempSdkFolderPath = tempDir + File.separator + DIR_SDK;
        tempSDKFolder = new File(tempSdkFolderPath);
        boolean renamed = tempSDKFolder.renameTo(new File(sdkDir));
        Logger.debug(TAG, "重命名文件夹" + (renamed ? "成功" : "失败") + " src:" + tempSdkFolderPath + "  dest" + sdkDir);
        SdkState.SDK_VERSION = version;
    }

    /**
     * It returns false when the backup is absent or its MD5 differs from the server's. Otherwise
     * it unpacks the backup into tempDir, copies the library to its load path and returns the
     * unzip result.
     */
    private boolean restoreFromBackup(String md5, String backupPath) {
        boolean ret = false;
        File backupFile = new File(backupPath);
        if (!backupFile.exists()) {
            ret = false;
        } else {
            String zipMd5 = FileUtil.getFileMd5(backupPath);
            Logger.debug(TAG, "serMd5=" + md5 + "\n" + "zipMd5=" + zipMd5);
            if (md5.equalsIgnoreCase(zipMd5)) {
                ret = ZipExtractor.unzip(activity, backupPath, tempDir);
                String targetFile = NativeApi.getSoFullPath(activity);
                String fileFullPath = tempDir + File.separator + NativeApi.getLoadSDKPath();

                Logger.debug(TAG, "targetFile=" + targetFile + "\n" + " fileFullPath=" + fileFullPath);
                FileUtil.copyFile(fileFullPath, targetFile);

            }
        }

        return ret;
    }
}
