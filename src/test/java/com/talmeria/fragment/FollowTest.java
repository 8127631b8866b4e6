/*
 * Tests following between users: unfollowing from the signed-in user's follows list, following
 * again from the other user's page, and opening whom they follow. It also covers the follower
 * list, a refused follow of yourself, a follow tapped while signed out and a first page of follows
 * that failed to load. Follow state is checked three ways: by the resource the button's drawable
 * was made from, by the support server's following list, and by attentionCount on the
 * application's user object.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.SocialTestSupport.ask;
import static com.talmeria.fragment.SocialTestSupport.row;
import static com.talmeria.fragment.SocialTestSupport.rows;
import static com.talmeria.fragment.SocialTestSupport.shown;
import static com.talmeria.fragment.SocialTestSupport.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.telvivio.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's page, follow and unfollow, my follows and my followers. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /**
     * All follow requests and lists go to the support server this rule keeps running.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** A view of a colour the pages' tabs can take, as onColorClicked gets it. */
    static View swatch(Context context, String color) {
        // Pages take the colour string from the view's tag, so a bare view with that tag is enough
        // to stand in for a tapped colour.
        View v = new View(context);
        v.setTag(color);
        return v;
    }

    static int icon(View image) {
        // Gives the resource id the drawable was made from, according to Robolectric's shadow;
        // this is meaningful only for drawables set from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Whom the server has u1 (talmeria) follow. */
    static String followedByMe() throws Exception {
        // Only the first followed user is read, so this answers one id or "" and would hide any
        // further follows.
        JSONArray users = ask("attention/following?userId=u1", null).getJSONObject("resp").getJSONArray("users");
        return users.length() == 0 ? "" : users.getJSONObject(0).getString("id");
    }

    @Test
    public void unfollowInMyListFollowAgainOnTheirPageSeeMyFollowers() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        // The follows entry opens the signed-in user's follows list in main_root, with a title
        // counting one follow.
        main.findViewById(R.id.attention_layout).performClick();
        AttentionUsersFragment follows = shown(main, R.id.main_root, AttentionUsersFragment.class);
        assertEquals("已关注 1 人", ((TextView) follows.getView().findViewById(R.id.title_text1)).getText().toString());
        final ListView list = (ListView) follows.getView().findViewById(R.id.fd_favlist);
        waitUntil("my follows", () -> rows(list) == 1);
        View muyu = row(list, 0);
        assertEquals("木鱼", ((TextView) muyu.findViewById(R.id.cm_name)).getText().toString());
        // A followed row shows the followed icon before the click.
        assertEquals(R.drawable.musiccrop_attention_been, icon(muyu.findViewById(R.id.follower)));

        muyu.findViewById(R.id.follower).performClick();
        final View button = muyu.findViewById(R.id.follower);
        // The icon changes only when the unfollow answer arrives, so the test waits for the icon
        // and then checks the server and the count.
        waitUntil("the unfollow", () -> icon(button) == R.drawable.musiccrop_attention_normal);
        assertEquals("", followedByMe());
        assertEquals(0, main.getmApplication().getUser_2().attentionCount);

        // their page, from the row's avatar
        muyu.findViewById(R.id.fuser_img).performClick();
        final AnotherMainFragment page = shown(main, R.id.main, AnotherMainFragment.class);
        final TextView name = (TextView) page.getView().findViewById(R.id.title_text1);
        // The page fills its title when the user loads, so the test waits for the name before
        // reading the counts.
        waitUntil("their page", () -> "木鱼".equals(name.getText().toString()));
        // Each count reads as the number, a newline, then its label.
        assertEquals("0\n听众", ((TextView) page.getView().findViewById(R.id.textView4)).getText().toString());
        assertEquals("4\n作品", ((TextView) page.getView().findViewById(R.id.textView2)).getText().toString());
        final View follow = page.getView().findViewById(R.id.imageview_attention);
        assertEquals(R.drawable.musiccrop_attention_normal, icon(follow));
        // A colour is chosen on the page before the follow is clicked.
        page.onColorClicked(swatch(main, "#FF3366"));
        follow.performClick();
        // The test waits on the application's count, then expects the icon and the server to agree
        // with it.
        waitUntil("the follow", () -> main.getmApplication().getUser_2().attentionCount == 1);
        assertEquals(R.drawable.musiccrop_attention_been, icon(follow));
        assertEquals("u2", followedByMe());
        // whom they follow opens over their page
        page.getView().findViewById(R.id.textView3).performClick();
        AttentionUsersFragment theirs = shown(main, R.id.main, AttentionUsersFragment.class);
        final ListView theirList = (ListView) theirs.getView().findViewById(R.id.fd_favlist);
        waitUntil("whom they follow", () -> rows(theirList) == 1);
        assertEquals("铃声小站", ((TextView) row(theirList, 0).findViewById(R.id.cm_name)).getText().toString());
        // Closing that list leaves their page in R.id.main, which is then closed with its own back
        // button.
        theirs.getView().findViewById(R.id.back_layout).performClick();

        // back, then my followers from the left menu
        shown(main, R.id.main, AnotherMainFragment.class).getView().findViewById(R.id.back_layout).performClick();
        // R.id.main must be empty before the left menu is used, so that the followers list is the
        // screen found next.
        waitUntil("their page closed", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) == null);
        main.findViewById(R.id.listener_layout).performClick();
        FollowerUsersFragment followers = shown(main, R.id.main_root, FollowerUsersFragment.class);
        final ListView fans = (ListView) followers.getView().findViewById(R.id.fd_favlist);
        // The only follower is the user unfollowed and followed again above.
        waitUntil("my followers", () -> rows(fans) == 1);
        assertEquals("木鱼", ((TextView) row(fans, 0).findViewById(R.id.cm_name)).getText().toString());
    }

    @Test
    public void followingYourselfIsRefusedAndFollowingSignedOutAsksToSignIn() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        // Opens the page of the signed-in user's own id.
        AnotherMainFragment.lancher(main, "u1");
        final AnotherMainFragment page = shown(main, R.id.main, AnotherMainFragment.class);
        final TextView name = (TextView) page.getView().findViewById(R.id.title_text1);
        waitUntil("my page", () -> "铃声小站".equals(name.getText().toString()));
        final View follow = page.getView().findViewById(R.id.imageview_attention);
        follow.performClick();
        // The icon turns to followed at once on the click, before any answer.
        assertEquals(R.drawable.musiccrop_attention_been, icon(follow));
        // The server refuses the follow and the icon goes back, while the count stays at its
        // starting value of one.
        waitUntil("the refusal", () -> icon(follow) == R.drawable.musiccrop_attention_normal);
        assertEquals(1, main.getmApplication().getUser_2().attentionCount);

        // With no signed-in user, a follow click opens the login screen and leaves the icon
        // unchanged.
        main.getmApplication().setUser(null);
        follow.performClick();
        // the login screen opens over the page
        shown(main, R.id.main, LoginFragment.class);
        assertEquals(R.drawable.musiccrop_attention_normal, icon(follow));
    }

    /** A page of my follows that could not be had is asked for again by the next load. */
    @Test
    public void aFailedPageOfMyFollowsLoadsNextTime() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        // The server is stopped before the list opens, so its first load fails.
        AppTestSupport.stopServer();
        main.findViewById(R.id.attention_layout).performClick();
        final AttentionUsersFragment follows = shown(main, R.id.main_root, AttentionUsersFragment.class);
        // page stays at 1 after the failure, so the failed page is not skipped.
        waitUntil("the failed first page", () -> follows.page == 1);
        AppTestSupport.startServer();
        // With the server back, a load-more click asks for that first page again and it shows the
        // one follow.
        follows.mListView.onLoadMore();
        waitUntil("my follows", () -> rows(follows.mListView) == 1);
        assertEquals("木鱼", ((TextView) row(follows.mListView, 0).findViewById(R.id.cm_name)).getText().toString());
    }
}
