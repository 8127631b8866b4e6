/*
 * Runs the account flows of MainActivity under Robolectric against the test server that the rule
 * provides: registration, sign-in by name and password, by QQ and by Weibo, sign-in from a saved
 * token, and log-out. Each test clicks the real views and waits with waitUntil for the
 * asynchronous result. It then checks the application's user, the left menu header, toasts and,
 * through ask, the server's own record of the account. The private helpers open the login page
 * from the header and fill and submit the register form; header reads the nickname the menu shows.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.SocialTestSupport.ask;
import static com.talmeria.fragment.SocialTestSupport.fetch;
import static com.talmeria.fragment.SocialTestSupport.rows;
import static com.talmeria.fragment.SocialTestSupport.shown;
import static com.talmeria.fragment.SocialTestSupport.startSignedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.synoro.libary.helper.PreferenceHelper;
import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.UserBean;
import com.talmeria.task.RegisterTask;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in (name and password, QQ, Weibo), auto-login at the next start, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit applies this rule around each test method, so every test runs against the server it
     * provides.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.nickname_text)).getText().toString();
    }

    /** The left menu's login entry: the header's avatar while nobody is signed in. */
    private static LoginFragment openLogin(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.user_icon).performClick();
        return shown(main, R.id.main, LoginFragment.class);
    }

    private static View registerForm(final MainActivity main, String username, String nickname, String pwd,
            String confirm) throws InterruptedException {
        // The register form is added asynchronously, so the helper waits for the fragment tagged
        // UserRegisterFragment before reading its view.
        waitUntil("the register form", () -> main.getSupportFragmentManager().findFragmentByTag("UserRegisterFragment") != null);
        View form = main.getSupportFragmentManager().findFragmentByTag("UserRegisterFragment").getView();
        ((TextView) form.findViewById(R.id.user_name_et)).setText(username);
        ((TextView) form.findViewById(R.id.user_nickname_et)).setText(nickname);
        ((TextView) form.findViewById(R.id.user_pwd_et)).setText(pwd);
        ((TextView) form.findViewById(R.id.user_confirm_pwd_et)).setText(confirm);
        form.findViewById(R.id.register_btn).performClick();
        // The form is returned so a caller can change some fields and click register again without
        // going back through the login page.
        return form;
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openLogin(main).getView().findViewById(R.id.registertext).performClick();
        registerForm(main, "newuser", "新朋友", "abcdef", "abcdef");

        // Registration completes asynchronously, and the user appearing on the application is the
        // signal that it has finished.
        waitUntil("the new user", () -> main.getmApplication().getUser_2() != null);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新朋友", header(main));
        // An empty R.id.main shows that the login and register pages were taken off the screen
        // after the success.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main));
        // the account exists on the server: its name and password sign in
        JSONObject login = ask("user/login", null, "username", "newuser", "password", com.sina.weibo.sdk.f.d.a("abcdef"));
        assertEquals(20000, login.getInt("code"));
        assertEquals("新朋友", login.getJSONObject("resp").getJSONObject("user").getString("nickname"));
    }

    @Test
    public void signInWithNameAndPasswordThenAgainAtTheNextStartThenLogOut() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] after = new boolean[1];
        // The cast picks the lancher overload that takes a ShareListener. Its callback sets
        // after[0], which is how the test knows the action after the sign-in ran.
        LoginDialogFragment.lancher(main, (LoginDialogFragment.ShareListener) () -> after[0] = true);
        waitUntil("the login dialog", () -> main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment").getView();
        ((TextView) dialog.findViewById(R.id.user_name_et)).setText("talmeria");
        ((TextView) dialog.findViewById(R.id.user_pwd_et)).setText("123456");
        dialog.findViewById(R.id.login_btn).performClick();
        waitUntil("the action after the sign-in", () -> after[0]);
        assertEquals("铃声小站", main.getmApplication().getUser_2().nickName);
        // The dialog removes itself once the sign-in succeeds.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment"));

        // the next start of the app (nobody signed in yet) signs in with the token saved
        String saved = PreferenceHelper.getInstance().getString(main, "token", "");
        main.getmApplication().setUser(null);
        PreferenceHelper.getInstance().putString(main, "token", saved);
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header is polled because the sign-in with the token is answered asynchronously.
        waitUntil("the header of the signed-in user", () -> "铃声小站".equals(header(again)));

        // settings: log out
        again.findViewById(R.id.setting_text).performClick();
        // Settings opens in R.id.main_root, not in R.id.main where the login page goes.
        SetFragment set = shown(again, R.id.main_root, SetFragment.class);
        assertEquals(View.VISIBLE, set.getView().findViewById(R.id.login_out).getVisibility());
        set.getView().findViewById(R.id.login_out).performClick();
        assertNull(again.getmApplication().getUser_2());
        assertEquals("未登录", header(again));
        // Log-out also empties the saved token, so a later start finds no token to sign in with.
        assertEquals("", PreferenceHelper.getInstance().getString(again, "token", ""));
        // signed out, 我的音乐 lists no one's works
        again.findViewById(R.id.lperson).performClick();
        final PersonalFragment personal = shown(again, R.id.main_root, PersonalFragment.class);
        final View tips = personal.getView().findViewById(R.id.tips_layout);
        // The tips layout becoming visible marks that the list finished loading with nothing in
        // it.
        waitUntil("the empty list", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals("未登录", ((TextView) personal.getView().findViewById(R.id.textView1)).getText().toString());
        // rows counts the rows of the inner list that the pull-to-refresh view wraps; zero means
        // no works are listed.
        assertEquals(0, rows(((PullToTopRefreshListView) personal.getView().findViewById(R.id.person_ringslist))
                .getRefreshableView()));
    }

    @Test
    public void signInWithQqThenWithWeibo() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The QQ button signs in with the identity that com.tencent.tauth.LocalIdentity provides,
        // so its openId must match the uid the server stored.
        openLogin(main).getView().findViewById(R.id.qq_login).performClick();
        waitUntil("the QQ user", () -> main.getmApplication().getUser_2() != null);
        UserBean qq = main.getmApplication().getUser_2();
        assertEquals("QQ用户", header(main));
        // ask queries the server directly, so type, uid and sex check what the sign-in registered
        // there, not what the app shows.
        JSONObject info = ask("user/info?id=" + qq.id, null).getJSONObject("resp").getJSONObject("user");
        assertEquals("qq", info.getString("type"));
        assertEquals(com.tencent.tauth.LocalIdentity.openId(), info.getString("uid"));
        assertEquals("male", info.getString("sex"));

        // Both the application user and loginOut are cleared, so the header again offers the login
        // entry that openLogin clicks for the second sign-in.
        main.getmApplication().setUser(null);
        main.loginOut();
        openLogin(main).getView().findViewById(R.id.sina_login).performClick();
        waitUntil("the Weibo user", () -> main.getmApplication().getUser_2() != null);
        // The Weibo nickname is 微博用户 followed by the uid from com.sina.weibo.sdk.LocalIdentity.
        assertEquals("微博用户" + com.sina.weibo.sdk.LocalIdentity.uid(), header(main));
        assertEquals("sina", ask("user/info?id=" + main.getmApplication().getUser_2().id, null)
                .getJSONObject("resp").getJSONObject("user").getString("type"));
    }

    // ---- the rules of registration and sign-in

    @Test
    public void registrationRefusesAnEmptyFieldATakenNameAndATakenNickname() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserRegisterFragment.lancher(main, () -> { });
        // An empty nickname is refused before any request is made, which is why this toast is
        // asserted at once, without waiting.
        View form = registerForm(main, "someone", "", "abcdef", "abcdef");
        assertEquals("注册信息不完善，请完善后注册！", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.user_name_et)).setText("talmeria");
        ((TextView) form.findViewById(R.id.user_nickname_et)).setText("新朋友");
        // talmeria is an existing account (the sign-in tests use it), so the name is refused. That
        // refusal arrives asynchronously, hence the wait.
        form.findViewById(R.id.register_btn).performClick();
        waitUntil("the refusal", () -> "账号已存在，请重新注册".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) form.findViewById(R.id.user_name_et)).setText("someone");
        ((TextView) form.findViewById(R.id.user_nickname_et)).setText("木鱼");
        // The name is now free, but 木鱼 is the nickname of the existing account muyu, so this time
        // the nickname is refused.
        form.findViewById(R.id.register_btn).performClick();
        waitUntil("the refusal", () -> "昵称已存在，请重新注册".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal signed anyone in, and code 20003 for a login as someone shows the server
        // never created that account.
        assertNull(main.getmApplication().getUser_2());
        assertEquals(20003, ask("user/login", null, "username", "someone", "password",
                com.sina.weibo.sdk.f.d.a("abcdef")).getInt("code"));
    }

    @Test
    public void registerTaskSendsTheAvatarWithTheAccount() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 40 by 40 green bitmap, saved as a JPEG at quality 90 in the cache directory, is the
        // avatar file handed to RegisterTask.
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GREEN);
        File avatar = new File(main.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final UserBean[] done = new UserBean[1];
        // The anonymous subclass keeps the task's own onPostExecute and then records the user,
        // which the wait below polls for.
        new RegisterTask(avatar.getPath(), "withface", "有头像", "abcdef", main, new ProgressDialog(main)) {
            @Override
            protected void onPostExecute(UserBean user) {
                super.onPostExecute(user);
                done[0] = user;
            }
        }.execute();
        waitUntil("the registration", () -> done[0] != null);
        assertEquals(20000, done[0].code);
        // fetch downloads what the server stores at headUrl; equal bytes show the avatar file was
        // sent and kept unchanged.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), fetch(done[0].headUrl, null));
    }

    @Test
    public void aWrongPasswordIsRefusedTheRightOneSignsIn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] finished = new boolean[1];
        // The callback only sets finished, so a refused sign-in must leave it false.
        CustomLoginFragment.launch(main, () -> finished[0] = true);
        waitUntil("the login dialog", () -> main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment").getView();
        ((TextView) dialog.findViewById(R.id.user_name_et)).setText("muyu");
        ((TextView) dialog.findViewById(R.id.user_pwd_et)).setText("123456");
        dialog.findViewById(R.id.login_btn).performClick();
        // muyu's password is 654321, so 123456 is refused with this toast and the dialog stays
        // open for another try.
        waitUntil("the refusal", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(finished[0]);
        assertNull(main.getmApplication().getUser_2());

        ((TextView) dialog.findViewById(R.id.user_pwd_et)).setText("654321");
        dialog.findViewById(R.id.login_btn).performClick();
        waitUntil("the sign-in", () -> finished[0]);
        assertEquals("木鱼", main.getmApplication().getUser_2().nickName);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment") == null);
    }

    /** The login dialog made again with its screen (its listener gone) still keeps the user it signs in. */
    @Test
    public void theLoginDialogMadeAgainKeepsTheUser() throws Exception {
        // The controller is kept so that recreate can tear down and rebuild the activity. The
        // fragment manager restores the dialog, but without the lambda that was given to launch.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        CustomLoginFragment.launch(screen.get(), () -> { });
        screen.recreate();
        final MainActivity main = screen.get();
        waitUntil("the login dialog again", () -> main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment").getView();
        ((TextView) dialog.findViewById(R.id.user_name_et)).setText("muyu");
        ((TextView) dialog.findViewById(R.id.user_pwd_et)).setText("654321");
        dialog.findViewById(R.id.login_btn).performClick();
        waitUntil("the dialog closed", () -> main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment") == null);
        // The ternary turns a missing user into a failed comparison with null rather than a
        // NullPointerException.
        assertEquals("木鱼", main.getmApplication().getUser_2() == null ? null : main.getmApplication().getUser_2().nickName);
    }

    /** A login page or dialog shown again while someone is signed in says who. */
    @Test
    public void theLoginPagesShownAgainWhileSignedInSayWho() throws Exception {
        // startSignedIn starts MainActivity already signed in as talmeria, whose nickname is 铃声小站.
        final MainActivity main = startSignedIn("talmeria", "123456");
        FragmentManager fm = main.getSupportFragmentManager();
        main.addFragmentAddStack(new LoginFragment(), R.id.main);
        LoginFragment page = shown(main, R.id.main, LoginFragment.class);
        // The Runnable cast picks the lancher overload other than the ShareListener one used
        // earlier.
        LoginDialogFragment.lancher(main, (Runnable) () -> { });
        waitUntil("the login dialog", () -> fm.findFragmentByTag("LoginDialogFragment") != null);
        Fragment dialog = fm.findFragmentByTag("LoginDialogFragment");
        // Each page is hidden and shown again, with executePendingTransactions running each commit
        // at once. The title is therefore read only after a show that happened while a user is
        // signed in.
        for (Fragment login : new Fragment[] { page, dialog }) {
            fm.beginTransaction().hide(login).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().show(login).commit();
            fm.executePendingTransactions();
            // replaceAll collapses runs of spaces, so only the words matter, the nickname followed
            // by 登录成功, not the spacing between them.
            assertEquals("铃声小站 登录成功", ((TextView) login.getView().findViewById(R.id.login_title_text1)).getText()
                    .toString().replaceAll(" +", " "));
        }
    }
}
