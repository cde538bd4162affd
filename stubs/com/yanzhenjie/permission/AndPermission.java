/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: the entry
 * point, which binds a request to the context it is made from.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.yanzhenjie.permission.source.Source;

public class AndPermission {

    public final Source source;

    public AndPermission(Source source) {
        this.source = source;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(new Source(context));
    }

    /**
     * Only the fragment's context is kept, where AndPermission keeps the fragment itself as the
     * source of the request.
     */
    public static AndPermission with(Fragment fragment) {
        return new AndPermission(new Source(fragment.requireContext()));
    }

    /**
     * Asks for runtime permissions.
     */
    public RuntimeRequest runtime() {
        return new RuntimeRequest(source);
    }

    /**
     * Installs an apk.
     */
    public InstallRequest install() {
        return new InstallRequest(source);
    }
}
