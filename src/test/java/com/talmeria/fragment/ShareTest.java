/*
 * Shares a signed-in user's ring from the personal page to each target of the share pop-up and
 * checks what each target sent. share opens the pop-up from the first row and picks a target by
 * grid position, and link takes the last line of the latest log message under a target's tag. That
 * line is the shared link, which the test fetches from the server and compares across QQ, Qzone,
 * Weibo and both WeChat sends.
 */
package com.talmeria.fragment;

import static com.talmeria.AppTestSupport.waitUntil;
import static com.talmeria.fragment.SocialTestSupport.fetch;
import static com.talmeria.fragment.SocialTestSupport.row;
import static com.talmeria.fragment.SocialTestSupport.rows;
import static com.talmeria.fragment.SocialTestSupport.shown;
import static com.talmeria.fragment.SocialTestSupport.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.telvivio.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a ring from its row (AbstractActivity.showSharePop) to QQ, Qzone, Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** The row's share action, then the target at position of the share pop-up. */
    private static void share(MainActivity main, ListView list, int position) {
        // Always shares row 0; position picks the target in the pop-up's grid, not the row.
        row(list, 0).findViewById(R.id.textView4).performClick();
        assertTrue(main.sharePopupWindow.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_bg).getVisibility());
        GridView targets = (GridView) main.sharePopupWindow.getContentView().findViewById(R.id.share_gridview);
        // Five targets: the test uses 2 for QQ, 4 for Qzone, 0 for Weibo, and 1 and 3 for the
        // WeChat timeline and session.
        assertEquals(5, targets.getCount());
        targets.performItemClick(null, position, position);
        // Picking a target dismisses the pop-up's dimmed background.
        assertEquals(View.GONE, main.findViewById(R.id.share_bg).getVisibility());
    }

    /** The last line of what the share to tag sent. */
    private static String link(String tag) {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(tag);
        // The link is taken as the last line of the newest message logged for the tag; an empty
        // log for that tag fails here.
        String[] lines = sent.get(sent.size() - 1).msg.split("\n");
        return lines[lines.length - 1];
    }

    @Test
    public void shareMyRingToQqQzoneWeiboAndWeChat() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.lperson).performClick();
        PersonalFragment personal = shown(main, R.id.main_root, PersonalFragment.class);
        final ListView works = ((PullToTopRefreshListView) personal.getView().findViewById(R.id.person_ringslist)).getRefreshableView();
        // The personal list loads asynchronously and must show two works before sharing.
        waitUntil("my works", () -> rows(works) == 2);

        share(main, works, 2);
        waitUntil("the share to QQ", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Fetching the shared link proves it leads to a page naming the ring.
        String page = new String(fetch(link("QQShare"), null), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("远方的信-结尾"));

        // Reset so the Qzone wait cannot match the toast left by the QQ share.
        ShadowToast.reset();
        share(main, works, 4);
        waitUntil("the share to Qzone", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(link("QQShare"), link("QzoneShare"));

        share(main, works, 0);
        waitUntil("the post to Weibo", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The Weibo status text ends with the same link that was shared to QQ.
        assertTrue(ShadowLog.getLogsForTag("WeiboStatuses").get(0).msg.endsWith(link("QQShare")));

        share(main, works, 1);
        share(main, works, 3);
        List<ShadowLog.LogItem> wechat = ShadowLog.getLogsForTag("WXAPI");
        // Two WeChat sends, first to the timeline then to the session, both carrying the same
        // link.
        assertEquals(2, wechat.size());
        assertTrue(wechat.get(0).msg.startsWith("share sent: timeline"));
        assertTrue(wechat.get(1).msg.startsWith("share sent: session"));
        assertEquals(link("QQShare"), link("WXAPI"));
    }
}
