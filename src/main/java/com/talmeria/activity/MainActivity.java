/*
 * Inside super.onCreate, initUI, initHeadView, initListener and initData find the views, wire the
 * menu button and the container listeners, and on first creation add both menus and page 0.
 * onCreate then starts the splash, the splash sync and the update check on first creation only,
 * and logs in with a saved token when the application has no user. currentIndex survives restarts
 * through the saved state and is marked in the left menu on the first onStart. Keys and back
 * presses go first to the page on top, which topFragment finds across the three page containers.
 */
package com.talmeria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.d.BaseRequestParams;
import com.synoro.libary.util.PreferenceHelper;
import com.telvivio.R;
import com.talmeria.exception.HttpCodeException;
import com.talmeria.fragment.AbstarctMainFragment;
import com.talmeria.fragment.LeftContralFragment;
import com.talmeria.fragment.LoginFragment;
import com.talmeria.fragment.MedialLocalFragment;
import com.talmeria.fragment.MusicHouseFragment;
import com.talmeria.fragment.RecommendMainFragment;
import com.talmeria.fragment.RightContralFragment;
import com.talmeria.fragment.SearchHomeFragment;
import com.talmeria.fragment.SplashImageFragment;
import com.talmeria.manager.SplashManager;
import com.talmeria.manager.UpdateManager;
import com.talmeria.model.UserBean;
import com.talmeria.util.AccessTokenKeeper;
import com.talmeria.util.Config;

import java.io.File;

/**
 * The main screen. Under the title bar R.id.main_content holds the page chosen in the left menu
 * (LeftContralFragment, in the left drawer; RightContralFragment sits in the right one). Pages
 * opened over all that go into R.id.main_root or into R.id.main above it (see fragmentRoot).
 * It starts on the recommended periodicals.
 */
public class MainActivity extends AbstractActivity {

	/**
	 * Saved-state key of currentIndex.
	 */
	private static final String KEY_INDEX = "leftIndex";

	private DrawerLayout drawerLayout;
	private View leftMenu;
	private ImageView menuButton;
	private ImageView searchButton;
	private LeftContralFragment leftFragment;

