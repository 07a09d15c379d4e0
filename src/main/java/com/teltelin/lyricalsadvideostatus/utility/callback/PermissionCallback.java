/*
 * Single-method callback for code to run once a permission is allowed.
 */
package com.teltelin.lyricalsadvideostatus.utility.callback;

public interface PermissionCallback {
    void onPermissionAllowed();
}
