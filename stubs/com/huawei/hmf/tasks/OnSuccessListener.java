package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task listener: see Task. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
