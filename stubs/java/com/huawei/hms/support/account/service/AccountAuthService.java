// Stand-in for Huawei Account Kit (HMS, not served): HMS Core is not available here, so silent sign-in fails and no sign-in page exists.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {

    public Task<AuthAccount> silentSignIn() {
        return Task.forException(new IllegalStateException("HMS Core not available"));
    }

    /**
     * Empty, not HMS's sign-in intent.
     */
    public Intent getSignInIntent() {
        return new Intent();
    }
}
