package com.synoro.libary.task;

import com.synoro.libary.g.BaseAsyncTask;

/**
 * The task base g.BaseAsyncTask under its plain name.
 */
public abstract class BaseTask<Params, Progress, Result> extends BaseAsyncTask<Params, Progress, Result> {
}
