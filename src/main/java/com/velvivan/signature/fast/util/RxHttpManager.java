/*
 * Sets up the app-wide RxHttp networking stack. init must run once, before any RxHttp request, and
 * it installs a cookie-persisting OkHttp client with 10-second timeouts, enables debug logging and
 * configures a disk cache. simpleClient is a separate default client with none of these settings.
 */
package com.velvivan.signature.fast.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {
	//OkHttpClient 普通的请求
	public static OkHttpClient simpleClient = new OkHttpClient.Builder().build();

	public static void init(Application application) {
		File cookieDir = new File(application.getExternalCacheDir(), "RxHttpCookie");
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.cookieJar(new CookieStore(cookieDir)) //cookie持久化
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
		RxHttp.init(okHttpClient);
		//是否开启调试模式，调试模式的话，内部会自动打印日志
		RxHttp.setDebug(true, true);
		//配置RxHttp缓存，此为非必须配置项
		RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		//配置RxHttp不需要参与缓存的key
		RxHttpPlugins.setExcludeCacheKeys("time");
	}

}
