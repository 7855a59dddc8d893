// Stand-in for the 7moor customer-service SDK (not served): the chat is not available here; starting it fails with a message.
package com.m7.imkfsdk;

public class KfStartHelper {

    private static KfStartHelper instance;
    private IImageLoader imageLoader;

    public static synchronized KfStartHelper getInstance() {
        if (instance == null) {
            instance = new KfStartHelper();
        }
        return instance;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        throw new IllegalStateException("在线客服暂不可用");
    }
}
