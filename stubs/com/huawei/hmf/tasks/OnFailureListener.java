package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task listener: see Task. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
