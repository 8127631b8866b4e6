/*
 * The base class fixes the order in which pages build their view: inflate through getRootView,
 * find views, set up the header, load data, then attach listeners. The accessors for the host T
 * and for an HTTP client are left to each page.
 */
package com.synoro.libary.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment of the app's pages, hosted by a T. onCreateView keeps the inflater, asks
 * getRootView for the view, then runs initView, initHeadView, initData and initListener on it (the
 * listeners reach what initData makes, such as a list's adapter).
 * Pages that build their view in their own onCreateView leave these hooks empty.
 */
public abstract class BaseFragment<T> extends Fragment {

    /** The host activity, from onAttach. */
    public Context context;
    /** The inflater of onCreateView, set before getRootView runs. */
    protected LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is null before onAttach, so hooks that use it must run after attach, as the
        // onCreateView hooks do.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = getRootView(inflater, container);
        initView(root);
        initHeadView(root);
        // initData runs before initListener here; BaseDialogFragment calls them the other way
        // round.
        initData();
        initListener();
        return root;
    }

    public abstract String getPageName();

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView(View view);

    protected abstract void initHeadView(View view);

    public abstract void initListener();

    public abstract void initData();

    public abstract T getMainActivity();

    public abstract com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient();
}
