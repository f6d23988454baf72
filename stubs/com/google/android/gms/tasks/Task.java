// Stand-in for Google Play services tasks: an operation that completes once, on the main thread;
// listeners added after completion are called at once.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    /** Completes the task on the main thread: successful when exception is null. */
    public void complete(final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Task.this.exception = exception;
                complete = true;
                for (OnCompleteListener<T> l : listeners) {
                    l.onComplete(Task.this);
                }
            }
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
