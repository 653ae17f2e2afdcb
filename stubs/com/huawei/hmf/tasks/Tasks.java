package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Stand-in for Huawei's task factory: see Task. */
public class Tasks {
    public static <T> Task<T> callInBackground(Executor executor, Callable<T> callable) {
        Task<T> task = new Task<>();
        executor.execute(() -> {
            try {
                task.finish(callable.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    public static <T> Task<T> fromResult(T result) {
        Task<T> task = new Task<>();
        task.finish(result, null);
        return task;
    }

    public static <T> Task<T> fromException(Exception e) {
        Task<T> task = new Task<>();
        task.finish(null, e);
        return task;
    }
}
