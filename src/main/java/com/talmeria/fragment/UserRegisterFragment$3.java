package com.talmeria.fragment;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.MainActivity;
import com.talmeria.manager.PrefManager;
import com.talmeria.model.UserBean;
import com.talmeria.task.RegisterTask;
import com.talmeria.util.PwdSecureUtil;

/**
 * Registration task whose result handler updates the fragment and its host activity.
 */
class UserRegisterFragment$3 extends RegisterTask
{

    final UserRegisterFragment fragment;
    final String pwd;

    protected void onPostExecute(UserBean userbean)
    {
        super.onPostExecute(userbean);
        // Stops if the fragment is detached or no listener was set. The success path needs both.
        if (fragment.getMainActivity() == null || fragment.mRegsterListener == null)
            return;
        if (userbean != null)
        {
            // Only 20000 counts as success. Three other codes each show a toast, and any other
            // code shows nothing.
            if (userbean.code == 20000)
            {
                fragment.dismiss();
                if (fragment.getMainActivity() instanceof MainActivity)
                    ((MainActivity)fragment.getMainActivity()).showUserCenter(userbean, null);
                else
                    fragment.getMainActivity().getmApplication().setUser(userbean);
                // The password is stored through PwdSecureUtil.Encryption, not as typed.
                PrefManager.getInstance().setStringToPrefs(fragment.context, "password", PwdSecureUtil.Encryption(pwd));
                Toast.makeText(fragment.context, "\u6CE8\u518C\u6210\u529F", 0).show();
                fragment.mRegsterListener.registerOk();
            } else
            if (userbean.code == 40309)
                Toast.makeText(fragment.context, "\u8D26\u53F7\u5DF2\u5B58\u5728\uFF0C\u8BF7\u91CD\u65B0\u6CE8\u518C", 0).show();
            else
            if (userbean.code == 40302)
                Toast.makeText(fragment.context, "\u6635\u79F0\u5DF2\u5B58\u5728\uFF0C\u8BF7\u91CD\u65B0\u6CE8\u518C", 0).show();
            else
            if (userbean.code == 40317)
                Toast.makeText(fragment.context, "T+\u8D26\u53F7\u672A\u5F00\u653E", 0).show();
        } else
        {
            // A null result shows a failure toast.
            Toast.makeText(fragment.context, "\u6CE8\u518C\u5931\u8D25", 0).show();
        }
    }

    UserRegisterFragment$3(UserRegisterFragment fragment, String iconPath, String username, String nickname, String password,
            AbstractActivity abstractactivity, ProgressDialog progressdialog, String pwd)
    {
        super(iconPath, username, nickname, password, abstractactivity, progressdialog);
        this.fragment = fragment;
        this.pwd = pwd;
    }
}
