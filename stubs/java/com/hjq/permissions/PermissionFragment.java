// Stand-in for XXPermissions (com.hjq.permissions, not served): headless fragment that runs one permission request
// and reports the outcome to an OnPermissionCallback.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int CODE_RUNTIME = 1026;
    private static final int CODE_MANAGE = 1027;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private boolean started;

    static void request(Activity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, "XXPermissions" + System.nanoTime()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started || callback == null) {
            return;
        }
        started = true;
        // All-files access is a settings page on API 30+: it goes first, the runtime ones follow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && !XXPermissions.isGranted(getActivity(), Permission.MANAGE_EXTERNAL_STORAGE)) {
            List<String> manage = new ArrayList<>();
            manage.add(Permission.MANAGE_EXTERNAL_STORAGE);
            startActivityForResult(XXPermissions.settingsIntent(getActivity(), manage), CODE_MANAGE);
        } else {
            requestRuntime();
        }
    }

    private void requestRuntime() {
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    ask.add("android.permission.READ_EXTERNAL_STORAGE");
                    ask.add(Permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                ask.add(permission);
            }
        }
        List<String> missing = new ArrayList<>();
        for (String permission : ask) {
            if (!XXPermissions.isGranted(getActivity(), permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishRequest();
        } else {
            requestPermissions(missing.toArray(new String[0]), CODE_RUNTIME);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == CODE_MANAGE) {
            requestRuntime();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_RUNTIME) {
            finishRequest();
        }
    }

    private void finishRequest() {
        Activity activity = getActivity();
        OnPermissionCallback result = callback;
        callback = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (XXPermissions.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // Refused with "don't ask again" (or a settings-only permission): only the settings page can grant it.
                boolean manage = Permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
                if (manage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        || !activity.shouldShowRequestPermissionRationale(
                        manage ? Permission.WRITE_EXTERNAL_STORAGE : permission)) {
                    never = true;
                }
            }
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (!granted.isEmpty()) {
            result.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            result.onDenied(denied, never);
        }
    }
}
