/*
 * The base class only wires the fragment lifecycle to abstract hooks and declares accessors for
 * the host and an HTTP client. Here initListener runs before initData, unlike BaseFragment, so
 * listeners must not rely on anything initData creates.
 */
package com.synoro.libary.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base dialog fragment of the app's pages, hosted by a T, with the hooks of BaseFragment:
 * onCreateView keeps the inflater, asks getRootView for the view, then runs initView, initHeadView,
 * initListener and initData on it.
 */
public abstract class BaseDialogFragment<T> extends DialogFragment {

    /** The host activity, from onAttach. */
    public Context context;
    /** The inflater of onCreateView, set before getRootView runs. */
    protected LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context stays null until the fragment is attached.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = getRootView(inflater, container);
        initView(root);
        initHeadView(root);
        // Listeners are set before initData runs, so any view or adapter that initData makes does
        // not exist yet.
        initListener();
        initData();
        return root;
    }

    public abstract String getPageName();

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView(View view);

    protected abstract void initHeadView(View view);

    public abstract void initListener();

    public abstract void initData();

    /**
     * Subclasses return their host activity as the type T.
     */
    public abstract T getMainActivity();

    public abstract com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient();
}
