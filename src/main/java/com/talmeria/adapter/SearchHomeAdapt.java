/*
 * Builds the rows of a mixed search-results list, where each ContentBean's dectype picks one of
 * eight row kinds: four section headers and four content kinds (an album block, ring, music and a
 * third media kind). The owner sets the keyword, the "more" flags and the album list through
 * setters, and getView reads those fields each time it binds a row. Content rows reuse a tagged
 * holder, load a thumbnail through the activity's image fetcher, show playback controls on the row
 * equal to MediaBean.mplayingRing, and pass play-button events to the SwitchListner with the row
 * position. The like icon flips isFav at once and posts an add or delete praise request, and it
 * flips the flag back if that request fails.
 */
package com.talmeria.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.synoro.libary.h.DensityTools;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.AnotherMainFragment;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.fragment.RecommendDetailFragment;
import com.talmeria.fragment.SearchAlbumFragment;
import com.talmeria.fragment.SearchMusicFragment;
import com.talmeria.fragment.SearchRingFragment;
import com.talmeria.fragment.SearchThreeFragment;
import com.talmeria.model.ContentBean;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.model.RecAlbumBean;
import com.talmeria.model.UserBean;
import com.talmeria.ui.CustomGridView;
import com.talmeria.ui.ProgressWheel;
import com.talmeria.ui.RtDetailPlayImageButton;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * T only has to be a ContentBean, yet ring, music and third-kind rows cast getItem to MediaBean,
 * so items with those dectypes must be MediaBean instances.
 */
public class SearchHomeAdapt<T extends ContentBean> extends ArrayAdapter<T> {
    /**
     * Values 0 to 3 are content rows and values 4 to 7 are the section header rows above them, so
     * together they cover 0 to TYPE_COUNT - 1.
     */
    private static final int ALBUM = 0;
    private static final int RING = 1;
    private static final int MUSIC = 2;
    private static final int THREE = 3;

    private static final int ALBUMT = 4;
    private static final int RINGT = 5;
    private static final int MUSICT = 6;
    private static final int THREET = 7;

    /**
     * Returned by getViewTypeCount. The list's view recycler keeps one pool per type, so this must
     * stay above the largest type value, which is 7 here.
     */
    private static final int TYPE_COUNT = 8;

    private final LayoutInflater mInflater;
    /**
     * This is the same list that was handed to the superclass, so getItemViewType and getItem read
     * the same item at each position.
     */
    private ArrayList<T> beansArrayList;
    /**
     * Supplies the cache directory, display sizes, image fetcher, HTTP client, logged-in user and
     * fragment navigation used while binding rows.
     */
    final MainActivity mainActivity;

    /**
     * Read when the album row binds: while it is true, the first album is left out of the grid.
     * Binding an album row that has at least one album sets it back to true.
     */
    private boolean defaultSearch = true;
    /**
     * Each of these four flags decides whether its header row shows the "more" link, and header
     * rows read them on every bind.
     */
    private boolean recAlbumMore = false;
    private boolean ringMore = false;
    private boolean musicMore = false;
    private boolean threeMore = false;
    /**
     * Passed to the full-search fragment that a header's "more" link opens.
     */
    String keyWord;
    
    /**
     * Edge length in pixels of the square thumbnail request for content rows: the pixel value that
     * DensityTools gives for 60 dp on this device, computed once in the constructor.
     */
    private int width;

    /**
     * Starts empty, so an album row bound before setRecAlbumBeans hides its large-image block and
     * gets an empty grid.
     */
    private ArrayList<RecAlbumBean> recAlbumBeans = new ArrayList<RecAlbumBean>();

    /**
     * The superclass layout id is 0 because getView inflates every row itself and never falls back
     * to ArrayAdapter's default view.
     */
    public SearchHomeAdapt(MainActivity mainActivity,ArrayList<T> beansArrayList) {
        super(mainActivity, 0, beansArrayList);
        this.mainActivity = mainActivity;
        this.beansArrayList = beansArrayList;
        mInflater = (LayoutInflater) mainActivity.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        width = DensityTools.dipToPx(mainActivity, 60);
    }

    /**
     * Optional. Every forwarding call checks it for null, so a row still starts and stops its own
     * progress when no listener is set.
     */
    SwitchListner listner;

    public void setSwitchListner(SwitchListner listner){
        this.listner = listner;
    }

