// Stand-in for Play Core's com.google.android.play.core.tasks.Task: an already finished task.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-ins of Play Core answer at once and never fail, so every task has succeeded when
 * handed out. Listeners are called on the main thread, as Play Core calls them.
 */
public final class Task<ResultT> {
    private final ResultT result;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Task(ResultT result) {
        this.result = result;
    }

    /** A task that succeeded with this result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        main.post(() -> listener.onSuccess(result));
        return this;
    }
}
