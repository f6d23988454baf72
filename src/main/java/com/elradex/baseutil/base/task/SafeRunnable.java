package com.elradex.baseutil.base.task;

/**
 * A Runnable whose work may throw: the throwable goes to handleError, then handleFinally runs.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            doInBackground();
        } catch (Throwable t) {
            handleError(t);
        } finally {
            handleFinally();
        }
    }

    protected abstract void doInBackground() throws Throwable;

    protected abstract void handleError(Throwable e);

    protected abstract void handleFinally();
}
