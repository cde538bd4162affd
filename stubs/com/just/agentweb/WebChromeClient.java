package com.just.agentweb;

import android.Manifest;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), written for this project: moves the
 * AgentWeb's default indicator, and answers a page's location and other permission requests as the
 * AgentWeb's PermissionInterceptor decides (denied without one).
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    /** The AgentWeb this client was given to; null before that. */
    AgentWeb owner;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (owner != null && owner.indicator != null) {
            owner.indicator.setProgress(newProgress);
            owner.indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // No Android location permission is asked for here, so the answer rests on allows alone;
        // AgentWeb's default chrome client requests missing location permissions before it
        // answers.
        callback.invoke(origin, owner != null && owner.allows(origin, permissions, "location"), false);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        List<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        if (owner != null && owner.allows(request.getOrigin().toString(), permissions.toArray(new String[0]), "permission")) {
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }
}
