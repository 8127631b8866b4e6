/*
 * Exercises the signed-in user's personal page and profile editor against the test server. Field
 * edits go through UserInfoUpdateFragment and return to UserInfoFragment. The avatar goes through
 * camera or gallery, crop and upload, and what the server then holds is read back with ask and
 * fetch. A second test covers an empty and a taken nickname. A third stops the server and checks
 * that every kind of change ends its progress dialog and reports the failure. The edit helper
 * expects UserInfoFragment to be on screen when it is called.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.UserBean;
import com.telvivio.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal page and the profile: nickname, sex, signature and avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens one field of the profile, types or picks the value and submits it. */
    private static void edit(MainActivity main, UserInfoFragment info, int row, int field, String value) throws Exception {
        // A null value means the field is a choice to click, such as the male option; otherwise
        // its text is replaced. title_text3 is the submit control, and the helper returns only
        // once the profile screen is shown again, so the next edit starts from it.
        info.getView().findViewById(row).performClick();
        UserInfoUpdateFragment update = shown(main, R.id.main_root, UserInfoUpdateFragment.class);
        if (value == null) {
            update.getView().findViewById(field).performClick();
        } else {
            ((TextView) update.getView().findViewById(field)).setText(value);
        }
        update.getView().findViewById(R.id.title_text3).performClick();
        shown(main, R.id.main_root, UserInfoFragment.class);
    }

    @Test
    public void personalPageAndProfileChanges() throws Exception {
        // Every test starts from an activity already signed in as this account, so the personal
        // page and profile are reached without a login screen.
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.lperson).performClick();
        final PersonalFragment personal = shown(main, R.id.main_root, PersonalFragment.class);
        assertEquals("喜欢剪铃声", text(personal.getView(), R.id.textView1));
        // The works list is the inner ListView of the pull-to-refresh wrapper, and rows are
        // counted on that inner list.
        final ListView works = ((com.talmeria.ui.pulltorefresh.PullToTopRefreshListView) personal.getView()
                .findViewById(R.id.person_ringslist)).getRefreshableView();
        // The account has two works on the server, and rows(works) reaches 2 once they have
        // loaded.
        waitUntil("my works", () -> rows(works) == 2);

        personal.getView().findViewById(R.id.user_icon).performClick();
        UserInfoFragment info = shown(main, R.id.main_root, UserInfoFragment.class);
        assertEquals("铃声小站", text(info.getView(), R.id.user_nickname));
        assertEquals("女", text(info.getView(), R.id.user_sex));

        // After each edit the profile screen shows the new value at once; the server side is
        // checked together at the end.
        edit(main, info, R.id.nickname_layout, R.id.nickname_et, "小站站");
        assertEquals("小站站", text(info.getView(), R.id.user_nickname));
        // Sex is picked rather than typed, so a null value makes edit click the male option.
        edit(main, info, R.id.sex_layout, R.id.male_layout, null);
        assertEquals("男", text(info.getView(), R.id.user_sex));
        edit(main, info, R.id.signature_layout, R.id.signature_et, "每天剪一首");
        assertEquals("每天剪一首", text(info.getView(), R.id.user_signature));

        // the avatar: a picture from the gallery, cropped, kept on the SD card, goes up with ChangeIconTask
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The old cache key is kept to show later that the upload replaced the stored user.
        String oldKey = main.getmApplication().getUser_2().cacheKey;
        // the camera, cancelled: no photo, so nothing to crop
        ShadowActivity screen = shadowOf(main);
        // The icon row opens a chooser dialog, and its camera entry starts ACTION_IMAGE_CAPTURE
        // for a result.
        info.getView().findViewById(R.id.icon_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.template_camear).performClick();
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result with no data must start nothing, so no crop follows.
        screen.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivityForResult());
        info.getView().findViewById(R.id.icon_layout).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.template_ablum).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A successful pick returns a content URI, and the screen must answer it by starting a
        // crop for a result.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 250 by 250 blue bitmap comes back in the data extra of the crop result.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload ends asynchronously, so the test waits for the success toast instead of
        // asserting at once.
        waitUntil("the new avatar", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        UserBean me = main.getmApplication().getUser_2();
        // A different cache key shows the stored user was replaced after the upload.
        assertNotEquals(oldKey, me.cacheKey);

        // what the server keeps now
        JSONObject user = ask("user/info?id=" + me.id, null).getJSONObject("resp").getJSONObject("user");
        assertEquals("小站站", user.getString("nickname"));
        assertEquals("male", user.getString("sex"));
        assertEquals("每天剪一首", user.getString("description"));
        // The bytes kept on the SD card under image/user_icon/icon.jpg must equal what the server
        // now serves at the user's head URL, so the file written is the file sent.
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "image/user_icon/icon.jpg").toPath());
        assertArrayEquals(sent, fetch(me.headUrl, null));

        // back on the personal page, it shows the new signature
        info.getView().findViewById(R.id.back_layout).performClick();
        // Back on the personal page, the signature line takes up the new signature; the wait
        // allows for that update arriving after the page is shown.
        waitUntil("the personal page again", () -> "每天剪一首".equals(text(personal.getView(), R.id.textView1)));
    }

    @Test
    public void aTakenOrEmptyNicknameIsRefused() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.user_icon).performClick();
        UserInfoFragment info = shown(main, R.id.main_root, UserInfoFragment.class);
        info.getView().findViewById(R.id.nickname_layout).performClick();
        UserInfoUpdateFragment update = shown(main, R.id.main_root, UserInfoUpdateFragment.class);
        TextView field = (TextView) update.getView().findViewById(R.id.nickname_et);
        // A nickname of spaces only counts as empty and is refused before any wait.
        field.setText("  ");
        update.getView().findViewById(R.id.title_text3).performClick();
        assertEquals("请输入您的新昵称！", ShadowToast.getTextOfLatestToast());
        field.setText("木鱼");
        update.getView().findViewById(R.id.title_text3).performClick();
        // This refusal arrives asynchronously, so its toast is awaited.
        waitUntil("the refusal", () -> "昵称重复啦，重新输入吧！".equals(ShadowToast.getTextOfLatestToast()));
        // The editor stays on screen after the refusal, and the server still holds the old
        // nickname.
        assertEquals(update, main.getSupportFragmentManager().findFragmentById(R.id.main_root));
        assertEquals("铃声小站", ask("user/info?id=u1", null).getJSONObject("resp").getJSONObject("user").getString("nickname"));
    }

    /** A change the server can't be reached for closes its progress dialog and says it failed. */
    @Test
    public void aChangeThatFailsClosesItsProgressAndSaysSo() throws Exception {
        final MainActivity main = startSignedIn("talmeria", "123456");
        main.findViewById(R.id.user_icon).performClick();
        UserInfoFragment info = shown(main, R.id.main_root, UserInfoFragment.class);
        // With the server stopped, every submit below fails, which is what each round checks.
        AppTestSupport.stopServer();
        // Each pair is the row that opens the editor and the field to fill or click in it.
        int[][] changes = { { R.id.nickname_layout, R.id.nickname_et }, { R.id.sex_layout, R.id.male_layout },
                { R.id.signature_layout, R.id.signature_et } };
        for (int[] change : changes) {
            info.getView().findViewById(change[0]).performClick();
            UserInfoUpdateFragment update = shown(main, R.id.main_root, UserInfoUpdateFragment.class);
            View field = update.getView().findViewById(change[1]);
            // Text fields get a new value; the sex field is a view to click.
            if (field instanceof TextView) {
                ((TextView) field).setText("新的");
            } else {
                field.performClick();
            }
            // Clearing toasts first makes the latest toast come from this submit and not from an
            // earlier round.
            ShadowToast.reset();
            update.getView().findViewById(R.id.title_text3).performClick();
            // The latest dialog right after the submit is its progress dialog, which must be
            // dismissed once the request fails.
            final Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil("the failure", () -> !progress.isShowing());
            assertEquals("修改失败，请重试！", ShadowToast.getTextOfLatestToast());
            // Going back must return to the profile screen, and the loop takes that instance for
            // its next round.
            update.getView().findViewById(R.id.back_layout).performClick();
            info = shown(main, R.id.main_root, UserInfoFragment.class);
        }
        // No change reached the server, so the nickname shown is still the original.
        assertEquals("铃声小站", text(info.getView(), R.id.user_nickname));
    }
}
