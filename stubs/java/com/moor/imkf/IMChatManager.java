// Stand-in for the 7moor customer-service SDK (not served): no chat service here, so there are never unread messages and user details go nowhere.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }

    public interface SetParamsListener {
        void onResult(boolean success);
    }

    private static IMChatManager instance;

    public static synchronized IMChatManager getInstance() {
        if (instance == null) {
            instance = new IMChatManager();
        }
        return instance;
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        listen.getUnRead(0);
    }

    public void setUserOtherParams(String other, JSONObject json, boolean isUpdate, SetParamsListener listener) {
        if (listener != null) {
            listener.onResult(false);
        }
    }
}
