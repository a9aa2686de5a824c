/*
 * Sets up the QbSdk web core and keeps retrying its download until the core reports ready.
 * initialize applies settings, registers a download listener and starts environment init. The
 * static coreReady flag is written by the callbacks and read by ensureCoreInstalled, which resets
 * and restarts the download only when the core is not ready and no download is running.
 */
package app.command;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.jalbero.mobileplatform.PlatformApp;

import app.util.DebugLog;

import java.util.HashMap;

public class X5Initializer {
    private static boolean coreReady;

    public static void initialize() {
        applySettings();
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                // Any finish code other than 100 triggers another install attempt, and
                // ensureCoreInstalled's own check keeps downloads from overlapping.
                if (i!=100){
                    ensureCoreInstalled();
                }
                Log.d("WordReadHelper","=========load"+i);
            }

            @Override
            public void onInstallFinish(int i) {
                // Marks the core ready on every install finish, whatever code is passed in.
                coreReady=true;
                Log.d("WordReadHelper","=========finish"+i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("WordReadHelper","=========progress"+i);
            }
        });
        QbSdk.initX5Environment(PlatformApp.getAppContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                coreReady=b;
                Log.e("WordReadHelper","X5加载内核是否成功:"+ b);
                // A failed view init starts a download only when none is already running, the same
                // check ensureCoreInstalled makes.
                if (!coreReady && !TbsDownloader.isDownloading()){
                    DebugLog.logVerbose("initFinish");
                    ensureCoreInstalled();
                }
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("WordReadHelper","X5加载内核完成");
            }
        });

    }

    /**
     * 如果内核尚未加载且未在下载，则重置 TBS、重新应用设置并开始下载内核。
     * 返回当前是否已可使用内核。
     */
    public static boolean ensureCoreInstalled() {
        if (!coreReady && !TbsDownloader.isDownloading()) {
            QbSdk.reset(PlatformApp.getAppContext());
            applySettings();
            TbsDownloader.startDownload(PlatformApp.getAppContext());
        }
        return coreReady;
    }

    private static void applySettings() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
    }
}
