/*
 * Application class that sets up process-wide services once, in onCreate. It publishes itself as
 * the static instance and registers an activity lifecycle tracker. It then initialises LitePal,
 * gives the file downloader 15-second connect and read timeouts, and loads the preferences file.
 * Last, it starts the analytics SDK and loads the current skin. getInstance returns null until
 * onCreate has run.
 */
package ciwi.browser.mini;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import bratelio.promo.ActivityLifecycleTracker;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;

public class App extends MultiDexApplication {

    /**
     * Static so that code without a Context can reach the application; it is written only in
     * onCreate.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // 初始化LitePal数据库
        LitePal.initialize(this);

        // 初始化下载引擎
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();

        // 在这里缓存pref
        getSharedPreferences(getString(R.string.pref_file_name), Context.MODE_PRIVATE);
        // 初始化友盟统计分析
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","Google Play",UMConfigure.DEVICE_TYPE_PHONE,  "");

        // 初始化换肤
        SkinCompatManager.withoutActivity(this)
                .addInflater(new SkinAppCompatViewInflater())          // 基础控件换肤
                .addInflater(new SkinConstraintViewInflater())         // ConstraintLayout 控件换肤支持
                .setSkinStatusBarColorEnable(true)                     // 开启状态栏换肤
                .loadSkin();
    }
}
