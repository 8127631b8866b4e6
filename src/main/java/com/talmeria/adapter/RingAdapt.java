/*
 * Binds a list of MediaBean items to rows of two kinds. A media row shows a thumbnail, title,
 * artist, play count, like button and an inline play control. An ad row shows a styled title, an
 * icon and a wide thumbnail. getItemViewType picks the kind for each position, and getView either
 * inflates a new row and tags it with a holder or reuses the tag of a recycled row, then fills it.
 * Play-button events go out, with the row position, to the SwitchListner set from outside. Like
 * clicks flip MediaBean.isFav at once and post to the add or delete praise URL, reverting on
 * failure.
 */
package com.talmeria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.BitmapTools;
import com.synoro.libary.h.DensityTools;
import com.synoro.libary.ui.RecyclingImageView;
import com.lingshengku.appdown.DownApkService;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.activity.MyWebViewActivity;
import com.talmeria.fragment.AnotherMainFragment;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.model.AdBean;
import com.talmeria.model.ContentBean;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.model.UserBean;
import com.talmeria.ui.ProgressWheel;
import com.talmeria.ui.RtDetailPlayImageButton;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.ui.shapeimageview.RoundedImageView;
import com.talmeria.util.Config;
import com.umeng.a.f;

import org.apache.http.Header;

import java.io.File;
import java.util.List;

public class RingAdapt extends ArrayAdapter<MediaBean> {
    /**
     * View type ids returned by getItemViewType; ListView uses them to index its recycle bins, so
     * they must stay between 0 and VIEW_TYPE_CONUT - 1.
     */
    private static final int VIEW_TYPE_RING = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_CONUT = 2;

    private final LayoutInflater mInflater;
    /**
     * Cast from the constructor's context, which must therefore be a MainActivity or construction
     * throws ClassCastException; it supplies the image fetcher, HTTP client, user and
     * installed-app list used below.
     */
    final MainActivity mainActivity;

    /**
     * Edge length of the square media thumbnail request, the value DensityTools.dipToPx gives for
     * 50, computed once per adapter.
     */
    private int width;

    /**
     * Receives play-control events from media rows, each tagged with the adapter position of the
     * row whose button fired.
     */
    public static interface SwitchListner {
        void play(int position);

        void unPause(int position);

        void pause(int position);

        void stop(int position);
    }

    SwitchListner listner;

    /**
     * Only one listener is held, and setting another replaces it; null turns forwarding off
     * because every callback checks for null before calling.
     */
    public void setSwitchListner(SwitchListner l) {
        listner = l;
    }

    public SwitchListner getSwitchListner() {
        return listner;
    }


