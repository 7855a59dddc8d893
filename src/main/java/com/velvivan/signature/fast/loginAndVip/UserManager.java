/*
 * Lazily created singleton that holds the current user in memory. The constructor reads the stored
 * JSON once. After that, curUser answers every check, and saveUser and logOut change memory and
 * the stored copy together, with apply writing in the background. It needs App.getContext() to be
 * set, which App.onCreate does.
 */
package com.velvivan.signature.fast.loginAndVip;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.loginAndVip.model.User;

/**
 * Keeps the signed-in user; it is stored as JSON in SharedPreferences so it survives restarts.
 */
public class UserManager {

    private static final String SP_NAME = "sp_name_user";
    private static final String KEY_USER = "key_user";

    private static UserManager instance;

    private final Gson gson = new Gson();
    private User curUser;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {
        String json = getPreferences().getString(KEY_USER, null);
        if (json != null) {
            curUser = gson.fromJson(json, User.class);
        }
    }

    public boolean isLogin() {
        return curUser != null;
    }

    public boolean isVip() {
        // Any nonzero isVip counts as a member; a signed-out user is never a member.
        return curUser != null && curUser.isVip() != 0;
    }

    public User getCurUser() {
        return curUser;
    }

    public String getUserId() {
        // This returns an empty string rather than null when signed out, e.g. getVipPriceConfig
        // then sends an empty userId.
        return curUser == null ? "" : curUser.getId();
    }

    public void saveUser(User user) {
        curUser = user;
        getPreferences().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logOut() {
        curUser = null;
        getPreferences().edit().remove(KEY_USER).apply();
    }

    private SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