    public SwitchListner getSwitchListner(){
        return this.listner;
    }

    public void setDefaultSearch(boolean defaultSearch){
        this.defaultSearch = defaultSearch;
    }

    public void setRecAlbumMore(boolean recAlbumMore){
        this.recAlbumMore = recAlbumMore;
    }

    public void setRingMore(boolean ringMore){
        this.ringMore = ringMore;
    }

    public void setMusicMore(boolean musicMore){
        this.musicMore = musicMore;
    }

    public void setThreeMore(boolean threeMore){
        this.threeMore = threeMore;
    }

    public void setKeyWord(String keyWord){
        this.keyWord = keyWord;
    }

    /**
     * New albums appear only when the album row is bound again, for example after the owner calls
     * notifyDataSetChanged.
     */
    public void setRecAlbumBeans(ArrayList<RecAlbumBean> recAlbumBeans) {
        this.recAlbumBeans = new ArrayList<RecAlbumBean>(recAlbumBeans);
        // A copy is trimmed, so the caller's list keeps its count for the "more" test. Items are
        // dropped from the end, keeping the first three: five albums become items 0 to 2, and the
        // row then shows item 0 as the large image and items 1 and 2 in the grid.
        while (this.recAlbumBeans.size() > 3){
            this.recAlbumBeans.remove(this.recAlbumBeans.size() -1);
        }
    }

