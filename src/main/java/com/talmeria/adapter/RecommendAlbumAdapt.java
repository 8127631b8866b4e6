/*
 * Binds each RecAlbumBean into an album_item row in a list. Each row gets a cover image sized and
 * loaded through the hosting MainActivity, plus a title, a volume label, two counts and a video
 * marker. Tapping a row opens the detail screen and reports a play. The heart icon toggles the
 * favourite: when a user is logged in it flips isFav at once, posts an add or delete praise
 * request, and flips it back if the request fails. With no user it opens a LoginFragment instead.
 * The context passed in must be a MainActivity, since the constructor casts it.
 */
package com.talmeria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoro.libary.d.TypedResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.h.DensityTools;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.fragment.RecommendDetailFragment;
import com.talmeria.model.ContentBean;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.model.UserBean;
import com.talmeria.util.Config;

import org.apache.http.Header;

import java.io.File;
import java.util.List;

public class RecommendAlbumAdapt extends ArrayAdapter<RecAlbumBean> {
        /**
         * Holds a row's child views, looked up once when the row is inflated and stored as the
         * row's tag, so recycled rows skip findViewById.
         */
        public static class ViewHolder {
                private RecyclingImageView imageView;
                private TextView title;
                private TextView titleVol;

                private TextView cropNum;
                private TextView playNum;
                private ImageView praise;
                private ImageView videotip;
        }

        private final LayoutInflater mInflater;
        private int padding;
        /**
         * The cast context, which supplies the album dimensions, image fetcher, cache directory,
         * HTTP client and current user used throughout.
         */
        final MainActivity mainActivity;

        public RecommendAlbumAdapt(Context context, int resource,
                        List<RecAlbumBean> objects) {
                super(context, resource, objects);
                // Throws ClassCastException if the adapter is built with any context other than a
                // MainActivity.
                mainActivity=(MainActivity)context;
                mInflater = (LayoutInflater)getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                padding = DensityTools.dipToPx(mainActivity, 10);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                final RecAlbumBean item = getItem(position);
                ViewHolder holder;
                // A null convertView means no row is available for recycling, so one is inflated
                // and its holder attached with setTag.
                if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.album_item,
                                        parent, false);
                        holder.imageView = (RecyclingImageView)convertView
                                        .findViewById(R.id.coverimg);
                        holder.title = (TextView)convertView
                                        .findViewById(R.id.album_intro_text);
                        holder.titleVol = (TextView)convertView
                                        .findViewById(R.id.album_vol_text);

