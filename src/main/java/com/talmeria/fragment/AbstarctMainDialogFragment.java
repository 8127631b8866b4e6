/*
 * Common base for dialog fragments hosted by an AbstractActivity. On resume and on pause it passes
 * the class's simple name and the activity to f, and it borrows the host's HTTP client.
 * getMainActivity casts getActivity, so any other host activity throws ClassCastException.
 */
package com.talmeria.fragment;

import com.synoro.libary.activity.AbstractFragmentActivity;
import com.talmeria.activity.AbstractActivity;
import com.umeng.a.f;

public abstract class AbstarctMainDialogFragment extends com.synoro.libary.c.BaseDialogFragment<AbstractFragmentActivity>
{
    @Override
    public void onResume() {
        super.onResume();
        f.a(getClass().getSimpleName());
        f.b(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The calls swap a and b relative to onResume, so every resume has a matching pause call.
        f.b(getClass().getSimpleName());
        f.a(getActivity());
    }

    public boolean canBack() {
        return true;
    }
    
    @Override
    public com.synoro.libary.d.BaseAsyncHttpClient getAsyncHttpClient() {
        // No client is created here; requests share the host activity's client.
        return getMainActivity().getClient();
    }
    
    @Override
    public AbstractActivity getMainActivity() 
    {
        return (AbstractActivity)getActivity();
    }
}
