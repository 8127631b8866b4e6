/*
 * Base fragment for a list of locally stored ringtones of type T, wiring row actions to playback,
 * ringtone assignment, cropping and deletion. Expanding a row plays its file through the hosting
 * MainActivity's player and records the bean and row holder in static MediaBean fields. The player
 * is then armed to click the following row on completion, so the list keeps playing. Buttons in an
 * expanded row go to setRing, cropRing, a lyric fragment or a delete confirmation. Every listener
 * uses list positions directly as indices into mRingBeans, and subclasses supply startCrop.
 */
package com.talmeria.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telvivio.R;
import com.talmeria.activity.AbstractActivity;
import com.talmeria.activity.MainActivity;
import com.talmeria.adapter.RingAdapt;
import com.talmeria.model.ContentViewHolder;
import com.talmeria.model.MediaBean;
import com.talmeria.task.RIngSetTask;
import com.talmeria.ui.AbstractSlideExpandableListAdapter;
import com.talmeria.ui.LoadMoreListView;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;
import com.talmeria.util.SetRingUtil;
import com.umeng.a.f;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RingLocalFragment<T extends MediaBean> extends AbstarctMainFragment
{
	protected LoadMoreListView mListView;
	protected RingAdapt mRingAdapt;
	protected PullToTopRefreshListView mPullToTopRefreshListView;
	protected int page = 1;

	// 所有歌曲存放这里
	protected ArrayList<T> mRingBeans = new ArrayList<T>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getPageName()
	{
		return null;
	}

	@Override
	protected void initHeadView(View headView)
	{

	}

	@Override
	public void initListener()
	{
		// Positions delivered here index straight into mRingBeans, so the rows must mirror that
		// list in the same order; the ids after the listener are the views that trigger it.
		mListView.setItemActionListener(new LoadMoreListView.OnActionClickListener()
		{
			@Override
			public void onClick(final View view, View actionView, final int position)
			{
				final T bean = mRingBeans.get(position);
				String scrPath = bean.getSrcPath();
				bean.setSrcPath(scrPath);
				final File file = new File(scrPath);
				// textView2 and textView3 share the crop branch, and textView6 is the delete
				// action shown only in an open row.
				switch (actionView.getId())
				{
				case R.id.textView1:
					// 设为铃声
					f.b(context, Config.UMEVENT.playOnline_Set.name());
					// For a file present on disk, setRing shows the ringtone-type dialog directly.
					setRing(bean, new DownFinishListener()
					{
						@Override
						public void onDownFish(MediaBean ring)
						{
							showSetRingDialog(ring);
						}
					});
					break;
				case R.id.textView2:
				case R.id.textView3:
					// 裁剪
					cropRing(bean, new DownFinishListener()
					{
						@Override
						public void onDownFish(MediaBean ring)
						{
							getMainActivity().stopPlayer();
							startCrop(ring);
						}
					});
					break;
				case R.id.textView5:
					// The lyric fragment's callbacks route back to this fragment's setRing and
					// cropRing for the same bean.
					LrcFragment.launch(getMainActivity(), bean, new LrcFragment.LrcClickListener()
					{
						@Override
						public void shareRing()
						{
							final AbstractActivity context = (AbstractActivity) getActivity();
						}

						@Override
						public void setRing()
						{
							RingLocalFragment.this.setRing(bean, new DownFinishListener()
							{
								@Override
								public void onDownFish(MediaBean ring)
								{
									showSetRingDialog(ring);
								}
							});
						}

						@Override
						public void cropRing()
						{
							RingLocalFragment.this.cropRing(bean, new DownFinishListener()
							{
								@Override
								public void onDownFish(MediaBean ring)
								{
									getMainActivity().stopPlayer();
									startCrop(ring);
								}
							});
						}
					});
					break;
				case R.id.textView6:
					// 删除裁剪
					new AlertDialog.Builder(context)
							.setTitle(R.string.tip)
							.setMessage("确定删除该歌曲吗？")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											// The position was captured when the action fired, so
											// removing by that index relies on the list not
											// changing while the dialog is open.
											view.performClick();
											SetRingUtil.deleteRing(context,
													file.getAbsolutePath());
											// The file is deleted first, then the bean is removed
											// and the adapter refreshed so the row disappears.
											mRingBeans.remove(position);
											mRingAdapt.notifyDataSetChanged();
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
										}
									}).show();
					break;

				}
			}
		}, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView5, R.id.textView6);

		// open shows play controls and swaps textView4 for the delete action; close reverses this
		// and stops the shared player.
		mListView.setExpandListener(new AbstractSlideExpandableListAdapter.ExplandListener()
		{
			@Override
			public void open(View view, final int position)
			{
				final T bean = mRingBeans.get(position);
				final ContentViewHolder tag = (ContentViewHolder) view.getTag();
				tag.playContral.setVisibility(View.VISIBLE);
				View divider2 = view.findViewById(R.id.divider2);
				divider2.setVisibility(View.GONE);
				view.findViewById(R.id.textView4).setVisibility(View.GONE);
				view.findViewById(R.id.textView6).setVisibility(View.VISIBLE);

				MediaBean.mplayingRing = bean;

				// Only one holder is kept in MediaBean.mViewHolder, so a different previously open
				// row is reset before this one replaces it, leaving at most one row in playing
				// state.
				if (MediaBean.mViewHolder != null && MediaBean.mViewHolder != tag)
				{
					MediaBean.mViewHolder.reset();
				}
				MediaBean.mViewHolder = tag;

				// playLocal calls the prepared callback synchronously after a successful play,
				// which starts this row's progress bar.
				playLocal(bean, position, new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						// 开始播放进度条
						tag.startProgress(getMainActivity(), bean);
					}
				});
			}

			@Override
			public void close(View view, int flag)
			{
				getMainActivity().stopPlayer();

				ContentViewHolder tag = (ContentViewHolder) view.getTag();
				view.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
				tag.playContral.setVisibility(View.GONE);
				tag.playImageButton.reset();

				// Clearing the static playing bean marks that nothing is playing for other rows
				// and holders.
				MediaBean.mplayingRing = null;
				// 停止时间进度条
				tag.destoryProgress();
			}
		});

		// Maps a row's play-button states onto the activity player; mplayingRing is set while
		// playing and cleared on pause and stop.
		mRingAdapt.setSwitchListner(new RingAdapt.SwitchListner()
		{

			@Override
			public void unPause(int position)
			{
				final T bean = mRingBeans.get(position);
				MediaBean.mplayingRing = bean;
				getMainActivity().unPausePlayer();
			}

			@Override
			public void stop(int position)
			{
				MediaBean.mplayingRing = null;
				getMainActivity().stopPlayer();
			}

			@Override
			public void play(int position)
			{
				final T bean = mRingBeans.get(position);
				// No prepared listener is passed, so this path does not start the row's progress
				// bar.
				playLocal(bean, position, null);
				MediaBean.mplayingRing = bean;
			}

			@Override
			public void pause(int position)
			{
				MediaBean.mplayingRing = null;
				getMainActivity().pausePlayer();
			}
		});
	}

	/**
	 * getActivity returns null once the fragment is detached, and the cast assumes the host is a
	 * MainActivity.
	 */
	@Override
	public MainActivity getMainActivity()
	{
		return (MainActivity) getActivity();
	}

	@Override
	public void initView(View view)
	{
	}

	@Override
	public void initData()
	{
	}

	/**
	 * Acts only when the bean's source file exists; otherwise nothing happens.
	 */
	public void setRing(final MediaBean bean, DownFinishListener listener)
	{
		final String scrPath = bean.getSrcPath();
		File file = new File(scrPath);
		if (file != null && file.exists())
		{
			showSetRingDialog(bean);
		}
	}

	public void cropRing(final MediaBean bean, DownFinishListener listener)
	{
		final String scrPath = bean.getSrcPath();
		File file = new File(scrPath);
		if (file != null && file.exists())
		{
			// Playback is stopped before the bean goes to the subclass's startCrop.
			getMainActivity().stopPlayer();
			startCrop(bean);
		}
	}

	/**
	 * 播放本地歌曲
	 * 
	 * @param bean
	 * @param position
	 */
	final void playLocal(MediaBean bean, final int position, MediaPlayer.OnPreparedListener listener)
	{
		File file = new File(bean.getSrcPath());
		// Once the file plays, the next row is armed to play when it completes.
		if (file != null && file.exists() && getMainActivity().play(file))
		{
			// 播放成功
			if (listener != null)
			{
				// The listener receives the activity's current MediaPlayer right after play
				// reports success.
				listener.onPrepared(getMainActivity().getCurrentPlay());
			}
			try
			{
				// For the last row, playNext throws because no next bean exists; the catch logs
				// it, so that row plays without chaining onward.
				playNext(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放下一首
	 * 
	 * @param position
	 */
	public void playNext(final int position) throws Exception
	{
		// Example: position 4 with five beans gives nextIndex 5, and get throws
		// IndexOutOfBoundsException before any completion listener is set.
		final int nextIndex = position + 1;
		final MediaBean bean = mRingBeans.get(nextIndex);
		MediaPlayer mediaPlayer = getMainActivity().getCurrentPlay();
		// This replaces any earlier completion listener on the shared player, so only the most
		// recently started row chains to its successor.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// The child index is the adapter index minus the first visible position, plus the
				// list's header rows. For example, nextIndex 3 with first visible 2 and no header
				// gives child 1. If that row has scrolled off screen, getChildAt returns null and
				// playback is stopped instead.
				View viewNext = mListView.getChildAt(nextIndex + mListView.getHeaderViewsCount()
						- mListView.getFirstVisiblePosition());
				if (viewNext != null)
				{
					// Clicking the next row's view hands off to the list's own click handling for
					// that row.
					viewNext.performClick();
				}
				else if (getMainActivity() != null)
				{
					getMainActivity().getPlay().stop();
				}
			}
		});
	}

	/**
	 * Index of the row chosen in the ringtone-type dialog; -1 until a row is clicked, and reset
	 * each time the dialog opens.
	 */
	int currentPos = -1;

	/**
	 * 显示设置铃声弹出框
	 * 
	 * @param bean
	 */
	final void showSetRingDialog(final MediaBean bean)
	{
		currentPos = -1;
		final String[] dialogText = new String[]
		{ "来电铃声", "短信铃声", "闹钟铃声" };

		// Per-row selection drawables, with row 0 pressed at first; the click handler rewrites
		// this array to move the mark.
		final int[] ids = new int[]
		{ R.drawable.select_pressed, R.drawable.select_normal, R.drawable.select_normal };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.set_ring_view, null);
		final ListView ringSetListView = (ListView) view.findViewById(R.id.set_ring_list);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < dialogText.length; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SET_INFO", dialogText[i]);
			map.put("IDS", ids[i]);
			list.add(map);
		}
		// The adapter binds SET_INFO to text_item and IDS to radio_button, and uses list as its
		// data, so rebuilding list changes what it shows.
		final SimpleAdapter adapter = new SimpleAdapter(context, list,
				R.layout.set_ring_view_item, new String[]
				{ "SET_INFO", "IDS" }, new int[]
				{ R.id.text_item, R.id.radio_button });
		ringSetListView.setAdapter(adapter);
		builder.setView(view);
		final Dialog dialog = builder.create();
		ringSetListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Rebuilds all three rows with only the clicked one pressed, then resets the
				// adapter so the list redraws. Example: clicking row 2 gives normal, normal,
				// pressed and currentPos 2.
				list.clear();
				for (int i = 0; i < ids.length; i++)
				{
					if (i == position)
					{
						ids[i] = R.drawable.select_pressed;
					}
					else
					{
						ids[i] = R.drawable.select_normal;
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("SET_INFO", dialogText[i]);
					map.put("IDS", ids[i]);
					list.add(map);
				}
				ringSetListView.setAdapter(adapter);
				currentPos = position;
			}
		});
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1 means no row has been clicked in this dialog yet and falls back to the
				// incoming-call ringtone, which matches row 0 being drawn selected at first.
				if (currentPos == 0 || currentPos == -1)
				{
					// 默认来电铃声
					new RIngSetTask(bean, getMainActivity(), RIngSetTask.SET.Ringtone).execute();
				}
				else if (currentPos == 1)
				{
					// 短信铃声
					new RIngSetTask(bean, getMainActivity(), RIngSetTask.SET.Notification)
							.execute();
				}
				else if (currentPos == 2)
				{
					// Row 2 sets the alarm sound; RIngSetTask runs the assignment, and the dialog
					// closes right after starting it.
					new RIngSetTask(bean, getMainActivity(), RIngSetTask.SET.Alarm).execute();
				}
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel closes the dialog without setting anything.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 跳转到裁剪界面
	 */
	public abstract void startCrop(MediaBean ring);

	/**
	 * Callback handed a bean once its file is ready for setting or cropping.
	 */
	public interface DownFinishListener
	{
		void onDownFish(MediaBean ring);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		// Playback is stopped before the fragment is torn down, which needs the fragment still
		// attached so getMainActivity is not null.
		getMainActivity().stopPlayer();
		super.onDestroy();
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container)
	{
		return null;
	}

}
