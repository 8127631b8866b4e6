/*
 * Base activity that, in onCreate, takes the application's shared NetClient, measures the screen,
 * builds two image loaders over one cache configuration, and then runs the subclass hooks initUI,
 * initHeadView, initListener and initData in that order before styling the status bar. The
 * lifecycle drives the online loader: onPause flushes it and sets it to exit early, onResume
 * clears that flag, onStop stops it and onDestroy destroys it. The remaining methods wrap
 * FragmentTransaction add and replace calls, each with or without a back-stack entry and custom
 * animations, and they default to the container id that fragmentRoot() returns.
 */
package com.synoro.libary.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.synoro.libary.http.NetClient;
import com.synoro.libary.image.CacheConfig;
import com.synoro.libary.image.LocalImageLoader;
import com.synoro.libary.image.OnlineImageLoader;
import com.synoro.libary.util.LogUtil;
import com.synoro.libary.util.StatusBarUtil;

import java.io.File;

public abstract class AbstractFragmentActivity extends FragmentActivity {

    /**
     * Set to this activity in onCreate before initParams runs, so screen measuring and the loaders
     * get a non-null context.
     */
    public Context context;
    /**
     * Assigned only in onCreate; getClient dereferences it, so calling getClient any earlier
     * throws NullPointerException.
     */
    private AbstractApplication mApplication;
    protected NetClient client;
    /**
     * Both stay 0 until initParams measures the screen during onCreate.
     */
    protected int displayW = 0, displayH = 0;
    /**
     * Stays null when getCacheDir returns null or a directory that does not exist.
     */
    protected String cacheDirPath;
    protected File cacheDir;
    protected LocalImageLoader mLocalFetcher;
    protected OnlineImageLoader mOnlineFetcher;
    protected com.synoro.libary.helper.ScreenHelper screenHelper;

    private void initParams () {
        client = getClient();
        screenHelper = com.synoro.libary.helper.ScreenHelper.getInstance();

        displayW = screenHelper.getScreenWidth( context );
        displayH = screenHelper.getScreenHeight( context );

        // getCacheDir is redeclared abstract further down, so this calls the subclass's
        // implementation rather than the platform default.
        cacheDir = getCacheDir();
        // A path is recorded only for an existing directory, while cacheDir itself is kept either
        // way and passed to CacheConfig.
        if ( cacheDir != null && cacheDir.exists() ) {
            cacheDirPath = cacheDir.getAbsolutePath();
        }

        initFetchers();
    }

    /**
     * Both loaders receive the same CacheConfig object, so its directory and the 0.2f memory
     * setting apply to each one.
     */
    private void initFetchers () {
        CacheConfig options = new CacheConfig( cacheDir );
        options.setMemoryPercent( 0.2f );
        mOnlineFetcher = new OnlineImageLoader( context, 0, 0 );
        mLocalFetcher = new LocalImageLoader( context );

        mOnlineFetcher.setCacheConfig( options );
        mLocalFetcher.setCacheConfig( options );
    }

    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The cast throws ClassCastException unless the app's application class extends
        // AbstractApplication.
        mApplication = (AbstractApplication) getApplication();
        context = this;
        // Runs before every subclass hook, so initUI and the later hooks can use client, displayW,
        // displayH and the loaders.
        initParams();
        initUI();
        initHeadView();
        initListener();
        initData();
        // Any exception from status-bar styling is printed and swallowed, so a failure there does
        // not abort activity creation.
        try {
            if ( StatusBarUtil.isSupported() ) {
                StatusBarUtil.apply( this, getWindow() );
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }

    }

    /**
     * Called first among the hooks, right after initParams.
     */
    protected abstract void initUI ();



    /**
     * Delegates to the application, so every activity built on this base shares the single client
     * that the application creates lazily.
     */
    public NetClient getClient () {
        return mApplication.getClient();
    }

    protected abstract void initHeadView ();



    /**
     * 初始化控件监听
     */
    protected abstract void initListener ();


    /**
     * 重写这个方法来添加数据
     */
    protected abstract void initData ();

    /**
     * Returns null until onCreate has run initFetchers.
     */
    public OnlineImageLoader getOnlineImageFetcher (){
        return mOnlineFetcher;
    }

    public LocalImageLoader getLocalImageFetcher (){
        return mLocalFetcher;
    }

    public int getDisplayW () {
        return displayW;
    }

    public int getDisplayH () {
        return displayH;
    }

    public String getCacheDirPath () {
        return cacheDirPath;
    }

    /**
     * Redeclares Context.getCacheDir as abstract, so each subclass must choose the directory that
     * initParams hands to the image cache.
     */
    public abstract File getCacheDir ();


    public abstract String getPageName ();

