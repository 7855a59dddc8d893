/*
 * Lazily created singleton around the NetEase QuickLogin SDK, fetched for the app context and
 * business id on each call. initQuickLogin starts an asynchronous number prefetch. On success or
 * error, it builds a fresh MobileLoginModel, stores the token and whether the prefetch worked,
 * keeps it as the latest model and posts it to prefetchLive. Screens can observe prefetchLive or
 * read getMobileLoginModel, which holds an empty model until the first result arrives. onePass,
 * quitActivity and clearScripCache pass straight through to the SDK.
 */
package com.velvivan.signature.fast.loginAndVip;

import androidx.lifecycle.MutableLiveData;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.loginAndVip.model.MobileLoginModel;

/**
 * NetEase one-tap login: prefetches the phone number and publishes the result in prefetchLive.
 */
public class MobileLogin {

    private static final String BUSINESS_ID = "YOUR_YIDUN_BUSINESS_ID";

    private static MobileLogin instance;

    /**
     * publish uses postValue, which SDK callbacks can call from any thread; observers receive the
     * value on the main thread.
     */
    public final MutableLiveData<MobileLoginModel> prefetchLive = new MutableLiveData<>();

    /**
     * Each prefetch result replaces this model rather than changing it, so a model read earlier
     * keeps its old values.
     */
    private MobileLoginModel mobileLoginModel = new MobileLoginModel();

    public static synchronized MobileLogin getInstance() {
        if (instance == null) {
            instance = new MobileLogin();
        }
        return instance;
    }

    private QuickLogin getQuickLogin() {
        return QuickLogin.getInstance(App.getContext(), BUSINESS_ID);
    }

    public MobileLoginModel getMobileLoginModel() {
        return mobileLoginModel;
    }

    /**
     * The token is kept even when the prefetch failed; in that case prefetched is false and msg
     * holds the SDK message.
     */
    private void publish(MobileLoginModel model, String token, boolean prefetched) {
        model.setToken(token);
        model.setPrefetchResult(prefetched);
        mobileLoginModel = model;
        prefetchLive.postValue(model);
    }

    public void initQuickLogin() {
        getQuickLogin().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                MobileLoginModel model = new MobileLoginModel();
                model.setMobile(mobileNumber);
                publish(model, YDToken, true);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                MobileLoginModel model = new MobileLoginModel();
                model.setMsg(msg);
                publish(model, YDToken, false);
            }
        });
    }

    public void onePass(QuickLoginTokenListener listener) {
        getQuickLogin().onePass(listener);
    }

    public void quitActivity() {
        getQuickLogin().quitActivity();
    }

    public void clearScripCache() {
        getQuickLogin().clearScripCache(App.getContext());
    }
}
