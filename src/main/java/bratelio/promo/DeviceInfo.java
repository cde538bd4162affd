package bratelio.promo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Date;
import java.util.Locale;

/**
 * Reads app and device details from the Context at construction. Only the five fields are kept.
 */
public final class DeviceInfo {

    public String packageName;
    public String appVersion;
    public String language;
    public String country;
    public String sdkVersion;

    public DeviceInfo(Context context) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cfg = res.getConfiguration();
        Locale locale = AppUtils2.getLocale(cfg);
        int screenLayout = cfg.screenLayout;

        packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28, and older releases use the int versionCode.
            // Any failure leaves appVersion empty.
            if (Build.VERSION.SDK_INT >= 28) {
                appVersion = pi.getLongVersionCode() + "";
            } else {
                appVersion = pi.versionCode + "";
            }
        } catch (Exception | NoSuchMethodError e) {
            appVersion = "";
        }
        // Keeps only the screen-size bits of screenLayout.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        String model = Build.MODEL;
        String brand = Build.MANUFACTURER;
        String os = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT + "";
        language = locale.getLanguage();
        country = locale.getCountry();
        int dpi = dm.densityDpi;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        String width = String.valueOf(widthPixels);
        String height = String.valueOf(heightPixels);
        String buildDisplay = Build.DISPLAY;
        String cpuName = "";
        {
            String[] cpuArr = null;
            // SUPPORTED_ABIS exists from API 21, and CPU_ABI is used only below 21. An empty array
            // on 21+ leaves cpuName empty.
            if (Build.VERSION.SDK_INT >= 21) {
                cpuArr = Build.SUPPORTED_ABIS;
            }
            if (cpuArr == null || cpuArr.length == 0) {
                if (Build.VERSION.SDK_INT < 21) {
                    cpuName = Build.CPU_ABI;
                }
            } else {
                cpuName = cpuArr[0];
            }
        }
        String releaseBuild = Build.ID;
        String firstInstalled = "";
        try {
            // Dates are formatted with AppUtils2.dateFormat. A failed lookup leaves the string
            // empty.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            firstInstalled = AppUtils2.dateFormat.format(new Date(pi.firstInstallTime));
        } catch (Exception ignore) {
        }
        String lastUpdate = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            lastUpdate = AppUtils2.dateFormat.format(new Date(pi.lastUpdateTime));
        } catch (Exception ignore) {
        }
    }
}
