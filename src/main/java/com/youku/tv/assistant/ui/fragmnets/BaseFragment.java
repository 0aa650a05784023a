/*
 * Base class for the app's fragments: it wraps FragmentManager transactions (add, remove, show,
 * hide, replace, pop), passes results between fragments, and builds each fragment's view in a
 * fixed order. onCreateView may register a receiver from the application's BroadcastManager with
 * the subclass's filter. It then inflates getLayoutId() and calls createView, initTitle and init
 * in that order. onDestroyView unregisters the receiver, and broadcasts reach subclasses through
 * onReceive. startNewFragmentForResult makes this fragment the new one's target, so the new
 * fragment's setFregmentResult calls onFregmentResult here with the request code.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public abstract class BaseFragment extends Fragment implements BroadcastManager.BroadcastCallback {

	/**
	 * Root view inflated in onCreateView from getLayoutId(); it is null until then, and createView
	 * receives it to look up child views.
	 */
	protected View parentView;
	
	/**
	 * Set by subclasses, e.g. ChannelFragment.setTabItem stores the tab's name here; this class
	 * only stores and returns it.
	 */
	private String title; // 栏目名字
	
	/**
	 * Created only when registerReceiver() returns true, and the same instance is unregistered in
	 * onDestroyView, so a subclass must return the same value from registerReceiver() at both
	 * points.
	 */
	private BroadcastReceiver receiver;

	protected ProgressDialog mProgressDialog = null;
	protected static final int MSG_SHOW_TOAST = 1001;

	/**
	 * Fetches the shared BroadcastManager from the AppContext2 singleton on every call instead of
	 * keeping a reference.
	 */
	private BroadcastManager getDataBroadcase() {
		return AppContext2.getInstance().getBroadcastManager();
	}

	/**
	 * Default ignores every broadcast; subclasses that return true from registerReceiver override
	 * this to handle the actions they added in setBroadcaseFilter.
	 */
	@Override
	public void onReceive(String action, int what, Bundle bundle) {
	}

	/** 添加fragment，带有动画 */
	public void addNewFragment(Fragment newFrg, int resId, int enterAnim, int exitAnim) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		// Animations apply only when both ids are non-zero, so (someAnim, 0) runs the transaction
		// with no animation at all.
		if (enterAnim != 0 && exitAnim != 0) {
			mFT.setCustomAnimations(enterAnim, exitAnim);
		}
		mFT.add(resId, newFrg);
		mFT.commit();
	}

	public void addNewFragment(Fragment newFrg, int resId, String fragmentTag) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		// A null tag adds the fragment untagged, so findFaragment(String) cannot later locate it.
		if (fragmentTag == null) {
			mFT.add(resId, newFrg);
		} else {
			mFT.add(resId, newFrg, fragmentTag);
		}
		mFT.commit();
	}

	public void addNewFragment(Fragment newFrg, int resId, String fragmentTag, boolean now) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		if (fragmentTag == null) {
			mFT.add(resId, newFrg);
		} else {
			mFT.add(resId, newFrg, fragmentTag);
		}
		// The flag picks commit, which throws IllegalStateException once the activity's state is
		// saved, versus commitAllowingStateLoss, which tolerates that but may lose the change on
		// restore; both run asynchronously.
		if (now)
			mFT.commit();
		else
			mFT.commitAllowingStateLoss();
	}

	public void addNewFragment(Class<? extends Fragment> fragmentClass, int viewId, Bundle bundle) {
		// Passing 0 for both animations makes the five-argument overload skip setCustomAnimations.
		addNewFragment(fragmentClass, viewId, bundle, 0, 0);
	}

	public void addNewFragment(Class<? extends Fragment> fragmentClass, int viewId, Bundle bundle, int enterAnim, int exitAnim) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Fragment.instantiate creates the class by reflection, so it needs a public no-argument
		// constructor, and the bundle becomes its arguments.
		Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), bundle);
		if (enterAnim != 0 && exitAnim != 0) {
			fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
		}
		fragmentTransaction.add(viewId, fragment);
		fragmentTransaction.commit();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		// Uses plain commit, so calling this after state save throws; use the two-argument
		// overload with false in that case.
		mFT.remove(fragment);
		mFT.commit();
	}

	public void removeFragment(Fragment fragment, boolean now) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		mFT.remove(fragment);
		if (now)
			mFT.commit();
		else
			mFT.commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		mFT.show(fragment);
		mFT.commit();
	}

	public void showFragment(Fragment fragment, boolean now) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		mFT.show(fragment);
		if (now)
			mFT.commit();
		else
			mFT.commitAllowingStateLoss();
	}

	public void hideFragment(Fragment fragment) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		mFT.hide(fragment);
		mFT.commit();
	}

	public void hideFragment(Fragment fragment, boolean now) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		mFT.hide(fragment);
		if (now)
			mFT.commit();
		else
			mFT.commitAllowingStateLoss();
	}

	public void repalceNewFragment(Fragment fragment, int id, String fragmentTag) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		// Replace removes every fragment currently added to container id before adding this one
		// under fragmentTag.
		mFT.replace(id, fragment, fragmentTag);
		mFT.commit();
	}

	public void repalceNewFragment(Fragment fragment, int id, int enterAnim, int exitAnim) {
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		if (enterAnim != 0 && exitAnim != 0) {
			mFT.setCustomAnimations(enterAnim, exitAnim);
		}
		mFT.replace(id, fragment);
		mFT.commit();
	}

	public void repalceNewFragment(Class<? extends Fragment> clsFragment, Bundle args, int enterAnim, int exitAnim) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Fragment fragment = Fragment.instantiate(getActivity(), clsFragment.getName(), args);
		if (enterAnim != 0 && exitAnim != 0) {
			fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
		}
		// getId() is the container this fragment was added to, so the new fragment takes its place
		// and this fragment is removed.
		fragmentTransaction.replace(this.getId(), fragment);
		fragmentTransaction.commit();
	}

	protected Fragment findFaragment(String fragmentTag) {
		return getFragmentManager().findFragmentByTag(fragmentTag);
	}

	protected Fragment findFaragment(int resId) {
		return getFragmentManager().findFragmentById(resId);
	}

	protected void close() {
		// Pops the top back-stack entry synchronously; only the startNewFragment methods add to
		// the back stack here, so after the plain add methods this pops nothing of theirs.
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Hook that receives results sent by a fragment started with startNewFragmentForResult; the
	 * default ignores them.
	 */
	public void onFregmentResult(Object resultObject, int requestCode) {

	}

	/**
	 * Default reports the key as not handled; subclasses return true when they consume it.
	 */
	public boolean onKeyDownInFragment(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 开启一个新的fragment， popup表示本fragment下一个页面，为targetFragment，requestCode为0
	 */
	public void startNewFragment(Class<? extends Fragment> clsFragment, Bundle args, int enterAnim, int exitAnim) {
		Fragment newFragment = Fragment.instantiate(getActivity(), clsFragment.getName(), args);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (enterAnim != 0 && exitAnim != 0) {
			fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
		}
		// Fixed request code 0, so a result sent back through setFregmentResult arrives with
		// requestCode 0.
		newFragment.setTargetFragment(BaseFragment.this, 0);
		// Added on top of android.R.id.content, the activity's root content view, so it overlays
		// the current screen rather than replacing it; the "popup" back-stack entry lets Back or
		// close() remove it.
		fragmentTransaction.add(android.R.id.content, newFragment, newFragment.getTag());
		fragmentTransaction.addToBackStack("popup");
		fragmentTransaction.commit();
	}

	public void startNewFragmentForResult(Class<? extends Fragment> clsFragment, Bundle args, int requestCode, int enterAnim, int exitAnim) {
		Fragment newFragment = Fragment.instantiate(getActivity(), clsFragment.getName(), args);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (enterAnim != 0 && exitAnim != 0) {
			fragmentTransaction.setCustomAnimations(enterAnim, exitAnim);
		}
		// The target and requestCode stored here are what setFregmentResult reads back on the new
		// fragment.
		newFragment.setTargetFragment(BaseFragment.this, requestCode);
		fragmentTransaction.add(android.R.id.content, newFragment, newFragment.getTag());
		fragmentTransaction.addToBackStack("popup");
		fragmentTransaction.commit();
	}

	/**
	 * 向吸附自己的fragment传递回执结果
	 */
	public void setFregmentResult(Object resultObj) {
		// Only a BaseFragment target gets the callback; with no target or another type the result
		// is dropped.
		if (getTargetFragment() != null && getTargetFragment() instanceof BaseFragment) {
			((BaseFragment) getTargetFragment()).onFregmentResult(resultObj, getTargetRequestCode());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Registration happens before the view is inflated, using a fresh IntentFilter that
		// setBroadcaseFilter fills with the subclass's actions.
		if (registerReceiver()) {
			receiver = getDataBroadcase().createReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcaseFilter(filter);
			getDataBroadcase().register(receiver, filter);
		}
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		parentView = inflater.inflate(getLayoutId(), container, false);
		createView(inflater, container, parentView, savedInstanceState);
		// The cast requires the host activity to be a BaseActivity, otherwise view creation fails
		// with ClassCastException.
		initTitle(((BaseActivity) getActivity()).navBarLayout);
		init(savedInstanceState);
		return parentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Mirrors the registration check in onCreateView so only a receiver that was created is
		// unregistered.
		if (registerReceiver()) {
			getDataBroadcase().unregister(receiver);
		}
	}

	/**
	 * Called after inflation to find child views in parentView, before initTitle and init.
	 */
	public abstract void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState);

	/**
	 * Fills the filter with the actions this fragment wants; called only when registerReceiver()
	 * is true.
	 */
	protected abstract void setBroadcaseFilter(IntentFilter filter);

	protected abstract boolean registerReceiver();

	public abstract int getLayoutId();

	/**
	 * Last step of onCreateView, run after createView, so views found there are ready to use.
	 */
	public abstract void init(Bundle savedInstanceState);

	/**
	 * Default leaves the navigation bar unchanged; subclasses override it to set their title.
	 */
	public void initTitle(NavBarLayout navBarLayout) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
