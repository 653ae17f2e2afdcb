package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's task (hmf-tasks, served only with the HMS SDK): the result or error of
 * work that runs elsewhere; the listeners run on the main thread once it is done.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void finish(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable r : waiting) main.post(r);
        waiting.clear();
    }

    private synchronized void then(Runnable r) {
        if (complete) main.post(r);
        else waiting.add(r);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        then(() -> {
            if (exception == null) listener.onSuccess(result);
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        then(() -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
