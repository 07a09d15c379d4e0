/*
 * Checks each requested permission, and when all are granted the callback runs at once. Otherwise
 * a RequestFragment holding the callback and permissions is committed with commitNow. It asks in
 * its onStart and reports in onRequestPermissionsResult before removing itself. The activity must
 * be a FragmentActivity because of the cast.
 */
package com.teltelin.lyricalsadvideostatus.utility.callback;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks for permissions and calls back once all of them are granted. The answer comes to a
 * headless fragment, so the activity needs no code of its own for it.
 */
public class PermissionRequester {

    private final Activity activity;
    private final String[] permissions;

    public PermissionRequester(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void request(PermissionCallback callback) {
        // &= makes one denied permission enough to ask; an empty array counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionAllowed();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            // Clearing the array means a later onStart, such as after the permission dialog
            // closes, does not ask again.
            if (permissions != null) {
                requestPermissions(permissions, 7);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself either way; a denial gives no callback at all.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (granted && callback != null) {
                callback.onPermissionAllowed();
            }
        }
    }
}