    /**
     * The null check covers an onCreate that failed before initFetchers, and the try block logs
     * loader exceptions instead of letting them escape onPause.
     */
    @Override
    protected void onPause () {
        super.onPause();
        try {
            if ( mOnlineFetcher != null ) {
                mOnlineFetcher.setPaused( false );
                mOnlineFetcher.setExitEarly( true );
                mOnlineFetcher.flush();
            }
        }catch ( Exception e ){
            LogUtil.printError(e);
        }
    }

    /**
     * Clears the early-exit flag that onPause set, so loading can carry on once the activity is
     * back in the foreground.
     */
    @Override
    protected void onResume () {
        super.onResume();
        try {
            if ( mOnlineFetcher != null ) {
                mOnlineFetcher.setExitEarly( false );
            }
        } catch (Exception e){
            LogUtil.printError(e);
        }
    }



    /**
     * The loader is stopped before the superclass handles onStop.
     */
    @Override
    protected void onStop () {
        if ( mOnlineFetcher != null ) {
            mOnlineFetcher.stop();
        }
        super.onStop();
    }

    /**
     * Unlike onPause and onResume, this method does not catch exceptions from destroy, so they
     * propagate out of onDestroy.
     */
    @Override
    protected void onDestroy () {

        if ( mOnlineFetcher != null ) {
            mOnlineFetcher.destroy();
        }

        super.onDestroy();
    }

    /**
     * commit schedules the change asynchronously, and here and in every helper below it throws
     * IllegalStateException if it is called after the activity has saved its state.
     */
    public void removeFragment ( Fragment fragment ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove( fragment );
        transaction.commit();
    }

    /**
     * Pops only the latest back-stack entry, which undoes the most recent ...AddStack call;
     * fragments added without a back-stack entry are not affected.
     */
    public void removeFragment () {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Adds into the fragmentRoot() container and records the transaction under a null name, so the
     * back button or removeFragment() reverses it.
     */
    public void addFragmentAddStack ( Fragment fragment ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add( fragmentRoot(), fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    public void addFragmentAddStack ( Fragment fragment, int fragmentRoot ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add( fragmentRoot, fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    /**
     * No back-stack entry is recorded, so the back button does not remove this fragment, but
     * removeFragment(Fragment) does.
     */
    public void addFragment ( Fragment fragment ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add( fragmentRoot(), fragment );
        transaction.commit();
    }

    public void addFragment ( Fragment fragment, int fragmentRoot ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add( fragmentRoot, fragment );
        transaction.commit();
    }

    /**
     * replace removes every fragment currently in the container before adding the new one, and the
     * back-stack entry lets a pop restore them.
     */
    public void replaceFragmentAddStack ( Fragment fragment ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( fragmentRoot(), fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    public void replaceFragmentAddStack ( Fragment fragment, int fragmentRoot ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( fragmentRoot, fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    /**
     * The replaced fragments cannot be restored by popping, because no back-stack entry is
     * recorded.
     */
    public void replaceFragment ( Fragment fragment ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( fragmentRoot(), fragment );
        transaction.commit();
    }

    public void replaceFragment ( Fragment fragment, int fragmentRoot ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( fragmentRoot, fragment );
        transaction.commit();
    }


    /**
     * setCustomAnimations applies only to operations added after it in the same transaction, so it
     * must stay before add; enter and exit play now, and popEnter and popExit play when this entry
     * is popped.
     */
    public void addFragmentAddStack ( Fragment fragment,
                                      int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.add( fragmentRoot(), fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }


    public void addFragmentAddStack ( Fragment fragment, int fragmentRoot,
                                      int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.add( fragmentRoot, fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }


    /**
     * Only enter and exit take effect here, because this transaction is never put on the back
     * stack and so is never popped.
     */
    public void addFragment ( Fragment fragment,
                              int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.add( fragmentRoot(), fragment );
        transaction.commit();
    }

    public void addFragment ( Fragment fragment, int fragmentRoot,
                              int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.add( fragmentRoot, fragment );
        transaction.commit();
    }


    /**
     * The same ordering rule applies, with replace instead of add.
     */
    public void replaceFragmentAddStack ( Fragment fragment,
                                          int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.replace( fragmentRoot(), fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    public void replaceFragmentAddStack ( Fragment fragment, int fragmentRoot,
                                          int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.replace( fragmentRoot, fragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    public void replaceFragment ( Fragment fragment,
                                  int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.replace( fragmentRoot(), fragment );
        transaction.commit();
    }


    public void replaceFragment ( Fragment fragment, int fragmentRoot,
                                  int enter, int exit, int popEnter, int popExit ) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations( enter, exit, popEnter, popExit );
        transaction.replace( fragmentRoot, fragment );
        transaction.commit();
    }

    /**
     * Id of the default fragment container.
     */
    public abstract int fragmentRoot ();
}
