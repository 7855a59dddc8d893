// Stand-in for the 7moor customer-service SDK (not served): choice of the service's request address (kept, never used for a request).
package com.moor.imkf.requesturl;

public class RequestUrl {

    public static final String TENCENT_REQUEST = "tencent";

    private static String requestBasic;

    public static void setRequestBasic(String basic) {
        requestBasic = basic;
    }
}
