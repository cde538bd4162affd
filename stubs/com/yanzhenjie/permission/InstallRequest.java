/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: hands an apk
 * to the package installer. From Android 8, when the app may not install packages yet, the
 * "install unknown apps" settings screen opens first and the install follows if it was allowed
 * there.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.yanzhenjie.permission.bridge.BridgeRequest;
import com.yanzhenjie.permission.bridge.RequestManager;
import com.yanzhenjie.permission.source.Source;

import java.io.File;

public class InstallRequest {

    /**
     * Must match the FileProvider declared in the manifest.
     */
    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    public final Source source;
    public File file;

    public InstallRequest(Source source) {
        this.source = source;
    }

    public InstallRequest file(File file) {
        this.file = file;
        return this;
    }

    public void start() {
        if (canInstall()) {
            install();
            return;
        }
        RequestManager.add(new BridgeRequest(source, BridgeRequest.TYPE_INSTALL, null, new BridgeRequest.Callback() {
            @Override
            public void onCallback() {
                // When the settings screen returns and installing is still not allowed, nothing
                // runs; AndPermission's install request has an onDenied action for that case.
                if (canInstall()) {
                    install();
                }
            }
        }));
    }

    public boolean canInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || source.getContext().getPackageManager().canRequestPackageInstalls();
    }

    public void install() {
        Context context = source.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
