/*
 * Gives AsyncTask subclasses a single call that starts the task with null parameters and returns
 * the task itself for chaining.
 */
package com.skt.aidev.task;

import android.os.AsyncTask;

public abstract class TaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public TaskBase<Params, Progress, Result> executeTask() {
        // Honeycomb부터는 AsyncTask도 Thread에서 순차처리 된다.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Runs on the shared thread pool, so tasks started this way can run in parallel.
            // doInBackground receives null parameters.
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Params[]) null);
        } else {
            execute((Params[]) null);
        }
        return this;
    }
}
