package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.velvivan.signature.fast.backend.BackendStandIn;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.loginAndVip.model.ApiModel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The backend stand-in shared by the test classes, and a user logged in through it as the app would save one. */
final class TestBackend {
    /**
     * Null until start(); post() builds its URLs from it, so logIn before start fails.
     */
    private static String base;

    private TestBackend() {
    }

    /** Starts the stand-in once and points the app's settings (api.base.url, sms.url) at it. */
    static synchronized void start() throws IOException {
        // synchronized plus the null check keep one backend per JVM even though every test class
        // calls start().
        if (base == null) {
            base = BackendStandIn.start();
            System.setProperty("api.base.url", base);
            System.setProperty("sms.url", BackendStandIn.smsUrl(base));
        }
    }

    /** Registers NAME, makes it VIP if asked (the test's own call), logs it in and saves it as the app's user. */
    static void logIn(String name, boolean vip) throws Exception {
        // The reply body is ignored; only an HTTP error status stops here, because getInputStream
        // throws for those.
        post("api/doRegister", "username=" + name + "&pwd=pw123456&nickName=" + name);
        // Set between registering and logging in, so the login reply already carries the VIP flag
        // checked below.
        if (vip) BackendStandIn.setVip(name);
        ApiModel login = new Gson().fromJson(post("api/dologin", "username=" + name + "&pwd=pw123456"), ApiModel.class);
        assertEquals(200, login.getCode());
        assertEquals(vip ? 1 : 0, login.getObj().isVip());
        UserManager.getInstance().saveUser(login.getObj());
    }

    private static String post(String path, String form) throws Exception {
        // The path is appended as is, so base has to end with the separator.
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Form values are sent unencoded, so names must not contain &, = or spaces.
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
