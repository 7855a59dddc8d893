// Stand-in for Huawei Account Kit (HMS, not served): entry point; every sign-in answers "not available".
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {

    public static final int STATUS_NOT_AVAILABLE = -1;

    /**
     * Ignores the intent and always fails; HMS reads the sign-in result from it.
     */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent intent) {
        return Task.forException(new ApiException(STATUS_NOT_AVAILABLE, "HMS Core not available"));
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }
}
