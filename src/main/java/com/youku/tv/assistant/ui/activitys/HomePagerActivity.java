package com.youku.tv.assistant.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.test.volley.MainTestActivity;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.fragmnets.PlayListFragment;

import java.util.Locale;

/**
 * Home screen: three tab buttons kept in step with a three-page ViewPager, plus a button that
 * opens the test screens.
 */
public class HomePagerActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btnPlayList;
	private Button btnVideoRepo;
	private Button btnApps;
	private Button btnTestVolley;	
	
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Remove App Title (before the base screen adds its content)
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asst_activity_main);
		
		btnPlayList = (Button) findViewById(R.id.btn_play_list);
		btnVideoRepo = (Button) findViewById(R.id.btn_video_repo);
		btnApps = (Button) findViewById(R.id.btn_apps);
		btnTestVolley = (Button)findViewById(R.id.btn_test_volley);

		btnPlayList.setOnClickListener(this);
		btnVideoRepo.setOnClickListener(this);
		btnApps.setOnClickListener(this);
		btnTestVolley.setOnClickListener(this);

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		// Keeps the tab buttons in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				System.out.println("position = " + position);
				switch (position) {
				case 0:
					selectTab(true, false, false);
					break;
				case 1:
					selectTab(false, true, false);
					break;
				case 2:
					selectTab(false, false, true);
					break;
				}				
			}

		});

		// Page 0 is shown first, so its tab starts selected.
		btnPlayList.setSelected(true);
	}

	/**
	 * Exactly one argument is expected to be true, leaving one tab highlighted.
	 */
	private void selectTab(boolean btnPlayListSelected,
			boolean btnVideoRepoSelected, boolean btnAppsSelected) {
		btnPlayList.setSelected(btnPlayListSelected);
		btnVideoRepo.setSelected(btnVideoRepoSelected);
		btnApps.setSelected(btnAppsSelected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.asst_main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_list:
			// Changing the page fires onPageSelected, which updates the tab highlight.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_video_repo:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.btn_apps:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.btn_test_volley:
			Intent intent = new Intent(this, MainTestActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 is the play list; pages 1 and 2 are placeholders numbered by position + 1, so
			// they show "2" and "3".
			Fragment fragment;
			if (position == 0) {
				fragment = new PlayListFragment();
			} else {
				// Create a new fragment and pass the section number based on
				// position
				fragment = new DummySectionFragment();
				Bundle args = new Bundle();
				args.putInt(DummySectionFragment.ARG_SECTION_NUMBER,
						position + 1);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.asst_title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.asst_title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.asst_title_section3).toUpperCase(l);
			}
			// Positions outside 0 to 2 have no title.
			return null;
		}
	}

	/**
	 * A dummy fragment representing a section of the app, but that simply
	 * displays dummy text.
	 */
	public static class DummySectionFragment extends BaseFragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public int getLayoutId() {
			return R.layout.asst_fragment_main_dummy;
		}

		@Override
		public void init(Bundle savedInstanceState) {

		}

		@Override
		public void createView(LayoutInflater inflater, ViewGroup container,
				View contentView, Bundle savedInstanceState) {
			TextView textView = (TextView) contentView
					.findViewById(R.id.section_label);
			// Requires the section number argument set in getItem; a missing bundle throws here.
			textView.setText(Integer.toString(getArguments().getInt(
					ARG_SECTION_NUMBER)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DeviceSearchActivity.class);
					startActivity(intent);
				}
			});
		}

		@Override
		protected boolean registerReceiver() {
			return false;
		}

		@Override
		protected void setBroadcaseFilter(IntentFilter receiverFilter) {

		}
	}

}
