/*
 * Both the normal end and cancellation lead to finish, so subclasses handle completion in one
 * place.
 */
package com.synoro.libary.g;

import android.os.AsyncTask;

/**
 * AsyncTask base: finish(result) runs on the main thread when the task ends, with null when it was
 * cancelled.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPostExecute(Result result) {
        finish(result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never gets onPostExecute, so finish here receives null rather than a
        // result.
        finish(null);
    }

    protected void finish(Result result) {
    }
}
