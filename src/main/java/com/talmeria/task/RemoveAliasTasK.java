/*
 * Removes a push alias of type "SINA_WEIBO" from the given push agent on a worker thread and
 * returns whether it succeeded; any exception becomes false.
 */
package com.talmeria.task;

import com.synoro.libary.g.BaseAsyncTask;
import com.umeng.message.PushAgent;

public class RemoveAliasTasK extends BaseAsyncTask<Void, Void, Boolean> {
	
	String alias;
	PushAgent mPushAgent;
	
	public RemoveAliasTasK(String alias, PushAgent pushAgent) {
		this.alias = alias;
		this.mPushAgent = pushAgent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return mPushAgent.removeAlias(alias, "SINA_WEIBO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Empty and does not call super, so the base class's post-execute handling is skipped for this
	 * task.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
	}

	
}