                        holder.cropNum = (TextView)convertView
                                        .findViewById(R.id.crop_num);
                        holder.playNum = (TextView)convertView
                                        .findViewById(R.id.play_num);
                        holder.praise = (ImageView)convertView
                                        .findViewById(R.id.zhan_num);
                        holder.videotip = (ImageView)convertView
                                        .findViewById(R.id.videotip);
                        convertView.setTag(holder);
                } else {
                        // Recycled rows already carry the holder set when they were first
                        // inflated.
                        holder = (ViewHolder)convertView.getTag();
                }
                // The cast assumes the cover's parent in album_item is a FrameLayout. Width and
                // height are reapplied on every bind from the activity's current album size.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.imageView
                                .getLayoutParams();
                params.width = mainActivity.getAlbumW();
                params.height = mainActivity.getAlbumH();
                holder.imageView.setLayoutParams(params);

                // The disk cache file is named by the item's cacheKey under the activity cache
                // directory, so mImageItemBean must be non-null.
                BaseImageRequest request = new BaseImageRequest(
                                new File(mainActivity.getCacheDir(),
                                		item.mImageItemBean.cacheKey));
                request.setSize(mainActivity.getAlbumW(),  mainActivity.getAlbumH());
                // Shown in the cover until the download finishes, which also replaces a recycled
                // row's old image.
                request.setPlaceholder(R.drawable.alnum_default);
                request.setCompressFormat(Bitmap.CompressFormat.JPEG);
                request.setUrl(item.mImageItemBean.imgUrl);
                mainActivity.getOnlineImageFetcher().loadImage(request, holder.imageView);
                // String concatenation turns a null title into the text "null" rather than passing
                // null.
                holder.title.setText(""+item.mtitle);
                // For example, mVol 12 shows as " Vol.12", with a leading space separating it from
                // the title.
                holder.titleVol.setText(" Vol."+item.mVol);

                // Counts get the 次 suffix, so a value of 35 shows as "35次".
                holder.cropNum.setText(item.mCropNum+"次");
                holder.playNum.setText(item.mPlayNum+"次");
                // Both branches set visibility, because a recycled row keeps whatever state the
                // previous item left.
                if(TextUtils.isEmpty(item.videoUrl)){
                	holder.videotip.setVisibility(View.GONE);
                }else{
                	holder.videotip.setVisibility(View.VISIBLE);
                }
                holder.cropNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                });
                // The listener is replaced on every bind so a recycled row acts on its current
                // item, captured as final. A tap calls addPlayNum with 0, an empty string and the
                // item id.
                convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        		RecommendDetailFragment.Lancher(mainActivity, item);
                                mainActivity.addPlayNum(0, "", item.id);
                        }
                });
                // Draws the icon from the current isFav before the click listener is attached.
                updateFav(item, holder.praise,false);

                initLikeListener(holder.praise, item, position);
                return convertView;
        }
        
        /**
         * Picks the pressed drawable when isFav is true and the normal one otherwise. Both the
         * bind path and the click path use it.
         */
        public void updateFav(ContentBean item, ImageView img,boolean doAnim) {
                if (item.isFav) {
                        setLikeSelected(img);
                } else {
                        setLikeNormal(img);
                }
        }
        /**
         * The captured bean is the list's own item, so an isFav change made here is still there
         * when the row is rebound.
         */
        private void initLikeListener( final ImageView img,
        		final ContentBean bean, final int position) {
        	img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user means nobody is logged in, which sends the click to the login
                    // branch below.
                    UserBean user = mainActivity.getmApplication().getUser_2();
                    if (user != null) {
                            // toggle locally first; reverted if the request fails
                            bean.isFav = !bean.isFav;
                            updateFav(bean, img,true);
                            BaseRequestParams params = new BaseRequestParams();
                            // The item id identifies what is being liked.
                            params.put("relationId", bean.id);
                            // The relation code depends on dectype: ALBUM sends 2, RING 1, MUSIC
                            // 0, and any other type -1. For THREE no request is sent and the toggle
                            // is undone. dectype must be non-null, or equals throws.
                            int relation = -1;
                            if(bean.dectype.equals(MediaBean.ALBUM)){
                        		relation=2;
                            }
                            if(bean.dectype.equals(MediaBean.RING)){
                        		relation=1;
                            }
                            if(bean.dectype.equals(MediaBean.MUSIC)){
                        		relation=0;
                            }
                            if(bean.dectype.equals(MediaBean.THREE)){
                                    bean.isFav = !bean.isFav;
                                    updateFav(bean, img,true);
                        		return;
                            }
                            // Sent as text, so a RING item posts "1".
                            params.put("relation",""+relation);
                            if (user != null) {
                                    params.put("userId", user.id);
                            }
                            // isFav has already been flipped, so true means the user just liked
                            // the item and the add URL is used. For example, an item that was a
                            // favourite flips to false and the delete URL is posted.
                            String url = Config.GET_ADD_PRAISE_URL();
                            if (!bean.isFav) {
                                    url = Config.GET_DEL_PRAISE_URL();
                            }
                            mainActivity.getClient().post(mainActivity, url, params,
                                            new TypedResponseHandler<UserBean>() {
                                                    @Override
                                                    protected UserBean parseResponse(
                                                                    String responseBody)
                                                                    throws Throwable {
                                                            // The response body is turned into a UserBean by
                                                            // readFavString.
                                                            return UserBean
                                                                            .readFavString(responseBody);
                                                    }

                                                    @Override
                                                    public void onSuccess(
                                                                    int statusCode,
                                                                    Header[] headers,
                                                                    String responseBody,
                                                                    UserBean user) {
                                                            if (mainActivity == null)
                                                                    return;
                                                    }

                                                    @Override
                                                    public void onFailure(
                                                                    int statusCode,
                                                                    Header[] headers,
                                                                    Throwable error,
                                                                    String content,
                                                                    UserBean userBean) {
                                                            // Flips isFav a second time and redraws, putting
                                                            // back the state from before the click.
                                                            bean.isFav = !bean.isFav;
                                                            updateFav(bean, img,true);
                                                    }

                                            });
                    } else {
                            // With no user, a LoginFragment is pushed onto the back stack, and the
                            // like itself is not retried.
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
        
        /**
         * Looks up the normal like drawable from the activity's resources on each call.
         */
        private void setLikeNormal(ImageView imageview) {
    		Resources res =mainActivity.getResources();
    		Drawable shape =res.getDrawable(R.drawable.musiccrop_periodical_like_normal);
    		imageview.setImageDrawable(shape);
    	}

    	/**
    	 * Looks up the pressed like drawable from the activity's resources on each call.
    	 */
    	private void setLikeSelected(ImageView imageview) {
    		Resources res = mainActivity.getResources();
    		Drawable shape =res.getDrawable(R.drawable.musiccrop_periodical_like_pressed);
    		imageview.setImageDrawable(shape);
    	}
}
