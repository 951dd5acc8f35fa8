package com.tellenix.task.base;

import android.os.AsyncTask;

/**
 * The app's AsyncTask base.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
