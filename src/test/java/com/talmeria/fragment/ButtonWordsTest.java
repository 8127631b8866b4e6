/*
 * Drives the app's real screens and checks that every button whose art is a placeholder carries a
 * visible word matching its content description. The word must sit exactly over the button, or
 * take no space when the button is gone. One test walks the screens in order: lyrics, home, album
 * page, search dialog, login page, login dialog and another user's page. At each stop it writes a
 * screenshot under target/screens and then calls word for each button, so every step depends on
 * the screen the previous step opened.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.BrowseSupport.row;
import static com.talmeria.fragment.BrowseSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.MediaTestSupport;
import com.talmeria.Screenshots;
import com.talmeria.activity.MainActivity;
import com.telvivio.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The buttons whose art is a placeholder show their word, on each screen that has them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonWordsTest {
    /**
     * Each test runs against the support server this rule provides; the home and album screens
     * wait on its answers.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** The word over a button: its content description, on one line over it, and no bigger than a gone button. */
    private static void word(View screen, int id) {
        // The word is looked for only among the button's direct siblings, so it must be a child of
        // the same parent as the button.
        View button = screen.findViewById(id);
        ViewGroup parent = (ViewGroup) button.getParent();
        // A button with no content description throws here, because its null description is turned
        // into a string.
        String name = button.getContentDescription().toString();
        // The first sibling TextView whose text equals the description is the word; any later
        // match is never checked.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                TextView word = (TextView) child;
                assertEquals(name, View.VISIBLE, word.getVisibility());
                // A visible button needs the word on exactly its bounds, so a tap on the word
                // lands where the button is.
                if (button.getVisibility() == View.VISIBLE) {
                    // All four edges are joined into one string so a failure shows every edge at
                    // once; for example a button at 0,0,96,96 needs a word at 0,0,96,96.
                    assertEquals(name, button.getLeft() + "," + button.getTop() + "," + button.getRight() + "," + button.getBottom(),
                            word.getLeft() + "," + word.getTop() + "," + word.getRight() + "," + word.getBottom());
                    RingOnlineFragmentTest.oneLine(word);
                } else {
                    // A hidden or gone button passes only if the word has zero area: either its
                    // width or its height must be 0.
                    assertEquals(name, 0, word.getWidth() * word.getHeight());
                }
                return;
            }
        }
        // Reached only when no sibling shows the description, so a missing word fails with the
        // button's name in the message.
        fail("no word " + name + " over the button");
    }

    /**
     * The name becomes part of the file name, so "home" is written to
     * target/screens/words-home.png.
     */
    private static void screenshot(MainActivity main, String name) throws Exception {
        Screenshots.write(main, new File("target/screens/words-" + name + ".png"));
    }

    /** A dialog fragment's screen: its screenshot, the word over its button, then it closes. */
    private static void dialog(MainActivity main, String tag, String name, int id) throws Exception {
        // The tag must already be in the fragment manager, otherwise the cast result is null and
        // this throws; callers wait for it first.
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The dialog's own window is captured, because a dialog is drawn outside the activity's
        // window.
        Screenshots.write(dialog.getWindow(), new File("target/screens/words-" + name + ".png"));
        word(dialog.getWindow().getDecorView(), id);
        // Dismissing the dialog returns control to the activity, so the next click in the test
        // reaches the activity's views.
        dialog.dismiss();
    }

    @Test
    public void eachPlaceholderButtonShowsWhatItDoes() throws Exception {
        // Called before the activity is built, so the media setup is in place when the activity
        // starts.
        MediaTestSupport.install();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the lyrics screen for this title; its close button and three image buttons are the
        // first placeholders checked.
        LrcFragmentTest.showLyrics(main, "春天的风");
        screenshot(main, "lyrics");
        // The decor view is searched because the lyrics screen's buttons live in the activity's
        // window.
        for (int id : new int[] {R.id.imageView1, R.id.imageButton1, R.id.imageButton2, R.id.imageButton3}) {
            word(main.getWindow().getDecorView(), id);
        }
        // a tap on the word reaches the button under it
        View close = main.findViewById(R.id.imageView1);
        // The touch is aimed at the centre of the close button in window coordinates, which is
        // also the centre of the word laid over it.
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The down and up events share one timestamp, so they count as a tap rather than a long
        // press.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching through the decor view lets whichever view is on top take the touch; the
            // lyrics view vanishing proves the click reached the button under the word.
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0));
        }
        // The close may be posted, so pending work is run before checking that the lyrics view is
        // gone.
        BrowseSupport.idle();
        assertNull(main.findViewById(R.id.lrcView));

        final RecommendMainFragment home = shown(main, R.id.main_content);
        // The count must exceed the header count, which means at least one album row follows the
        // headers.
        waitUntil("the albums", () -> home.mListView.getAdapter().getCount() > home.mListView.getHeaderViewsCount());
        // The first row after the headers is the first album; its praise count view is the
        // placeholder checked below.
        View album = row(home.mListView, home.mListView.getHeaderViewsCount());
        screenshot(main, "home");
        word(main.getWindow().getDecorView(), R.id.imgLeftMenu);
        word(main.getWindow().getDecorView(), R.id.imgRightMenu);
        word(album, R.id.zhan_num);

        // the album page (the share button is hidden by the page), its header and ring rows
        album.performClick();
        // Clicking the album opens the detail page in main_root, and the test waits there until
        // its tracks arrive.
        final RecommendDetailFragment detail = shown(main, R.id.main_root);
        waitUntil("the tracks", () -> detail.mRingBeans.size() > 0);
        screenshot(main, "album");
        // share_iv is hidden on this page, so word takes the zero-area branch for it, while the
        // other three must cover their buttons.
        for (int id : new int[] {R.id.back_iv1, R.id.share_iv, R.id.like_iv, R.id.videoplay}) {
            word(detail.getView(), id);
        }
        // The praise button is checked on the first ring row, the one just after the list's
        // headers.
        word(row(detail.mListView, detail.mListView.getHeaderViewsCount()), R.id.tpraise);
        // Going back leaves the home screen showing, where the right menu button is clicked next.
        main.onBackPressed();

        main.findViewById(R.id.imgRightMenu).performClick();
        // The search input is a dialog fragment, so the test waits for its tag before dialog looks
        // it up.
        waitUntil("the search input", () -> main.getSupportFragmentManager().findFragmentByTag("SearchInputFragment") != null);
        dialog(main, "SearchInputFragment", "search", R.id.search_iv);

        main.findViewById(R.id.user_icon).performClick();
        // The login page is found in R.id.main, over the home screen, and both of its social
        // sign-in buttons need words.
        LoginFragment login = SocialTestSupport.shown(main, R.id.main, LoginFragment.class);
        screenshot(main, "login");
        word(login.getView(), R.id.sina_login);
        word(login.getView(), R.id.qq_login);

        // The login dialog is opened directly with a null argument, then found by its tag like the
        // search dialog.
        CustomLoginFragment.launch(main, null);
        waitUntil("the login dialog", () -> main.getSupportFragmentManager().findFragmentByTag("CustomLoginFragment") != null);
        dialog(main, "CustomLoginFragment", "login-dialog", R.id.back_iv);

        // Opens the user page for id u1; its follow button is the last placeholder checked.
        AnotherMainFragment.lancher(main, "u1");
        AnotherMainFragment theirs = SocialTestSupport.shown(main, R.id.main, AnotherMainFragment.class);
        screenshot(main, "another-user");
        word(theirs.getView(), R.id.imageview_attention);
    }
}
