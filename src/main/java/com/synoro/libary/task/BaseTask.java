package com.synoro.libary.task;

import com.synoro.libary.g.b;

/**
 * The task base g.b under its plain name.
 */
public abstract class BaseTask<Params, Progress, Result> extends b<Params, Progress, Result> {
}
