// Stand-in for the media picker library (com.doris.media.picker, not served): runs an action once permissions are held;
// if they are missing, a dialog explains why (the tip) and then asks for them through XXPermissions.
package com.doris.media.picker.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    public static void requestPermissionsTurn(Fragment fragment, String tip, HavePermissionListener listener,
                                              String... permissions) {
        requestPermissionsTurn(fragment.requireActivity(), tip, listener, permissions);
    }

    public static void requestPermissionsTurn(Activity activity, String tip, HavePermissionListener listener,
                                              String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            listener.havePermission();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(tip)
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", (dialog, which) -> XXPermissions.with(activity)
                        .permission(permissions)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> granted, boolean all) {
                                if (all) {
                                    listener.havePermission();
                                }
                            }

                            @Override
                            public void onDenied(List<String> denied, boolean never) {
                                if (never) {
                                    Toast.makeText(activity, "请在设置中授予所需权限", Toast.LENGTH_SHORT).show();
                                    XXPermissions.startPermissionActivity(activity, denied.toArray(new String[0]));
                                } else {
                                    Toast.makeText(activity, "未授予所需权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }))
                .show();
    }
}
