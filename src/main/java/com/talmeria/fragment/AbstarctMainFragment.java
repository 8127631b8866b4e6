/*
 * Base for main fragments hosted by an AbstractActivity. Like the dialog base, it reports resume
 * and pause to f and shares the host's HTTP client. It also supplies defaults for back handling
 * and key handling that subclasses may override.
 */
package com.talmeria.fragment;

import android.view.KeyEvent;

import com.synoro.libary.c.BaseFragment;
import com.talmeria.activity.AbstractActivity;
import com.umeng.a.f;

/**
 * @description 抽象类
 */
public abstract class AbstarctMainFragment extends BaseFragment<AbstractActivity> {

    @Override
    public void onResume() {
        super.onResume();
        f.a(getClass().getSimpleName());
        f.b(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        f.b(getClass().getSimpleName());
        f.a(getActivity());
    }

    public boolean canBack() {
        return true;
    }

    @Override
    public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
        return getMainActivity().getClient();
    }

    @Override
    public AbstractActivity getMainActivity() {
        // The cast fails with ClassCastException if the host is not an AbstractActivity.
        return (AbstractActivity) getActivity();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unconsumed unless a subclass overrides this.
        return false;
    }
}
