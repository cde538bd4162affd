/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: the context a
 * request is made from.
 */
package com.yanzhenjie.permission.source;

import android.content.Context;

/**
 * Concrete and holding only a context here; AndPermission's Source is abstract.
 */
public class Source {

    public final Context context;

    public Source(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
