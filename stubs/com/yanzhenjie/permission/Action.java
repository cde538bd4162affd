/**
 * Stand-in for AndPermission (com.yanzhenjie.permission), written for this project: what runs once
 * a request is answered.
 */
package com.yanzhenjie.permission;

public interface Action<T> {

    void onAction(T data);
}
