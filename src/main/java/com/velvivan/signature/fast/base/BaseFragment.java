/*
 * Shared base for QMUI fragments. onCreateView inflates getLayoutId, binds ButterKnife to the new
 * view and calls init before returning it. onViewCreated calls initKotlinWidget only for the first
 * view this instance creates. It repeats BaseActivity's permission-settings hook, its optional
 * EventBus registration cleared in onDestroy, and its loading and tip dialogs, built on the host
 * activity with BaseActivity.TIP_DURATION.
 */
package com.velvivan.signature.fast.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    public Activity mActivity;
    public Context mContext;
    /**
     * A field of the fragment instance, so it stays false when a later view is created and
     * initKotlinWidget is not repeated.
     */
    private boolean isFirst = true;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    @Override
    protected View onCreateView() {
        // Set again each time a view is created, so they follow the current host.
        mActivity = getActivity();
        mContext = getContext();
        // Inflated with no parent, so the root's layout attributes from the XML are not applied
        // against a container.
        View view = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        // init runs after binding but before the view is returned, so it can use bound views but
        // runs again for every new view.
        init();
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // onCreateView and init can run again for a new view, but this branch runs only once for
        // each fragment instance.
        if (isFirst) {
            initKotlinWidget();
            isFirst = false;
        }
    }

    protected abstract int getLayoutId();

    protected void init() {
    }

    protected void initKotlinWidget() {
    }

    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission-settings code is handled; there is no doOnActivityResult hook here,
        // so other results are left to subclasses that override this method.
        switch (requestCode) {
            // 从系统权限设置页返回
            case XXPermissions.REQUEST_CODE:
                turnSystemPermissionBack();
                break;
        }
    }

    // 注册
    protected void registerEventBus() {
        // Guarded so repeated calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy, not when the view is destroyed, so events still arrive while
        // the fragment has no view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void showLoading() {
        showLoading("");
    }

    protected void showLoading(String msg) {
        hideLoading();
        // The dialog is built on getActivity(), so this must be called while the fragment is
        // attached.
        loadingDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void showLoadingC() {
        showLoadingC("");
    }

    protected void showLoadingC(String msg) {
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Only dismisses; onDestroy cancels the dialog and clears the reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View view, String errorTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(errorTip)
                .create();
        tipDialog.show();
        // Closes after BaseActivity.TIP_DURATION, 1000 ms.
        view.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    public void showSuccessTip(View view, String successTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(successTip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    protected void showNormalTip(View view, String successTip) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(successTip)
                .create();
        tipDialog.show();
        view.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    /**
     * Dismisses only a tip that is still showing, so the delayed call does nothing if the tip was
     * already closed.
     */
    private void dismissTip() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}