	/**
	 * Left-menu index of the page in R.id.main_content.
	 */
	private int currentIndex = 0;
	/**
	 * Set on the first onStart, so later starts leave the highlight to leftClick.
	 */
	private boolean menuMarked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The four hooks run inside super.onCreate, before AbstractActivity has set mApplication;
		// what needs it comes after.
		super.onCreate(savedInstanceState);
		// A null state means a fresh start, not a restore after the system recreated the activity;
		// only then do the splash, splash sync and update check run.
		if (savedInstanceState == null) {
			SplashImageFragment.launch(this);
			SplashManager.getInstance().splashSync(this);
			new UpdateManager().checkUpdate(this, getClient());
		} else {
			// On restore the fragment manager brings the page back, so only the index is read; 0
			// when it is missing.
			currentIndex = savedInstanceState.getInt(KEY_INDEX, 0);
		}
		String token = PreferenceHelper.getInstance().getString(this, "token", "");
		// An empty token means no saved login; failure and finish need no action here.
		if (getmApplication().getUser_2() == null && !TextUtils.isEmpty(token)) {
			autoLogin(token, new LoginListener() {

				@Override
				public void loginSucc(UserBean user) {
					// initData has set leftFragment inside super.onCreate, before autoLogin is
					// called.
					leftFragment.update();
				}

				@Override
				public void loginFail(HttpCodeException throwable) {
				}

				@Override
				public void loginFinish() {
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The menu's views exist once super.onStart has run the fragment transactions.
		if (!menuMarked) {
			menuMarked = true;
			leftFragment.highlightItem(currentIndex);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that a restore marks the same menu item again.
		outState.putInt(KEY_INDEX, currentIndex);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftMenu = findViewById(R.id.left_slider_menu_layout);
		menuButton = (ImageView) findViewById(R.id.imgLeftMenu);
		searchButton = (ImageView) findViewById(R.id.imgRightMenu);
	}

	@Override
	protected void initHeadView() {
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles: it closes an open left drawer, else opens it.
				if (drawerLayout.isDrawerOpen(leftMenu)) {
					drawerLayout.closeDrawer(leftMenu);
				} else {
					drawerLayout.openDrawer(leftMenu);
				}
			}
		});
	}

	@Override
	protected void initListener() {
		// While a page is shown in one of the full-screen containers, the container takes the
		// touches the page leaves, so they don't reach the screen under it.
		ViewGroup.OnHierarchyChangeListener coverWhileFilled = new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
				parent.setClickable(true);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				ViewGroup group = (ViewGroup) parent;
				// The removed child is subtracted only if still counted when this runs; e.g.
				// removing the only child gives 1-1 or 0-0, both 0, so the container stops taking
				// touches.
				int left = group.getChildCount() - (group.indexOfChild(child) >= 0 ? 1 : 0);
				parent.setClickable(left > 0);
			}
		};
		((ViewGroup) findViewById(R.id.main_root)).setOnHierarchyChangeListener(coverWhileFilled);
		((ViewGroup) findViewById(R.id.main)).setOnHierarchyChangeListener(coverWhileFilled);
	}

	@Override
	protected void initData() {
		// After a restart of the activity the fragment manager has brought the menus and the page
		// back already.
		leftFragment = (LeftContralFragment) getSupportFragmentManager().findFragmentById(R.id.left_slider_menu_layout);
		// Only on first creation are both menus added and page 0 shown; after a restore all three
		// come back from the fragment manager and currentIndex from the saved state.
		if (leftFragment == null) {
			leftFragment = new LeftContralFragment();
			replaceFragment(leftFragment, R.id.left_slider_menu_layout);
			replaceFragment(new RightContralFragment(), R.id.right_slider_menu_layout);
			// leftClick needs leftFragment, which is why it comes after the assignment.
			leftClick(0);
		}
	}

	/**
	 * The directory of the image cache files.
	 */
	@Override
	public File getCacheDir() {
		// Returns the base context's cache directory.
		return getBaseContext().getCacheDir();
	}

	@Override
	public String getPageName() {
		return "main";
	}

	/**
	 * The default container of the pages opened over the screen: R.id.main_root, or R.id.main
	 * while that shows a page, since R.id.main lies above R.id.main_root and would hide the new one.
	 */
	@Override
	public int fragmentRoot() {
		// E.g. with one page in R.id.main the next one goes there too; with R.id.main empty it
		// goes to R.id.main_root.
		return ((ViewGroup) findViewById(R.id.main)).getChildCount() > 0 ? R.id.main : R.id.main_root;
	}

	/**
	 * Shows the page of left-menu item index in R.id.main_content (0 recommended periodicals, 1 music
	 * library, 2 search, 3 local music), marks the item and closes the menu.
	 */
	public void leftClick(int index) {
		Fragment page;
		switch (index) {
		case 0:
			page = new RecommendMainFragment();
			break;
		case 1:
			page = new MusicHouseFragment();
			break;
		case 2:
			page = new SearchHomeFragment();
			break;
		case 3:
			page = new MedialLocalFragment();
			break;
		default:
			// Any other index changes nothing, not even currentIndex.
			return;
		}
		currentIndex = index;
		// A page with a search sets the button up again through showSearch.
		searchButton.setVisibility(View.GONE);
		replaceFragment(page, R.id.main_content);
		// Needs leftFragment, which initData sets before its first call here.
		leftFragment.highlightItem(index);
		drawerLayout.closeDrawer(leftMenu);
	}

	/**
	 * Shows the title bar's search button, which then calls listener.
	 */
	public void showSearch(View.OnClickListener listener) {
		searchButton.setOnClickListener(listener);
		searchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Tells the server that an item started playing; periodicalId is its album's id or "".
	 */
	public void addPlayNum(int type, String id, String periodicalId) {
		BaseRequestParams params = new BaseRequestParams();
		// type is sent as its decimal text, e.g. 2 becomes "2".
		params.put("type", type + "");
		params.put("id", id);
		params.put("periodicalId", periodicalId);
		// The empty handler ignores the reply; the call only reports.
		getClient().post(this, Config.GET_ADD_PLAYNUM_URL(), params, new TextResponseHandler() {
		});
	}

	/**
	 * Tells the server that an item of the album periodicalId went into the editor.
	 */
	public void addCropNum(String periodicalId) {
		BaseRequestParams params = new BaseRequestParams();
		params.put("periodicalId", periodicalId);
		// Likewise the reply is not read.
		getClient().post(this, Config.GET_ADD_CROPNUM_URL(), params, new TextResponseHandler() {
		});
	}

	/**
	 * After a login or a registration: keeps the user, shows it in the left menu, lets listener
	 * (may be null) close the login page, and opens the menu on the user's header.
	 */
	public void showUserCenter(UserBean user, LoginFragment.UpdateListener listener) {
		getmApplication().setUser(user);
		leftFragment.update();
		if (listener != null) {
			listener.update();
		}
		drawerLayout.openDrawer(leftMenu);
	}

	/**
	 * Ends the Sina Weibo session: the saved token goes.
	 */
	public void logout() {
		AccessTokenKeeper.clear(this);
		// Re-read after clearing, so mAccessToken holds what the keeper now returns instead of the
		// old session.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
	}

	/**
	 * After the user has been logged out: the left menu shows the logged-out header.
	 */
	public void loginOut() {
		leftFragment.update();
	}

	/**
	 * The page on top may take a key first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AbstarctMainFragment top = topFragment();
		// A page that returns true consumes the key; otherwise the activity's default handling
		// runs.
		if (top != null && top.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back closes the page on top when it allows (canBack), else the open menu, else the screen.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			AbstarctMainFragment top = topFragment();
			// With no page found the entry is still removed; a page that refuses keeps back from
			// doing anything else, since the return below consumes the press.
			if (top == null || top.canBack()) {
				removeFragment();
			}
			return;
		}
		// Only with an empty back stack does back reach the drawer, and then the activity's
		// default handling.
		if (drawerLayout.isDrawerOpen(leftMenu)) {
			drawerLayout.closeDrawer(leftMenu);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * The page shown on top: the last one added to R.id.main, else to R.id.main_root, else the
	 * current page.
	 */
	private AbstarctMainFragment topFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// Checked from the topmost container down: R.id.main lies above R.id.main_root, which
		// covers R.id.main_content.
		int[] containers = { R.id.main, R.id.main_root, R.id.main_content };
		for (int container : containers) {
			Fragment fragment = fm.findFragmentById(container);
			// findFragmentById can also return a fragment held only on the back stack; isAdded
			// keeps just the attached ones, and fragments of other types are passed over.
			if (fragment instanceof AbstarctMainFragment && fragment.isAdded()) {
				return (AbstarctMainFragment) fragment;
			}
		}
		return null;
	}
}
