/*
 * Pass one instance as a dialog's click listener, then read getWhich() later for the last index it
 * received.
 */
package com.talmeria.ui;

import android.content.DialogInterface;

/**
 * Remembers the item last chosen in a single-choice dialog list; 0 until one is chosen.
 */
public class ChoiceOnClickListener implements DialogInterface.OnClickListener {

    private int which = 0;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
