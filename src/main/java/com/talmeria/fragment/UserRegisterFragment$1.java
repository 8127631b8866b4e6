package com.talmeria.fragment;

import android.view.View;

class UserRegisterFragment$1 implements android.view.View.OnClickListener {

    final UserRegisterFragment fragment;

    /**
     * Hides the keyboard before dismissing, while the focused view is still attached.
     */
    public void onClick(View view)
    {
        fragment.hideInputMethod();
        fragment.dismiss();
    }

    UserRegisterFragment$1(UserRegisterFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
}