    /**
     * Works in two passes. The first gets a holder for the row type, either by inflating and
     * tagging a new view or by reading the tag of the recycled one. The second binds the item into
     * that holder. A recycled view always comes from the same type's pool, so the tag casts match.
     * Header rows skip the holder step.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int itemType = getItemViewType(position);

        // Only the holder that matches itemType gets set; the other three stay null for the rest
        // of the call.
        AlbumViewHolder albumViewHolder = null;
        ContentViewHolder ringViewHolder = null;
        ContentViewHolder musicViewHolder = null;
        ContentViewHolder threeViewHolder = null;

        if (convertView == null) {
            switch (itemType) {
                case ALBUM:
                    albumViewHolder = new AlbumViewHolder();
                    convertView = mInflater.inflate(R.layout.fg_search_album,parent,false);

                    albumViewHolder.gridView = (CustomGridView) convertView.findViewById(R.id.gridView1);
                    albumViewHolder.gridView.setScroll(true);
                    albumViewHolder.imageView = (RecyclingImageView)convertView.findViewById(R.id.cimage);
                    albumViewHolder.title   = (TextView)convertView.findViewById(R.id.ctitle);

                    // Container for the large album image and title. It is hidden when there are
                    // no albums to show.
                    albumViewHolder.searchT = (FrameLayout)convertView.findViewById(R.id.search_t);

                    convertView.setTag(albumViewHolder);
                    break;
                case RING:
                    ringViewHolder = new ContentViewHolder();
                    convertView = mInflater.inflate(R.layout.ring_item_content,parent,false);

                    // Ring, music and third-kind rows inflate the same layout and fill a
                    // ContentViewHolder the same way. They differ only in what is hidden and bound
                    // later.
                    ringViewHolder.playLayout = (LinearLayout)convertView.findViewById(R.id.play_layout);
                    ringViewHolder.playContral = (FrameLayout)convertView.findViewById(R.id.playcontral);
                    ringViewHolder.musicIcon = (CircularImageView)convertView.findViewById(R.id.ringicon);
                    ringViewHolder.title  = (TextView)convertView.findViewById(R.id.tname);
                    ringViewHolder.artist = (TextView)convertView.findViewById(R.id.tvol);
                    ringViewHolder.praise = (ImageView)convertView.findViewById(R.id.tpraise);
                    ringViewHolder.crop   = (TextView)convertView.findViewById(R.id.textView5);
                    ringViewHolder.playNum = (TextView)convertView.findViewById(R.id.play_num);
                    ringViewHolder.progressBarTwo = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
                    ringViewHolder.playImageButton = (RtDetailPlayImageButton) convertView.findViewById(R.id.rtDetailPlayImageButton1);

                    convertView.setTag(ringViewHolder);
                    break;
                case MUSIC:
                    musicViewHolder = new ContentViewHolder();
                    convertView = mInflater.inflate(R.layout.ring_item_content,parent,false);

                    musicViewHolder.playLayout = (LinearLayout)convertView.findViewById(R.id.play_layout);
                    musicViewHolder.playContral = (FrameLayout)convertView.findViewById(R.id.playcontral);
                    musicViewHolder.musicIcon = (CircularImageView)convertView.findViewById(R.id.ringicon);
                    musicViewHolder.title  = (TextView)convertView.findViewById(R.id.tname);
                    musicViewHolder.artist = (TextView)convertView.findViewById(R.id.tvol);
                    musicViewHolder.praise = (ImageView)convertView.findViewById(R.id.tpraise);
                    musicViewHolder.crop   = (TextView)convertView.findViewById(R.id.textView5);
                    musicViewHolder.playNum = (TextView)convertView.findViewById(R.id.play_num);
                    musicViewHolder.progressBarTwo = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
                    musicViewHolder.playImageButton = (RtDetailPlayImageButton) convertView.findViewById(R.id.rtDetailPlayImageButton1);

                    convertView.setTag(musicViewHolder);
                    break;
                case THREE:
                    threeViewHolder = new ContentViewHolder();
                    convertView = mInflater.inflate(R.layout.ring_item_content,parent,false);

                    threeViewHolder.playLayout = (LinearLayout)convertView.findViewById(R.id.play_layout);
                    threeViewHolder.playContral = (FrameLayout)convertView.findViewById(R.id.playcontral);
                    threeViewHolder.musicIcon = (CircularImageView)convertView.findViewById(R.id.ringicon);
                    threeViewHolder.title  = (TextView)convertView.findViewById(R.id.tname);
                    threeViewHolder.artist = (TextView)convertView.findViewById(R.id.tvol);
                    threeViewHolder.praise = (ImageView)convertView.findViewById(R.id.tpraise);
                    threeViewHolder.crop   = (TextView)convertView.findViewById(R.id.textView5);
                    threeViewHolder.playNum = (TextView)convertView.findViewById(R.id.play_num);
                    // Third-kind rows hide the play count and its two labels here, once, at
                    // inflation. A recycled view of this type has already had them hidden, so
                    // binding never needs to do it again.
                    threeViewHolder.playNum.setVisibility(View.GONE);
                    convertView.findViewById(R.id.play_txt).setVisibility(View.GONE);
                    convertView.findViewById(R.id.play_text_view).setVisibility(View.GONE);
                    threeViewHolder.progressBarTwo = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
                    threeViewHolder.playImageButton = (RtDetailPlayImageButton) convertView.findViewById(R.id.rtDetailPlayImageButton1);

                    convertView.setTag(threeViewHolder);
                    break;
            }
        } else {
            switch (itemType) {
                case ALBUM:
                    // A recycled view keeps the holder it was tagged with when it was inflated, so
                    // no findViewById runs on reuse.
                    albumViewHolder = (AlbumViewHolder)convertView.getTag();
                    break;
                case RING:
                    ringViewHolder = (ContentViewHolder)convertView.getTag();
                    break;
                case MUSIC:
                    musicViewHolder = (ContentViewHolder)convertView.getTag();
                    break;
                case THREE:
                    threeViewHolder = (ContentViewHolder)convertView.getTag();
                    break;
            }
        }
        switch (itemType) {
            case ALBUM:

                // The first album becomes the large image. It is requested at the display width
                // and the activity's album height, cached under the bean's cache key, and shows a
                // placeholder until it loads.
                if (recAlbumBeans.size() > 0 || recAlbumBeans.size() ==1) {
                    albumViewHolder.searchT.setVisibility(View.VISIBLE);
                    final RecAlbumBean bean = recAlbumBeans.get(0);
                    // Image
                    BaseImageRequest request = new BaseImageRequest(new File(mainActivity.getCacheDir(),
                            bean.mImageItemBean.cacheKey));
                    request.setSize(mainActivity.getDisplayW(),
                               mainActivity.getAlbumH());
                    request.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    request.setUrl(bean.mImageItemBean.imgUrl);
                    request.setPlaceholder(R.drawable.alnum_default);
                    mainActivity.getOnlineImageFetcher().loadImage(request,
                            albumViewHolder.imageView);
                    albumViewHolder.title.setText(""
                            + bean.mtitle);
                    // The first album now fills the large image, so this makes the grid below skip
                    // it.
                    defaultSearch = true;
                    albumViewHolder.imageView.
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the large image opens the detail screen for that
                                    // first album.
                                    RecommendDetailFragment.Lancher(mainActivity,bean);
                                }
                            });
                }else {
                    albumViewHolder.searchT.setVisibility(View.GONE);
                }
                // A new grid adapter is built over a copy on every bind, so the grid always shows
                // the current recAlbumBeans. For example, three stored albums give a grid of two,
                // albums 1 and 2.
                ArrayList<RecAlbumBean> gridAlbums = new ArrayList<RecAlbumBean>();
                gridAlbums.addAll(recAlbumBeans);
                // the first album is already shown as the large image above the grid
                if (defaultSearch && !gridAlbums.isEmpty()) {
                    gridAlbums.remove(0);
                }
                RecommendAlbumGridAdapt recommendAlbumGridAdapt = new RecommendAlbumGridAdapt(mainActivity,
                        R.layout.rec_album_detail_footer_item_gridview,
                        gridAlbums);

                // The grid gets a fresh adapter each time, so no album list is carried over from
                // an earlier bind of this recycled view.
                albumViewHolder.gridView.setAdapter(recommendAlbumGridAdapt);

                break;
            case RING:
                // The cast requires the item at this position to be a MediaBean.
                final MediaBean item = (MediaBean)(getItem(position));
                final ContentViewHolder ringHolder = ringViewHolder;
                // Everything is reset first because a recycled holder may still show the controls
                // and running progress of a different item.
                ringViewHolder.playContral.setVisibility(
                        View.GONE);
                ringViewHolder.playImageButton.setPlaying(true);
                ringViewHolder.destoryProgress();

                // Only the row whose item equals MediaBean.mplayingRing gets visible controls and
                // a running progress wheel.
                if (item.equals(MediaBean.mplayingRing)) {
                    ringViewHolder.playContral.setVisibility(
                            View.VISIBLE);
                    ringViewHolder.startProgress(mainActivity,item);
                }
                // A new listener replaces the previous one on each bind, so its callbacks carry
                // this bind's position and item. Each one tells the owner first. Play and unPause
                // then start this row's progress; stop and pause end it.
                ringViewHolder.playImageButton.setSwitchListner(new RtDetailPlayImageButton.SwitchListner() {
                    @Override
                    public void unPause() {
                        if (listner != null){
                            listner.unPause(position);
                        }
                        ringHolder.startProgress(mainActivity,item);
                    }

                    @Override
                    public void stop() {
                        if (listner != null){
                            listner.stop(position);
                        }
                        ringHolder.destoryProgress();
                    }

                    @Override
                    public void play() {
                        if (listner != null){
                            listner.play(position);
                        }
                        ringHolder.startProgress(mainActivity,item);
                    }

                    @Override
                    public void pause() {
                        if (listner != null){
                            listner.pause(position);
                        }
                        ringHolder.destoryProgress();
                    }
                });

                ringViewHolder.title.setText(item.name);
                ringViewHolder.artist.setText(item.artist);
                // The play count is turned into a string before it is set, so setText gets text
                // rather than an int resource id.
                ringViewHolder.playNum.setText(""+item.playNum);
                // The artist icon opens the artist page only when artistId is set. Otherwise the
                // click listener is cleared so that a recycled view does not keep another artist's
                // listener.
                if (!TextUtils.isEmpty(item.artistId)) {
                    ringViewHolder.musicIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnotherMainFragment.lancher(mainActivity, item.artistId);
                        }
                    });
                } else {
                    ringViewHolder.musicIcon.setOnClickListener(null);
                }
                // The icon's image is set from isFav before the click listener is attached, so the
                // row starts out matching the item's current state.
                updateFav(item,ringViewHolder.praise,false);
                initLikeListener(ringViewHolder.praise,item,position);
                // The crop label is shown only for items that have a lyric URL.
                if (TextUtils.isEmpty(item.lyricUrl)){
                    ringViewHolder.crop.setVisibility(View.GONE);
                }else {
                    ringViewHolder.crop.setVisibility(View.VISIBLE);
                }
                // The image is loaded only when the bean has an image whose thumbnail URL is set.
                // The request fetches imgUrl scaled to width by width and cached under cacheKey.
                // Otherwise the default icon is set, so a recycled view drops its old picture.
                if (item.mImageItemBean != null && !TextUtils.isEmpty(item.mImageItemBean.thumbImageBean.imgUrl)) {
                    BaseImageRequest request = new BaseImageRequest(new File(mainActivity.getCacheDir(),
                            item.mImageItemBean.cacheKey));
                    request.setSize(width,width);
                    request.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    request.setUrl(item.mImageItemBean.imgUrl);
                    mainActivity.getOnlineImageFetcher().loadImage(request,
                            ringViewHolder.musicIcon);
                }else {
                    ringViewHolder.musicIcon.setImageResource(R.drawable.cutting_default);
                }
                break;
            case MUSIC:
                // Binds the same way as a ring row, except that the icon gets no artist click
                // listener.
                final MediaBean musicItem = (MediaBean)(getItem(position));
                final ContentViewHolder musicHolder = musicViewHolder;
                musicViewHolder.playContral.setVisibility(
                        View.GONE);
                musicViewHolder.playImageButton.setPlaying(true);
                musicViewHolder.destoryProgress();

                // As with ring rows, only the item equal to MediaBean.mplayingRing shows controls
                // and starts progress.
                if (musicItem.equals(MediaBean.mplayingRing)) {
                    musicViewHolder.playContral.setVisibility(
                            View.VISIBLE);
                    musicViewHolder.startProgress(mainActivity,musicItem);
                }
                musicViewHolder.playImageButton.setSwitchListner(new RtDetailPlayImageButton.SwitchListner() {
                    @Override
                    public void unPause() {
                        if (listner != null){
                            listner.unPause(position);
                        }
                        musicHolder.startProgress(mainActivity,musicItem);
                    }

                    @Override
                    public void stop() {
                        if (listner != null){
                            listner.stop(position);
                        }
                        musicHolder.destoryProgress();
                    }

                    @Override
                    public void play() {
                        if (listner != null){
                            listner.play(position);
                        }
                        musicHolder.startProgress(mainActivity,musicItem);
                    }

                    @Override
                    public void pause() {
                        if (listner != null){
                            listner.pause(position);
                        }
                        musicHolder.destoryProgress();
                    }
                });
                musicViewHolder.title.setText(musicItem.name);
                musicViewHolder.artist.setText(musicItem.artist);
                musicViewHolder.playNum.setText(""+musicItem.playNum);
                updateFav(musicItem,musicViewHolder.praise,false);
                initLikeListener(musicViewHolder.praise,musicItem,position);
                if (TextUtils.isEmpty(musicItem.lyricUrl)){
                    musicViewHolder.crop.setVisibility(View.GONE);
                }else {
                    musicViewHolder.crop.setVisibility(View.VISIBLE);
                }
                // Same image rule as ring rows: only an image with a thumbnail URL triggers a
                // load, and otherwise the default icon is set.
                if (musicItem.mImageItemBean != null && !TextUtils.isEmpty(musicItem.mImageItemBean.thumbImageBean.imgUrl)) {
                    BaseImageRequest request = new BaseImageRequest(new File(mainActivity.getCacheDir(),
                            musicItem.mImageItemBean.cacheKey));
                    request.setSize(width,width);
                    request.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    request.setUrl(musicItem.mImageItemBean.imgUrl);
                    mainActivity.getOnlineImageFetcher().loadImage(request,
                            musicViewHolder.musicIcon);
                }else {
                    musicViewHolder.musicIcon.setImageResource(R.drawable.cutting_default);
                }
                break;
            case THREE:
                // Third-kind rows follow the same flow, with no play count and no artist link.
                final MediaBean threeItem = (MediaBean)(getItem(position));
                final ContentViewHolder threeHolder = threeViewHolder;
                threeViewHolder.playContral.setVisibility(
                        View.GONE);
                threeViewHolder.playImageButton.setPlaying(true);
                threeViewHolder.destoryProgress();

                if (threeItem.equals(MediaBean.mplayingRing)) {
                    threeViewHolder.playContral.setVisibility(
                            View.VISIBLE);
                    threeViewHolder.startProgress(mainActivity,threeItem);
                }

                threeViewHolder.playImageButton.setSwitchListner(new RtDetailPlayImageButton.SwitchListner() {
                    @Override
                    public void unPause() {
                        if (listner != null){
                            listner.unPause(position);
                        }
                        threeHolder.startProgress(mainActivity,threeItem);
                    }

                    @Override
                    public void stop() {
                        if (listner != null){
                            listner.stop(position);
                        }
                        threeHolder.destoryProgress();
                    }

                    @Override
                    public void play() {
                        if (listner != null){
                            listner.play(position);
                        }
                        threeHolder.startProgress(mainActivity,threeItem);
                    }

                    @Override
                    public void pause() {
                        if (listner != null){
                            listner.pause(position);
                        }
                        threeHolder.destoryProgress();
                    }
                });
                threeViewHolder.title.setText(threeItem.name);
                threeViewHolder.artist.setText(threeItem.artist);
                // The like icon is hidden for this kind, yet its image and click listener are
                // still set below.
                threeViewHolder.praise.setVisibility(View.GONE);
                updateFav(threeItem,threeViewHolder.praise,false);
                initLikeListener(threeViewHolder.praise,threeItem,position);
                if (TextUtils.isEmpty(threeItem.lyricUrl)){
                    threeViewHolder.crop.setVisibility(View.GONE);
                }else {
                    threeViewHolder.crop.setVisibility(View.VISIBLE);
                }
                if (threeItem.mImageItemBean != null && !TextUtils.isEmpty(threeItem.mImageItemBean.thumbImageBean.imgUrl)) {
                    BaseImageRequest request = new BaseImageRequest(new File(mainActivity.getCacheDir(),
                            threeItem.mImageItemBean.cacheKey));
                    request.setSize(width,width);
                    request.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    request.setUrl(threeItem.mImageItemBean.imgUrl);
                    mainActivity.getOnlineImageFetcher().loadImage(request,
                            threeViewHolder.musicIcon);
                }else {
                    threeViewHolder.musicIcon.setImageResource(R.drawable.cutting_default);
                }
                break;
            case ALBUMT:
                // Header rows are inflated fresh on every call, and any recycled view passed in is
                // discarded. The "more" link is shown only when its flag is set, and it opens the
                // full search of its group for keyWord.
                convertView = mInflater.inflate(R.layout.fg_search_album_title,parent,false);
                if (recAlbumMore) {
                    TextView more = (TextView)convertView.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchAlbumFragment.Lancher(mainActivity,keyWord);
                        }
                    });
                }
                break;
            case RINGT:
                // Same as the album header: a fresh view each call, with a "more" link that opens
                // the ring search for keyWord when ringMore is set.
                convertView = mInflater.inflate(R.layout.fg_search_ring_title,parent,false);
                if (ringMore) {
                    TextView more = (TextView)convertView.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchRingFragment.Lancher(mainActivity,keyWord);
                        }
                    });
                }
                break;
            case MUSICT:
                // Music header: its "more" link appears only when musicMore is set and opens the
                // music search for keyWord.
                convertView = mInflater.inflate(R.layout.fg_search_music_title,parent,false);
                if (musicMore) {
                    TextView more = (TextView)convertView.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchMusicFragment.Lancher(mainActivity,keyWord);
                        }
                    });
                }
                break;
            case THREET:
                // Third-kind header: its "more" link appears only when threeMore is set and opens
                // that kind's search for keyWord.
                convertView = mInflater.inflate(R.layout.fg_search_three_title,parent,false);
                if (threeMore) {
                    TextView more = (TextView)convertView.findViewById(R.id.more);
                    more.setVisibility(View.VISIBLE);
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SearchThreeFragment.Lancher(mainActivity,keyWord);
                        }
                    });
                }
                break;
        }

        return convertView;
    }

    /**
     * Picks the pressed or normal like drawable from isFav alone, so calling it after every change
     * to isFav keeps the icon in step.
     */
    public void updateFav(ContentBean item,ImageView praise,boolean isAni){
        if (item.isFav){
            setLikeSelected(praise);
        }else {
            setLikeNormal(praise);
        }
    }

