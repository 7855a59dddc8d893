/*
 * Shared base for activities. onCreate sets the status-bar text colour, the enter animation, the
 * layout, the ButterKnife bindings and then init, in that order. It also sends the return from the
 * permission settings page to turnSystemPermissionBack and offers opt-in EventBus registration,
 * which onDestroy removes. It owns one loading dialog and one short-lived tip dialog. Subclasses
 * supply getContentViewId and init, and may override setContentViewBefore, isStatusTextBlack and
 * doOnActivityResult.
 */
package com.velvivan.signature.fast.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.velvivan.signature.fast.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * Time in milliseconds before a tip closes itself; BaseFragment uses it too.
     */
    public final static int TIP_DURATION = 1000;

    /**
     * mContext and mActivity both point to this activity once onCreate has run.
     */
    public Context mContext;
    public BaseActivity mActivity;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By default the status bar uses dark text (light mode).
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        mContext = this;
        mActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // The hook runs before the layout is inflated.
        setContentViewBefore();
        setContentView(getContentViewId());
        // Binding needs the content view to exist, and init runs after it so subclasses can use
        // the bound views.
        ButterKnife.bind(this);
        init();
    }

    /**
     * The default only logs; override it to check permissions again after the user returns from
     * settings.
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 从系统权限设置页返回
            case XXPermissions.REQUEST_CODE:
                turnSystemPermissionBack();
                break;
            // Every other request code goes to doOnActivityResult; the permission-settings code
            // never reaches it.
            default:
                doOnActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 注册
    protected void registerEventBus() {
        // The check lets this be called more than once without registering twice, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected abstract int getContentViewId();

    protected void setContentViewBefore() {
    }

    protected abstract void init();

    protected boolean isStatusTextBlack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registered, so activities that never opted in are not affected.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        // Cancels any dialogs still held and drops the references when the activity is destroyed.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after finish so it applies to this closing transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showLoading() {
        showLoading("");
    }

    protected void showLoading(String msg) {
        // Only the newest loading dialog is kept; one already showing is dismissed first.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void showLoadingC() {
        showLoadingC("");
    }

    public void showLoadingC(String msg) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Only dismisses; the reference is kept, so onDestroy can still cancel it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View view, String errorTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(errorTip)
                .create();
        tipDialog.show();
        // The view only supplies the handler for the delayed dismiss, which runs after
        // TIP_DURATION.
        view.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    public void showSuccessTip(View view, String successTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(successTip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    public void showNormalTip(View view, String successTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(successTip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    protected void showNoIconTip(View view, String successTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(successTip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    /**
     * Checks isShowing so a tip already closed is not dismissed again. A new tip closes the one
     * before it, so none is left without a pending dismiss.
     */
    private void dismissTip() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}
