/*
 * Wraps the customer-service chat SDK for the logged-in app user. A lazily created singleton sets
 * the SDK's request prefix and image loader once. initSdk then uploads a JSON of device, app and
 * account details before starting the chat session, and getUnReadCount asks the server for the
 * unread count. Both public methods identify the user the same way: the account username when the
 * login type is "1", otherwise the nickname, together with the user id.
 */
package com.velvivan.signature.fast.qmoor;

import android.os.Build;

import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.loginAndVip.model.User;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class QmoorHelper {

    private final String accessId;
    private KfStartHelper mHelper;

    public static QmoorHelper getInstance(){
        return QmoorHelper.Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder only on the first getInstance call, so the SDK is configured
     * once, lazily, and class initialization keeps construction to a single thread.
     */
    private static class Holder{
        private static final QmoorHelper INSTANCE = new QmoorHelper();
    }

    private QmoorHelper(){
        accessId = "YOUR_QIMO_ACCESS_ID";
        initKfHelper();
    }

    /**
     * Sets process-wide SDK state (request prefix, image loader) that later chat calls depend on,
     * so it runs inside the constructor before any public method can be reached.
     */
    private void initKfHelper() {
        mHelper = KfStartHelper.getInstance();
        //设置腾讯云请求前缀
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        //设置图片加载器
        mHelper.setImageLoader(new GlideImageLoader());
    }

    /**初始化SDK，并上传用户自定义信息*/
    public void initSdk(){
        User curUser = UserManager.getInstance().getCurUser();
        // Runs before initSdkChat, so the custom fields are handed to the SDK before the chat
        // session is opened.
        setOtherParams(curUser);
        // For example, login type "1" sends the username, while "2" or any other code sends the
        // nickname.
        String userName = "1".equals(curUser.getLoginType()) ? curUser.getUsername() : curUser.getNickName();
        mHelper.initSdkChat(accessId, userName, curUser.getId());
    }

    /*获取未读信息，传的参数没有进行非空判断*/
    public void getUnReadCount(IMChatManager.HttpUnReadListen listen){
        // Without a logged-in user the method returns at once and the listener is never called.
        if(!UserManager.getInstance().isLogin()){
            return;
        }

        User curUser = UserManager.getInstance().getCurUser();
        String userName = "1".equals(curUser.getLoginType()) ? curUser.getUsername() : curUser.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService(accessId,
                userName, curUser.getId(), listen);
    }

    /*传给七陌的自定义信息*/
    private void setOtherParams(User curUser) {
        try {
            JSONObject json = new JSONObject();
            json.put("包名", "com.velvivan.signature.fast");
            json.put("App版本", "v2.2.2");
            json.put("App名称", App.getContext().getString(R.string.app_name));
            json.put("公司", App.getContext().getString(R.string.companyname));
            json.put("渠道", App.getContext().getString(R.string.channel));
            json.put("手机型号", Build.MODEL);
            json.put("手机类型", Build.BRAND);
            json.put("手机系统版本", Build.VERSION.RELEASE);
            json.put("AndroidSDK", Build.VERSION.SDK_INT);
            json.put("用户ID", curUser.getId());
            json.put("用户名", curUser.getUsername());
            json.put("用户昵称", curUser.getNickName());
            // Stored as a readable yes/no label rather than a boolean, like the other
            // display-oriented fields.
            boolean vip = UserManager.getInstance().isVip();
            json.put("会员用户", vip ? "是" : "不是");
            json.put("用户登录方式", getLoginType(curUser.getLoginType()));

            IMChatManager.getInstance().setUserOtherParams("", json, false, null);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the login-type code to a display label, e.g. "4" gives "华为账号登录"; any code other than
     * "1" to "6" falls through to "未知".
     */
    private String getLoginType(String loginType){
        switch (loginType){
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
        }
        return "未知";
    }

}
