package com.talmeria.fragment;

import android.view.View;

class UserRegisterFragment$2 implements android.view.View.OnClickListener {

    final UserRegisterFragment fragment;

    /**
     * Every tap validates again and may start a new request.
     */
    public void onClick(View view)
    {
        fragment.regitster();
    }

    UserRegisterFragment$2(UserRegisterFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
