/*
 * List adapter that shows each UserBean as a row with a circular avatar, nickname, description and
 * a follow toggle, hosted in a MainActivity. getView reuses rows through ViewHolder tags, builds
 * an avatar ImageRequest and hands it to the optional FavItemLinster to load. updateFollwer sets
 * the toggle's icon and click action from isAttention. A click asks for login when no user is
 * signed in. Otherwise it posts to the delete or get attention URL and, on success, flips the
 * bean, adjusts the current user's attentionCount and rebinds the toggle.
 */
package com.talmeria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoro.libary.http.RequestParams;
import com.synoro.libary.http.ResponseHandler;
import com.synoro.libary.image.ImageRequest;
import com.synoro.libary.util.DensityUtil;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.fragment.AnotherMainFragment;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.model.UserBean;
import com.talmeria.ui.shapeimageview.CircularImageView;
import com.talmeria.util.Config;

import java.io.File;
import java.util.List;

public class AllUserFavListAdapt extends ArrayAdapter<UserBean> {

	private final LayoutInflater mInflater;
	final MainActivity mainActivity;
	protected int width = 0;

	public AllUserFavListAdapt(Context context, int resource, List<UserBean> objects) {
		super(context, resource, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be a MainActivity; any other context throws ClassCastException here.
		mainActivity = (MainActivity) context;
		// Avatar size is 60dp converted to pixels and is used as both the request width and
		// height.
		width = DensityUtil.dipToPx(context, 60f);
	}


	/**
	 * When this is null, getView still builds the image request but nothing loads it.
	 */
	private FavItemLinster mLinster;

	public void setItemLinster(FavItemLinster linster) {
		mLinster = linster;
	}


	public static class ViewHolder {
		private CircularImageView imageView;
		private TextView tvName;
		private TextView tvContent;
		private ImageView follower;
	}

	/**
	 * Supplied by the owner to perform the actual load of the request into the row's avatar view.
	 */
	public interface FavItemLinster {
		void loadImage(ImageRequest request, CircularImageView imageView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserBean item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fg_fav_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (CircularImageView) convertView.findViewById(R.id.fuser_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.cm_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.cm_content);
			holder.follower = (ImageView) convertView.findViewById(R.id.follower);
			// This is only the initial icon; updateFollwer sets the real one on every bind.
			holder.follower.setImageResource(R.drawable.musiccrop_attention_normal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each user's image is cached in a file named by cacheKey in the activity cache directory.
		ImageRequest request = new ImageRequest(new File(mainActivity.getCacheDir(), item.cacheKey));
		request.setSize(width, width);
		request.setCompressFormat(Bitmap.CompressFormat.JPEG);

		request.setUrl(item.headUrl);
		if (mLinster != null) {
			mLinster.loadImage(request, holder.imageView);
		}

		holder.tvName.setText(item.nickName);
		holder.tvContent.setText(item.description);
		// Row taps do nothing; only the avatar reacts, passing the user's id to
		// AnotherMainFragment.lancher.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnotherMainFragment.lancher(mainActivity, item.id);
			}
		});
		// Both branches rebind the toggle, because a recycled row still holds the previous item's
		// icon and listener.
		if (item.isAttention) {
			updateFollwer(holder.follower, true, position);
		} else {
			updateFollwer(holder.follower, false, position);
		}
		return convertView;
	}

	/**
	 * Click handlers look the bean up by position when clicked, so they act on whatever item is at
	 * that position at that time.
	 */
	final void updateFollwer(final ImageView attentionView, boolean isAttention, final int position) {

		if (isAttention) {
			attentionView.setImageResource(R.drawable.musiccrop_attention_been);
			attentionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no signed-in user, a LoginFragment is pushed onto the back stack and
					// nothing is posted. Its update callback is empty, so the toggle does not
					// change after login.
					if (mainActivity.getmApplication().getCurrentUser() == null) {
						LoginFragment frag = new LoginFragment();
						frag.setUpdateListener(new LoginFragment.UpdateListener() {

							@Override
							public void update() {

							}
						});
						mainActivity.addFragmentAddStack(frag);
					} else {

						RequestParams params = new RequestParams();
						final UserBean bean = getItem(position);
						// To unfollow, the user's id is posted to the delete URL. On success the
						// signed-in user's count drops by one, for example from 12 to 11.
						params.put("userId", bean.id);
						mainActivity.getClient().post(mainActivity, Config.DELETE_ATTENTION_URL(), params,
								new ResponseHandler() {
									@Override
									public void onSuccess(String response) {
										if (mainActivity != null) {
											if (mainActivity.getmApplication().getCurrentUser() != null)
												mainActivity.getmApplication().getCurrentUser().attentionCount--;
											bean.isAttention = false;
											// Rebinding with false swaps the icon and installs the
											// follow listener, so the next tap follows again.
											updateFollwer(attentionView, false, position);
											notifyDataSetChanged();

											super.onSuccess(response);
										}
									}

								});
					}
				}
			});
		} else {
			attentionView.setImageResource(R.drawable.musiccrop_attention_normal);
			attentionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mainActivity.getmApplication().getCurrentUser() == null) {
						LoginFragment frag = new LoginFragment();
						frag.setUpdateListener(new LoginFragment.UpdateListener() {

							@Override
							public void update() {

							}
						});
						mainActivity.addFragmentAddStack(frag);
					} else {
						RequestParams params = new RequestParams();
						final UserBean bean = getItem(position);
						params.put("userId", bean.id);
						// To follow, the same flow runs against the get URL, incrementing
						// attentionCount and rebinding with true.
						mainActivity.getClient().post(mainActivity, Config.GET_ATTENTION_URL(), params,
								new ResponseHandler() {
									@Override
									public void onSuccess(String response) {
										if (mainActivity != null) {
											if (mainActivity.getmApplication().getCurrentUser() != null)
												mainActivity.getmApplication().getCurrentUser().attentionCount++;
											bean.isAttention = true;
											updateFollwer(attentionView, true, position);
											super.onSuccess(response);

										}
									}

								});
					}

				}
			});
		}
	}
}
