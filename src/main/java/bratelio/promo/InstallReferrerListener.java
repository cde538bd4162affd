/*
 * Receives the result of the connection to the Play install-referrer service that
 * SessionTracker.resetAndPromote starts. On success it reads the referrer URL, click time,
 * install-begin time and instant flag, saves them through PrefsUtil and asks AppInfo to report
 * them. If the feature is unsupported, it saves and reports a placeholder instead. The other
 * result codes store nothing, and the client connection is ended after every result.
 */
package bratelio.promo;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import ads.sdk.common.app.info.AppInfo;

public final class InstallReferrerListener implements InstallReferrerStateListener {

    public final InstallReferrerClient referrerClient;
    public final Context context;

    public InstallReferrerListener(InstallReferrerClient client, Context context) {
        this.referrerClient = client;
        this.context = context;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // getInstallReferrer talks to the Play service and can throw. Any exception
                    // while reading the details skips both saving and reporting.
                    ReferrerDetails details = referrerClient.getInstallReferrer();
                    String referrerUrl = details.getInstallReferrer();
                    long referrerClickTime = details.getReferrerClickTimestampSeconds();
                    long appInstallTime = details.getInstallBeginTimestampSeconds();
                    boolean instantExperienceLaunched = details.getGooglePlayInstantParam();
                    PrefsUtil.saveInstallReferrer(context, referrerUrl, referrerClickTime,
                            appInstallTime, instantExperienceLaunched);

                    AppInfo.reportInstallReferrer(context);
                } catch (Exception ignored) {
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // The placeholder URL, with zero timestamps and false, stands in for real details
                // so that a report is still made.
                PrefsUtil.saveInstallReferrer(context, "API_not_available", 0, 0, false);
                AppInfo.reportInstallReferrer(context);
                break;
            // For these codes nothing is saved or reported, but the connection is still ended
            // below.
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                break;
            default:
                break;
        }
        // End connection
        referrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }
}
