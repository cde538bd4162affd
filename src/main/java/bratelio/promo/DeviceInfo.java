/*
 * Gathers app and device facts from a Context, all inside the constructor. Only packageName,
 * appVersion, language, country and apiLevel are kept in fields. Model, manufacturer, OS release,
 * screen size, density, primary ABI, build IDs and the install and update dates are computed as
 * local strings. Each package lookup sits in its own try block, so a failed lookup leaves an empty
 * string instead of throwing.
 */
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

public final class DeviceInfo {

    public String packageName;
    public String appVersion;
    public String language;
    public String country;
    public String apiLevel;

    public DeviceInfo(Context context) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration cfg = res.getConfiguration();
        Locale locale = AppUtils.getLocale(cfg);
        int screenLayout = cfg.screenLayout;

        packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 (P), getLongVersionCode returns the full long code with versionCodeMajor
            // in its high bits. Older releases read the int versionCode instead. Either way the
            // number is stored as a decimal string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersion = pi.getLongVersionCode() + "";
            } else {
                appVersion = pi.versionCode + "";
            }
        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError is caught as well, so a framework without getLongVersionCode
            // yields an empty version instead of a crash.
            appVersion = "";
        }
        // Masks screenLayout down to its size bits, for example SCREENLAYOUT_SIZE_LARGE.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String os = Build.VERSION.RELEASE;
        apiLevel = Build.VERSION.SDK_INT + "";
        language = locale.getLanguage();
        country = locale.getCountry();
        int dpi = dm.densityDpi;
        String width = String.valueOf(dm.widthPixels);
        String height = String.valueOf(dm.heightPixels);
        String buildDisplay = Build.DISPLAY;
        String cpuName = "";
        {
            String[] cpuArr = null;
            // From API 21 the first SUPPORTED_ABIS entry is the preferred ABI, and below 21
            // CPU_ABI is used. On API 21 or later with an empty array, cpuName stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cpuArr = Build.SUPPORTED_ABIS;
            }
            if (cpuArr == null || cpuArr.length == 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cpuName = Build.CPU_ABI;
                }
            } else {
                cpuName = cpuArr[0];
            }
        }
        String releaseBuild = Build.ID;
        String firstInstalled = "";
        try {
            // Dates are formatted with AppUtils.dateFormat. A failed lookup leaves the string
            // empty.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            firstInstalled = AppUtils.dateFormat.format(new Date(pi.firstInstallTime));
        } catch (Exception ignore) {
        }
        String lastUpdate = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            lastUpdate = AppUtils.dateFormat.format(new Date(pi.lastUpdateTime));
        } catch (Exception ignore) {
        }
    }
}
