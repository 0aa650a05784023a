/*
 * Base screen that builds a shared frame (navigation bar, content area, overlay) and lets
 * subclasses fill it through abstract hooks that onCreate calls in a fixed order. Subclasses
 * supply a layout id, may add a popup fragment or a play-list control panel, and may opt into a
 * broadcast receiver that is registered in onCreate and unregistered in onDestroy. The remaining
 * methods are thin fragment-transaction helpers and back-key handling that collapses an expanded
 * control panel before normal back behavior.
 */
package com.youku.tv.assistant.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.ui.virtualcontroller.PlayListsControlLayout;
import com.youku.tv.assistant.ui.virtualcontroller.PlayVirtualControllerPage;

public abstract class BaseActivity extends FragmentActivity implements BroadcastManager.BroadcastCallback {
	private BroadcastReceiver receiver;
	/**
	 * Looked up from the application-wide broadcast manager on each call rather than cached.
	 */
	private BroadcastManager getDataBroadcase() {
		return AppContext2.getInstance().getBroadcastManager();
	}
	
	/**
	 * Null until onCreate sets it to the runtime class's simple name, so each subclass gets its
	 * own tag.
	 */
	protected String TAG=null;
	protected FrameLayout mContentLayout;
	public NavBarLayout navBarLayout;
	protected PlayListsControlLayout playListsControlLayout;
	protected abstract int getLayoutId();
	protected abstract void initDate(Bundle savedInstanceState);
	protected abstract void findViewById();
	protected boolean setNavBarOverlay(){
		return false;
	}
	/**
	 * Called in both onCreate and onDestroy; it must give the same answer both times so that the
	 * receiver registered at creation is the one unregistered.
	 */
	protected abstract boolean registerReceiver();
	protected abstract void setBroadcaseFilter(IntentFilter intentfilter);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG=getClass().getSimpleName();
		// Hardware volume keys adjust the ring stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_RING);
		setContentView(R.layout.activity_base);

		navBarLayout=(NavBarLayout)findViewById(R.id.layout_nav_bar);
		mContentLayout=(FrameLayout)findViewById(R.id.layout_content);
		
		// Replacing the content frame's params with bare match-parent RelativeLayout params drops
		// any positioning rules it had, so it fills the whole parent.
		if(setNavBarOverlay()){
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mContentLayout.setLayoutParams(layoutParams);
		}
		
		int layoutId = getLayoutId();
		if (layoutId != 0) {

			// Inflating with a null parent ignores the layout attributes on the root of the
			// subclass layout; a layout id of 0 adds nothing here.
			View contentView = LayoutInflater.from(this).inflate(layoutId,
					null);
			mContentLayout.addView(contentView);
		}