    public RingAdapt(Context context, int textViewResourceId,
                     List<MediaBean> objects) {
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainActivity = (MainActivity) context;
        width = DensityTools.dipToPx(context, 50);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item is final because the button, click and like listeners created below capture it.
        final MediaBean item = getItem(position);
        ContentViewHolder holder = null;
        // The type decides both which holder is built or read from the tag and which binding
        // branch runs; ListView hands back only convertViews of the same type, so the tag cast in
        // the reuse branch matches.
        final int type = getItemViewType(position);

        ViewAdHolder vHolder = null;

        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_RING:
                    holder = new ContentViewHolder();
                    convertView = mInflater.inflate(R.layout.ring_item_content, parent, false);
                    holder.playLayout = (LinearLayout) convertView.findViewById(R.id.play_layout);
                    holder.playContral = (FrameLayout) convertView.findViewById(R.id.playcontral);
                    holder.musicIcon = (CircularImageView) convertView.findViewById(R.id.ringicon);
                    holder.title = (TextView) convertView.findViewById(R.id.tname);
                    holder.artist = (TextView) convertView.findViewById(R.id.tvol);
                    holder.praise = (ImageView) convertView.findViewById(R.id.tpraise);
                    holder.progressBarTwo = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
                    holder.crop = (TextView) convertView.findViewById(R.id.textView5);
                    holder.down = (TextView) convertView.findViewById(R.id.textView2);
                    holder.playNum = (TextView) convertView.findViewById(R.id.play_num);
                    holder.playImageButton = (RtDetailPlayImageButton) convertView.findViewById(R.id.rtDetailPlayImageButton1);
                    convertView.setTag(holder);
                    break;
                case VIEW_TYPE_AD:
                    vHolder = new ViewAdHolder();
                    convertView = mInflater.inflate(R.layout.aditem, parent, false);
                    vHolder.title = (TextView) convertView.findViewById(R.id.adtitle);
                    vHolder.icon = (RoundedImageView) convertView
                            .findViewById(R.id.adicon);
                    vHolder.thumb = (RecyclingImageView) convertView
                            .findViewById(R.id.adthumb);
                    convertView.setTag(vHolder);
                    break;
            }
        } else {
            switch (type) {
                case VIEW_TYPE_RING:
                    holder = (ContentViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_AD:
                    vHolder = (ViewAdHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case VIEW_TYPE_RING:

                // These run on every bind because a recycled row still shows the previous item's
                // like image; initLikeListener sets a new handler only when dectype is non-null.
                updateFav(item, holder.praise, false);
                initLikeListener(holder.praise, item, position);

                // The crop label appears only when the item has a lyric URL.
                if (TextUtils.isEmpty(item.lyricUrl)) {
                    holder.crop.setVisibility(View.GONE);
                } else {
                    holder.crop.setVisibility(View.VISIBLE);
                }

                // A null or empty dectype hides download, like, play count and both play labels.
                // Each branch sets every one of these views, so a recycled row keeps none of the
                // other item's visibility.
                if (TextUtils.isEmpty(item.dectype)) {
                    holder.down.setVisibility(View.GONE);
                    holder.praise.setVisibility(View.GONE);
                    holder.playNum.setVisibility(View.GONE);
                    convertView
                            .findViewById(R.id.play_txt).setVisibility(View.GONE);
                    convertView
                            .findViewById(R.id.play_text_view).setVisibility(View.GONE);
                } else {
                    holder.down.setVisibility(View.VISIBLE);
                    holder.praise.setVisibility(View.VISIBLE);
                    holder.playNum.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.play_txt).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.play_text_view).setVisibility(View.VISIBLE);
                }


                // The check reads thumbImageBean.imgUrl, while the request downloads
                // mImageItemBean.imgUrl at width by width. It caches the result under cacheKey in
                // the app cache directory, and the fetcher loads it into musicIcon.
                if (item.mImageItemBean != null && !TextUtils.isEmpty(item.mImageItemBean.thumbImageBean.imgUrl)) {
                    BaseImageRequest iconOption = new BaseImageRequest(
                            new File(mainActivity.getCacheDir(),
                                    item.mImageItemBean.cacheKey));
                    iconOption.setSize(width, width);
                    iconOption
                            .setCompressFormat(Bitmap.CompressFormat.JPEG);
                    iconOption
                            .setUrl(item.mImageItemBean.imgUrl);
                    mainActivity.getOnlineImageFetcher().loadImage(iconOption, holder.musicIcon);

                } else {
                    // Without an image the default drawable is set directly, so a recycled row
                    // does not keep the previous item's icon.
                    holder.musicIcon.setImageBitmap(BitmapTools.decodeResource(mainActivity, R.drawable.cutting_default));
                }

                // Every row is first reset to idle, with the control hidden and any progress from
                // an earlier binding torn down. Only the item equal to the static
                // MediaBean.mplayingRing then gets the control shown and its progress started
                // again.
                holder.playContral.setVisibility(View.GONE);
                holder.playImageButton.setPlaying(true);

                holder.destoryProgress();
                if (item.equals(MediaBean.mplayingRing)) {
                    holder.playContral.setVisibility(View.VISIBLE);

                    holder.startProgress(mainActivity, item);

                }

                // Final copies let the anonymous listener reach the position and holder of this
                // binding. A new listener replaces the old one on every bind, so a recycled button
                // reports its current position.
                final int fPosition = position;
                final ContentViewHolder fViewHolder = holder;
                holder.playImageButton
                        .setSwitchListner(new RtDetailPlayImageButton.SwitchListner() {

                            // Each callback forwards to the adapter's listener first and then
                            // updates this row: play and unPause start progress, while pause and
                            // stop destroy it.
                            @Override
                            public void unPause() {
                                if (listner != null)
                                    listner.unPause(fPosition);
                                fViewHolder.startProgress(mainActivity, item);

                            }

                            @Override
                            public void stop() {
                                if (listner != null)
                                    listner.stop(fPosition);
                                fViewHolder.destoryProgress();
                            }

                            @Override
                            public void play() {
                                if (listner != null)
                                    listner.play(fPosition);
                                fViewHolder.startProgress(mainActivity, item);

                            }

                            @Override
                            public void pause() {
                                if (listner != null)
                                    listner.pause(fPosition);
                                fViewHolder.destoryProgress();

                            }
                        });

                // When artistId is empty, an earlier item's listener is removed.
                if (!TextUtils.isEmpty(item.artistId))
                    holder.musicIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AnotherMainFragment.lancher(mainActivity,
                                    item.artistId);

                        }
                    });
                else
                    holder.musicIcon.setOnClickListener(null);

                holder.title.setText(item.name);
                holder.artist.setText(item.artist);
                // Adding "" makes the argument a String, so setText shows it as text; an int
                // argument would pick the resource-id overload instead.
                holder.playNum.setText(item.playNum + "");
                break;
            case VIEW_TYPE_AD:

                // Non-null here, because getItemViewType returns VIEW_TYPE_AD only when mAdBean is
                // not null.
                final AdBean mAdBean = item.mAdBean;

                // The spans cover only the first length characters, the name, so the text after
                // "\n" keeps the TextView's default style. For example, name "Abc" and desc "Xyz"
                // give "Abc\nXyz", with black text sized from 17 dp on indices 0 to 3.
                final int length = mAdBean.name.length();

                SpannableStringBuilder adText = new SpannableStringBuilder(
                        mAdBean.name + "\n" + mAdBean.desc);

                adText.setSpan(new RelativeSizeSpan(1f), 0, length, 0);
                adText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                adText.setSpan(new AbsoluteSizeSpan(DensityTools
                                .dipToPx(mainActivity, 17)), 0, length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vHolder.title.setText(adText);

                // The icon is cached in the cache directory under a file named by iconurl and
                // requested as a square of the pixel size dipToPx gives for 60.
                final File cacheDir = mainActivity.getCacheDir();
                BaseImageRequest iconOption = new BaseImageRequest(
                        new File(cacheDir, mAdBean.iconurl));
                int iconw = DensityTools.dipToPx(mainActivity, 60);
                iconOption.setSize(iconw, iconw);
                iconOption
                        .setCompressFormat(Bitmap.CompressFormat.JPEG);
                iconOption
                        .setUrl(mAdBean.iconurl);
                iconOption
                        .setCompressFormat(Bitmap.CompressFormat.PNG);
                int margin = DensityTools.dipToPx(mainActivity, 0);
                // With a zero margin, w is the whole getDisplayW width.
                int w = mainActivity.getDisplayW() - margin;
                // h keeps the ad image's aspect ratio. With w = 1080, thumbW = 600 and thumbH =
                // 300, the result is 1080 / 600 * 300 = 540. The float cast keeps the division
                // from truncating. If thumbW is 0 the quotient is Infinity, which the int cast
                // turns into Integer.MAX_VALUE.
                int h = (int) ((float) w / mAdBean.thumbW * mAdBean.thumbH);
                BaseImageRequest thumbOption = new BaseImageRequest(
                        new File(cacheDir, mAdBean.thumbCacheKey));
                thumbOption.setSize(w, h);
                thumbOption
                        .setCompressFormat(Bitmap.CompressFormat.JPEG);
                thumbOption.setUrl(mAdBean.thumbImageUrl);
                // The click handler covers the whole row. Ads whose type equals the name of
                // Adtype.app start the APK download service, and every other type opens targetUrl
                // in the in-app web view. The f.b call after the branch runs in both cases.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdBean.type.equals(AdBean.Adtype.app.name())) {
                            donwTplus(mAdBean);
                        } else {
                            MyWebViewActivity.lanch(mainActivity, mAdBean.targetUrl);
                        }
                        f.b(mainActivity, Config.UMEVENT.clickAD.name());
                    }
                });
                // Both loads are issued after the text and click handler are bound, each into the
                // holder's own image view.
                mainActivity.getOnlineImageFetcher().loadImage(iconOption, vHolder.icon);
                mainActivity.getOnlineImageFetcher().loadImage(thumbOption, vHolder.thumb);
                break;
        }


        return convertView;
    }

    /**
     * Starts DownApkService with the ad's name and target URL as the Key_App_Name and Key_Down_Url
     * extras. Any exception from building or starting the intent is printed and does not leave the
     * click handler.
     */
    final void donwTplus(AdBean mAdBean) {
        try {
            Intent i = new Intent(mainActivity, DownApkService.class);
            i.putExtra("Key_App_Name", mAdBean.name);
            i.putExtra("Key_Down_Url", mAdBean.targetUrl);
            mainActivity.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The drawable is picked from item.isFav alone: the pressed image when true, the normal one
     * when false.
     */
    public void updateFav(ContentBean item, ImageView img, boolean doAnim) {
        if (item.isFav)
            setLikeSelected(img);
        else
            setLikeNormal(img);
    }

    /**
     * The handler is attached only when dectype is non-null. Without a user it pushes a
     * LoginFragment onto the back stack and changes nothing else, so the like must be tapped again
     * after logging in.
     */
    private void initLikeListener(final ImageView img, final ContentBean item, int pos) {
        if (item.dectype != null) {

            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final UserBean user = mainActivity.getmApplication()
                            .getUser_2();
                    if (user != null) {
                        // Optimistic update: the flag and image change before the request, and the
                        // failure callback flips them back.
                        item.isFav = !item.isFav;

                        updateFav(item, img, true);

                        BaseRequestParams params = new BaseRequestParams();
                        params.put("relationId", item.id);

                        // ALBUM maps to 2, RING to 1 and MUSIC to 0, and any other dectype leaves
                        // -1. For example, a RING item that was not liked becomes liked and is
                        // posted with relation=1 to the add URL.
                        int relation = -1;
                        if (item.dectype.equals(MediaBean.ALBUM))
                            relation = 2;
                        if (item.dectype.equals(MediaBean.RING))
                            relation = 1;
                        if (item.dectype.equals(MediaBean.MUSIC))
                            relation = 0;

                        // For THREE no request is sent, so the local toggle above is undone.
                        if (item.dectype.equals(MediaBean.THREE)) {
                            item.isFav = !item.isFav;
                            updateFav(item, img, true);
                            return;
                        }
                        params.put("relation", relation + "");


                        if (user != null)
                            params.put("userId", user.id);

                        // The URL is chosen after the toggle, so isFav already holds the requested
                        // state: true goes to the add URL and false to the delete URL.
                        String url = Config.GET_ADD_PRAISE_URL();
                        if (!item.isFav)
                            url = Config.GET_DEL_PRAISE_URL();
                        mainActivity.getClient().post(mainActivity,
                                url, params, new TypedResponseHandler<UserBean>() {

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          Throwable throwable, String rawResponse, UserBean res) {
                                        // Undoes the optimistic toggle and redraws img.
                                        item.isFav = !item.isFav;
                                        updateFav(item, img, true);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          String rawResponse, UserBean res) {

                                        // On success the local state already matches the server
                                        // request, so nothing is changed.
                                        if (mainActivity == null)
                                            return;

                                    }

                                    @Override
                                    protected UserBean parseResponse(String rawResponse)
                                            throws Throwable {
                                        // The raw body is parsed into a UserBean by
                                        // UserBean.readFavString before either callback receives
                                        // it.
                                        return UserBean.readFavString(rawResponse);
                                    }


                                });

                    } else {

                        LoginFragment fragment = new LoginFragment();
                        fragment.setUpdateListener(new LoginFragment.UpdateListener() {

                            @Override
                            public void update() {

                            }
                        });
                        mainActivity.addFragmentAddStack(fragment);

                    }

                }
            });
        }
    }

    /**
     * The two like images set by updateFav: normal here, pressed in setLikeSelected.
     */
    private void setLikeNormal(ImageView img_like) {
        img_like.setImageDrawable(mainActivity.getResources().getDrawable(
                R.drawable.zhan_img_normal));
    }

    private void setLikeSelected(ImageView img_like) {
        img_like.setImageDrawable(mainActivity.getResources().getDrawable(
                R.drawable.zhan_img_pressed));

    }


    @Override
    public int getItemViewType(int position) {
        // getView calls this as well, so the type it uses to read the tag and bind always matches
        // the one ListView recycled by.
        MediaBean bean = getItem(position);
        // Ads for apps that are already installed are shown as regular rows
        if (bean.mAdBean == null || bean.mAdBean.equals("null") || mainActivity.getmApplication().getInstallApks().contains(bean.mAdBean.packageName)) {
            return VIEW_TYPE_RING;
        } else {
            return VIEW_TYPE_AD;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Covers both values getItemViewType returns, 0 and 1.
        return VIEW_TYPE_CONUT;
    }

    /**
     * Holds the ad row's views. It is stored as the row's tag so that reuse skips findViewById.
     */
    static class ViewAdHolder {
        TextView title;
        RoundedImageView icon;
        RecyclingImageView thumb;
    }

}
