/*
 * Checks that the PreferenceHelper classes in several packages, along with PrefManager, read and
 * write one shared preference store. A boolean, a token and a password are each written through
 * one class and read back through another. Writing a null token must clear it.
 */
package com.synoro.libary.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.talmeria.manager.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceHelperTest {

    @Test
    public void aKeyWrittenUnderOneNameIsReadUnderAnother() {
        Context context = RuntimeEnvironment.getApplication();
        // FileSaveDialog writes, RingLrcCropActivity reads
        com.synoro.libary.preference.PreferenceHelper.getInstance().putBoolean(context, "default_upload", false);
        // The default passed is true, so reading false proves the read saw the other class's
        // write.
        assertFalse(com.synoro.libary.pref.PreferenceHelper.getInstance().getBoolean(context, "default_upload", true));
        // LingCropApplication.setUser writes the token, LoginDialogFragment reads it; setUser(null) clears it
        PreferenceHelper.getInstance().put(context, "token", "tk");
        assertEquals("tk", com.synoro.libary.util.PreferenceHelper.getInstance().getString(context, "token", ""));
        // Null must remove the key, so the reader falls back to its own default "".
        PreferenceHelper.getInstance().put(context, "token", null);
        assertEquals("", com.synoro.libary.util.PreferenceHelper.getInstance().getString(context, "token", ""));
        // UserRegisterFragment stores the password through PrefManager
        PrefManager.getInstance().setStringToPrefs(context, "password", "p1");
        assertEquals("p1", com.synoro.libary.util.PreferenceHelper.getInstance().getString(context, "password", ""));
    }
}