		initPopupFragment(getPopupFragment());
		if (showPlayControlLayout()) {
			playListsControlLayout = new PlayListsControlLayout(this);
			FrameLayout framLayout = (FrameLayout) findViewById(R.id.layout_overlay_content);
			framLayout.addView(playListsControlLayout);
		}
		// The filter starts empty and the subclass adds its actions before registration; the
		// receiver is created with this activity as its callback, so events arrive in onReceive.
		if (registerReceiver()) {
			receiver = getDataBroadcase().createReceiver(this);
			IntentFilter receiverFilter = new IntentFilter();
			setBroadcaseFilter(receiverFilter);
			getDataBroadcase().register(receiver, receiverFilter);			
		}
		// Subclass hooks run last and in this order, so views exist when initTitle and initDate
		// run, and initDate can rely on the receiver already being registered.
		findViewById();
		initTitle(navBarLayout);
		initDate(savedInstanceState);
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (registerReceiver()) {
			getDataBroadcase().unregister(receiver);
		}
	}
	
	protected void initPopupFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.layout_content, fragment);
			transaction.commit();
		}
	}
	
	public void collapsePanel(){
		if(playListsControlLayout != null){
			playListsControlLayout.collapsePanel();
		}
	}
	
	/**
	 * The panel only expands while DeviceConnectionManager reports a connection; otherwise the
	 * call does nothing.
	 */
	public void expandPanel() {
		if (playListsControlLayout != null) {
			if(DeviceConnectionManager.getInstance().isConnected()){
				playListsControlLayout.expandPanle();
			}
		}
	}
	
	
	/**
	 * 子类可以重写，如果有弹出fragment存在时
	 * @return
	 */
	protected Fragment getPopupFragment() {
		return null;
	}
	public void initTitle(NavBarLayout navBarLayout) {}
	protected boolean showPlayControlLayout(){
		return false;
	}
	/**
	 * Has no effect when the subclass did not ask for the control panel.
	 */
	public void setShowPlayControlLayout(boolean show) {
		if (playListsControlLayout != null) {
			int visible = show ? View.VISIBLE : View.GONE;
			playListsControlLayout.setVisibility(visible);
		}
	}
	
	/**
	 * description 添加fragment时使用,有动画
	 * 
	 * @param fragment
	 * @param enterAnim
	 * @param exitAnim
	 */
	protected void addFragment(int resId,Fragment fragment, int enterAnim, int exitAnim) {
		addFragment(resId,fragment, false, null, enterAnim, exitAnim);
	}
	
	protected void addFragment(int resId,Fragment fragment, String tag) {
		addFragment(resId,fragment, false, tag);
	}
	
	public void addFragment(int resId,Fragment fragment) {
		addFragment(resId,fragment, false);
	}
	
	protected void addFragment(int resId,Fragment fragment, boolean addToStack) {
		addFragment(resId,fragment, addToStack, null);
	}

	/**
	 * description 添加fragment时使用,没有动画
	 * 
	 * @param fragment
	 * @param addToStack
	 * @param tag
	 */
	protected void addFragment(int resId,Fragment fragment, boolean addToStack, String tag) {
		addFragment(resId,fragment, addToStack, tag, 0, 0);
	}

	/**
	 * description 添加fragment时使用
	 * 
	 * @param fragment
	 * @param addToStack
	 * @param tag
	 * @param enterAnim
	 * @param exitAnim
	 */
	protected void addFragment(int resId,Fragment fragment,boolean addToStack,String tag,int enterAnim,int exitAnim) {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		// Custom animations are applied only when both ids are non-zero, so the overloads that
		// pass 0, 0 add without animation; a null tag adds the fragment untagged.
		if(enterAnim!=0&&exitAnim!=0){
			transaction.setCustomAnimations(enterAnim,exitAnim);
		}
		if(tag==null){
			transaction.add(resId,fragment);
		} else {
			transaction.add(resId,fragment, tag);
		}
		// commit schedules the transaction, so the fragment is not yet attached when this method
		// returns.
		transaction.commit();
	}
	
	protected void showFragment(Fragment fragment) {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.show(fragment);
		transaction.commit();
	}
	
	protected void hideFragment(Fragment fragment) {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.hide(fragment);
		transaction.commit();
	}
	
	protected void removeFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}
	
	protected Fragment findFragment(int resId) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentById(resId);
	}
	
	protected void replaceFragment(int resId,Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(resId, fragment);
		transaction.commit();
	}
	/**
	 * The cast is unchecked: a wrong target type fails with ClassCastException where the result is
	 * assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int viewId){
		return (T)findViewById(viewId);
	}
	
	/**
	 * 监听广播,具体操作在子类实现
	 */
	@Override
	public void onReceive(String action, int code, Bundle extras) {
		
	}
	
	/**
	 * 监听按键,首先判断是否有弹出的活动面板
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back with the panel open is consumed here: the panel collapses, and the controller
		// fragment in virtual_controller_fragment dismisses its popup and refreshes its guide
		// view, so the activity stays open; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && playListsControlLayout!=null && playListsControlLayout.isPanelExpanded()) {
			playListsControlLayout.collapsePanel();
			PlayVirtualControllerPage page = ((PlayVirtualControllerPage)findFragment(R.id.virtual_controller_fragment));
			page.disMissPopupWindow();
			page.refreshNewGuideView();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Reports false when no control panel was created.
	 */
	public boolean isPanelExpanded(){
		if (playListsControlLayout != null) {
			return playListsControlLayout.isPanelExpanded();
		}
		return false;
	}

}
