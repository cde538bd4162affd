/*
 * Binds one unified native ad's headline and icon into an inflated ad view, which must contain the
 * ad_icon and ad_headline views.
 */
package ciwi.browser.mini.utils;

import android.widget.ImageView;
import android.widget.TextView;

import ciwi.browser.mini.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdUtils {

    /**
     * Fills an ad_icon_unified view like a shortcut tile: the ad's icon and headline. The views
     * are registered with the ad view before setNativeAd, so taps on them count as ad clicks.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView iconView = adView.findViewById(R.id.ad_icon);
        // Both ids must exist in the layout: a missing one gives null, and the setText or
        // setImageDrawable below then throws.
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);

        headlineView.setText(nativeAd.getHeadline());
        NativeAd.Image icon = nativeAd.getIcon();
        // An ad without an icon leaves the image view showing whatever it showed before.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
        }

        // Called last, after the asset views are set on the ad view.
        adView.setNativeAd(nativeAd);
    }
}
