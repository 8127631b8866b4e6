package com.talmeria.fragment;

import android.view.View;

class UserWorksFragment$1 implements android.view.View.OnClickListener {

    final UserWorksFragment fragment;

    /**
     * Back removes this page through the host activity.
     */
    public void onClick(View view)
    {
        fragment.getMainActivity().removeFragment();
    }

    UserWorksFragment$1(UserWorksFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
