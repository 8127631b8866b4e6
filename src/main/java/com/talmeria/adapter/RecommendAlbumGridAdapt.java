/*
 * Binds RecAlbumBean items into grid cells that show only a cover and a title. Each cover is
 * loaded through the MainActivity image fetcher, sized to the activity's album dimensions, and
 * cached in a file named by the item's cacheKey. Tapping a cell opens the detail screen through
 * Lancher. Unlike the list adapter, it sets no placeholder and reports no play.
 */
package com.talmeria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synoro.libary.f.BaseImageRequest;
import com.synoro.libary.ui.RecyclingImageView;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.RecommendDetailFragment;
import com.talmeria.model.RecAlbumBean;

import java.io.File;
import java.util.List;

public class RecommendAlbumGridAdapt  extends ArrayAdapter<RecAlbumBean> {
    public static class ViewHolder {
            private RecyclingImageView imageView;
            private TextView title;
    }
    
	private final LayoutInflater mInflater;

	public RecommendAlbumGridAdapt(Context context, int resource,
			List<RecAlbumBean> objects) {
		super(context, resource, objects);
        // Throws ClassCastException unless the context is a MainActivity; the final field declared
        // below is assigned here.
        mainActivity=(MainActivity)context;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

    final MainActivity mainActivity;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecAlbumBean item = getItem(position);
    	ViewHolder holder;
    	// Inflates a cell and attaches its holder only when no recycled view is given.
    	if (convertView == null) {
    		holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.rec_album_detail_footer_item_gridview, parent, false);
            holder.imageView = (RecyclingImageView)convertView.findViewById(R.id.cimage);
    		holder.title=(TextView)convertView.findViewById(R.id.ctitle);
            convertView.setTag(holder);
    	} else {
            holder = (ViewHolder) convertView.getTag();
    	}
    	
        // No placeholder is set, so a recycled cell may show its previous cover until the new one
        // loads.
        BaseImageRequest request = new BaseImageRequest(new File(mainActivity.getCacheDir(), item.mImageItemBean.cacheKey));
        request.setSize(mainActivity.getAlbumW(),  mainActivity.getAlbumH());
        request.setCompressFormat(Bitmap.CompressFormat.JPEG);
        request.setUrl(item.mImageItemBean.imgUrl);
        mainActivity.getOnlineImageFetcher().loadImage(request, holder.imageView);
    	holder.title.setText("" + item.mtitle);
    	// The listener is reset on every bind so a recycled cell opens its current item.
    	convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	RecommendDetailFragment.Lancher(mainActivity, item);
            }
    	});
        return convertView;
        
	}
}