    /**
     * With no logged-in user (getUser_2 returns null), a click only pushes a LoginFragment onto
     * the back stack and leaves isFav as it was. With a user, it flips isFav and the icon at once,
     * then sends the change to the server.
     */
    private void initLikeListener(final ImageView fav,final ContentBean bean,final int position){
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = false;
                final UserBean userBean = mainActivity.getmApplication().getUser_2();
                if (userBean!=null){
                    isLogin = true;
                }
                if (!isLogin){
                    LoginFragment loginFragment = new LoginFragment();
                    loginFragment.setUpdateListener(new LoginFragment.UpdateListener() {
                        @Override
                        public void update() {
                        }
                    });
                    mainActivity.addFragmentAddStack(loginFragment);
                }else{
                    // Optimistic update: the icon changes before the server replies, and onFailure
                    // below undoes it.
                    bean.isFav = !bean.isFav;
                    updateFav(bean,fav,true);
                    //赞
                    BaseRequestParams params = new BaseRequestParams();
                    params.put("relationId", bean.id);
                    // Relation code by dectype: album sends 2, ring 1 and music 0. Any dectype
                    // other than these and the third kind sends the starting value of -1.
                    int relation = -1;
                    if (bean.dectype.equals(MediaBean.ALBUM)) {
                        relation = 2;
                    }
                    if (bean.dectype.equals(MediaBean.RING)) {
                        relation = 1;
                    }
                    if (bean.dectype.equals(MediaBean.MUSIC)) {
                        relation = 0;
                    }
                    // For the third kind the local flip stays in place, but no request is sent.
                    if (bean.dectype.equals(MediaBean.THREE)) {
                        return;
                    }
                    params.put("relation", ""+relation);
                    if (userBean != null) {
                        params.put("userId", userBean.id);
                    }

                    // By this point isFav already holds the new state, so true posts to the
                    // add-praise URL and false to the delete-praise URL.
                    String url = Config.GET_ADD_PRAISE_URL();
                    if (!bean.isFav) {
                        url = Config.GET_DEL_PRAISE_URL();
                    }

                    mainActivity.getClient().post(mainActivity, url, params, new TypedResponseHandler<UserBean>() {
                        @Override
                        protected UserBean parseResponse(String rawResponse) throws Throwable {
                            // The raw reply is parsed with UserBean.readFavString before onSuccess
                            // or onFailure receives it.
                            return UserBean.readFavString(rawResponse);
                        }

                        // On success, the flag stays as it was flipped on click.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String rawResponse, UserBean userBean) {
                            if (mainActivity == null){
                                return;

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse, UserBean errorResponse) {
                            // On failure, the flag is flipped again and the icon redrawn, which
                            // returns the row to its state before the click.
                            bean.isFav = !bean.isFav;
                            updateFav(bean,fav, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Both helpers swap the like icon between the normal and pressed drawables from the activity's
     * resources.
     */
    private void setLikeNormal(ImageView fav){
        fav.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.zhan_img_normal));
    }

    private void setLikeSelected(ImageView fav){
        fav.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.zhan_img_pressed));
    }

    /**
     * Maps dectype to a row type by equals, in the order shown, and the first match wins. dectype
     * must not be null, or the first equals call throws. Any other value yields -1.
     */
    public int getItemViewType(int position) {
         ContentBean bean = beansArrayList.get(position);
        return bean.dectype.equals(MediaBean.ALBUM) ? ALBUM :
                bean.dectype.equals(MediaBean.RING) ? RING:
                        bean.dectype.equals(MediaBean.MUSIC) ? MUSIC :
                                bean.dectype.equals(MediaBean.THREE) ? THREE :
                                        bean.dectype.equals(MediaBean.ALBUMT) ? ALBUMT :
                                                bean.dectype.equals(MediaBean.RINGT) ? RINGT :
                                                        bean.dectype.equals(MediaBean.MUSICT) ? MUSICT :
                                                                bean.dectype.equals(MediaBean.THREET) ? THREET : -1;
    }

    /**
     * Declares all eight row types so that each has its own recycle pool and a header view is
     * never handed to a content row.
     */
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Holder tagged on album rows. It keeps the large-image block, its image and title, and the
     * grid of the remaining albums.
     */
    public class AlbumViewHolder{
        FrameLayout searchT;
        RecyclingImageView imageView;
        TextView title;
        CustomGridView gridView;
    }

    /**
     * Implemented by the list's owner to drive playback. Each method gets the adapter position of
     * the row whose button fired, and it is called before that row starts or stops its own
     * progress.
     */
    public interface  SwitchListner{
        void play(int position);

        void pause(int position);

        void stop(int position);

        void unPause(int position);
    }
}
