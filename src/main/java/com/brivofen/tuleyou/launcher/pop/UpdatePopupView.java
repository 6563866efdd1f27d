/*
 * Centered popup that offers an app update: it shows the new version and, when enabled, a
 * description. Pressing update first requests storage permission, then checks install permission.
 * Once install is allowed, the popup dismisses itself and calls OnBackOkClick. forceUpdate decides
 * whether cancel is offered. onKeyDown moves selection between the two buttons and clicks the
 * selected one on centre or enter.
 */
package com.brivofen.tuleyou.launcher.pop;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.CenterPopupView;
import com.maning.updatelibrary.InstallUtils;
import com.brivofen.tuleyou.launcher.R;

public class UpdatePopupView extends CenterPopupView {
    Activity mActivity;


    /**
     * 1 shows cancel and 2 hides it. Any other value leaves the visibility set in the layout.
     */
    int forceUpdate; //强制更新
    /**
     * Only 1 shows the description; any other value hides it.
     */
    int displayDescription;//是否显示版本描述
    String newVersion;//最新的版本
    String updateDescription;//版本描述

    public interface OnBackOkClick{
        void onClick();
    }
    /**
     * Called only after install permission is granted, immediately after the popup dismisses.
     */
    OnBackOkClick onBackOkClick;

    public UpdatePopupView(Activity activity, int forceUpdate, int displayDescription, String newVersion, String updateDescription,OnBackOkClick onBackOkClick) {
        super(activity);
        this.mActivity = activity;
        this.forceUpdate = forceUpdate;
        this.displayDescription = displayDescription;
        this.newVersion = newVersion;
        this.updateDescription = updateDescription;
        this.onBackOkClick =onBackOkClick;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();


        TextView tvVersion = findViewById(R.id.tvVersion);
        TextView tvVersionContext = findViewById(R.id.tvVersionContext);
        TextView  cancel = findViewById(R.id.tvCancel);
        TextView  tvUpSylste = findViewById(R.id.tvUpSylste);

        if(forceUpdate == 1){
            cancel.setVisibility(View.VISIBLE);
        }else if(forceUpdate == 2){
            cancel.setVisibility(View.GONE);
        }

        tvVersion.setText("V" + newVersion);
        if (displayDescription == 1) {
            tvVersionContext.setVisibility(View.VISIBLE);
            tvVersionContext.setText(updateDescription);
        } else {
            tvVersionContext.setVisibility(View.GONE);
        }


        cancel.setOnClickListener(v -> dismiss());
        tvUpSylste.setOnClickListener(v ->chePermission());
        // Update starts selected, so pressing centre or enter at once triggers the update path.
        tvUpSylste.setSelected(true);
    }



    /**
     * 检查存储权限
     */
    private void chePermission() {
        try {
            // Continues only when every requested permission is granted. Otherwise nothing happens
            // and the popup stays open. The catch covers exceptions thrown while starting the
            // request, not a denial.
            XXPermissions.with(getContext()).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request((permissions, all) -> {
                if (all) {
                    checkInstallPermission();
                }
            });
        } catch (Exception e) {
            Toast.makeText(mActivity, "无法打开存储权限，请前往设置界面手动开启存储权限！", Toast.LENGTH_LONG).show();
            Log.d("xxpermission", e.toString());
        }
    }

    /**
     * 检查安装应用权限
     */
    private void checkInstallPermission() {
        // onBackOkClick runs on one of two paths: install permission is already held, or the user
        // grants it from the settings page opened by the dialog below.
        InstallUtils.checkInstallPermission(mActivity, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                //有安装apk权限，开始安装
                dismiss();
                onBackOkClick.onClick();
            }

            @Override
            public void onDenied() {
                //没有安装apk权限，弹出dialog 提示用户
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", (dialog, which) -> InstallUtils.openInstallPermissionSetting(mActivity, new InstallUtils.InstallPermissionCallBack() {
                            @Override
                            public void onGranted() {
                                //有安装apk权限，开始安装
                                dismiss();
                                onBackOkClick.onClick();
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(mActivity, "权限获取失败！", Toast.LENGTH_SHORT).show();
                            }
                        })).create();
                alertDialog.show();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Right selects update and left selects cancel when shown. Centre and enter click whichever
        // is selected.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            findViewById(R.id.tvUpSylste).setSelected(true);
            findViewById(R.id.tvCancel).setSelected(false);
        }
        // When cancel is hidden, as with forceUpdate 2, left is ignored and update stays the only
        // target.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && findViewById(R.id.tvCancel).getVisibility() == View.VISIBLE) {
            findViewById(R.id.tvUpSylste).setSelected(false);
            findViewById(R.id.tvCancel).setSelected(true);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (findViewById(R.id.tvUpSylste).isSelected()) {
                findViewById(R.id.tvUpSylste).performClick();
            }
            if (findViewById(R.id.tvCancel).isSelected()) {
                findViewById(R.id.tvCancel).performClick();
            }
        }
        // The key is still passed to the superclass, so its default handling runs after the
        // selection logic.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popupview_update;
    }

}
