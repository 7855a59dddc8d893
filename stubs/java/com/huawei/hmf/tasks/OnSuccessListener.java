// Stand-in for Huawei Account Kit (HMS, not served): success callback of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
