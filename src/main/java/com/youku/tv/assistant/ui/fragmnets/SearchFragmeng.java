/*
 * Runs a search screen whose panes are the default view, history, keyword suggestions, results,
 * loading and load error; setVisibility keeps one of them shown. Typing non-empty text asks
 * SearchManager for keywords, and the ACTION_KEYWORD_LIST broadcast fills the suggestion list.
 * Tapping a suggestion or the search button calls search(), and ACTION_SEARCH_RESULT_LIST then
 * shows the results or the error pane. Three flags coordinate the text watcher, the receiver and
 * the operate button: isClickKeywordItem, isSearchResult and isCancel.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.SearchManager;
import com.youku.tv.assistant.models.KeywordResult;
import com.youku.tv.assistant.models.SearchRecordItem;
import com.youku.tv.assistant.ui.adapters.search.KeywordAdapter;
import com.youku.tv.assistant.ui.adapters.search.SearchRecordAdapter;
import com.youku.tv.assistant.ui.adapters.search.SearchResultAdapter;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.viewsupport.InterceptListView;
import com.youku.tv.assistant.utils.InputMethodHelper;

import java.util.List;

public class SearchFragmeng extends BaseFragment implements
		View.OnClickListener {
	private View mDefaultLayout;
	private View mRecordLayout;
	private View mLoadErrorLayout;
	private InterceptListView mResultListView;
	private ListView mKeywordListView;
	private GridView mRecordGridView;
	private TextView mRecordClear;
	private TextView mFocusView;
	private TextView mOperate;
	private TextView mResultEmpty;
	private EditText mSearchEdit;
	private ImageView mClear;
	private AnimationLoadingView mLoading;

	private KeywordAdapter mKeywordAdapter;
	private SearchResultAdapter mSearchResultAdapter;
	private SearchRecordAdapter mSearchRecordAdapter;
	private SearchManager mSearchManager;

	/**
	 * Latest text seen by afterTextChanged, returned by getSearchContent.
	 */
	private String mKeyword;
	/**
	 * Set just before setSearchContent changes the text, so the next afterTextChanged runs a
	 * search instead of loading suggestions. That handler clears it.
	 */
	private boolean isClickKeywordItem;
	/**
	 * True while the operate button reads cancel. onClick then finishes the activity instead of
	 * searching.
	 */
	private boolean isCancel;
	/**
	 * Set when results arrive and cleared on every text change. It stops a late keyword broadcast
	 * from replacing the results pane.
	 */
	private boolean isSearchResult;

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			View rootView, Bundle savedInstanceState) {
		
		mDefaultLayout = rootView
				.findViewById(R.id.fragment_search_default_layout);
		mRecordLayout = rootView
				.findViewById(R.id.fragment_search_record_layout);
		mLoadErrorLayout = rootView
				.findViewById(R.id.fragment_search_load_error_layout);
		mResultListView = (InterceptListView) rootView
				.findViewById(R.id.fragment_search_result_listview);
		mKeywordListView = (ListView) rootView
				.findViewById(R.id.fragment_search_keyword_listview);
		mRecordGridView = (GridView) rootView
				.findViewById(R.id.fragment_search_record_gridview);
		mRecordClear = (TextView) rootView
				.findViewById(R.id.fragment_search_record_clear);
		mOperate = (TextView) rootView
				.findViewById(R.id.fragment_search_operate);
		mResultEmpty = (TextView) rootView
				.findViewById(R.id.fragment_search_result_empty_view);
		mFocusView = (TextView) rootView
				.findViewById(R.id.fragment_search_focus_view);
		mSearchEdit = (EditText) rootView
				.findViewById(R.id.fragment_search_content);
		mClear = (ImageView) rootView.findViewById(R.id.fragment_search_clear);
		mLoading = (AnimationLoadingView) rootView
				.findViewById(R.id.fragment_search_loading);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		mSearchManager = SearchManager.getInstance();

		mSearchEdit.setOnFocusChangeListener(mSearchEditFocusChangeListener);
		mSearchEdit.addTextChangedListener(mSearchTextWatcherListener);

		mKeywordAdapter = new KeywordAdapter(context, this);
		mKeywordListView.setAdapter(mKeywordAdapter);
		mKeywordListView.setOnItemClickListener(mKeywordItemClickListener);

		mSearchResultAdapter = new SearchResultAdapter(context);
		mResultListView.setAdapter(mSearchResultAdapter);
		mResultListView.setOnInterceptTouchEvent(mSearchResultnterceptTouchListener);
		mResultListView.setEmptyView(mResultEmpty);

		mSearchRecordAdapter = new SearchRecordAdapter(context, this);
		mRecordGridView.setAdapter(mSearchRecordAdapter);

		mClear.setOnClickListener(this);
		mRecordClear.setOnClickListener(this);
		mOperate.setOnClickListener(this);

		// Enlarge the touch area of the clear button by half its size on each side
		mClear.post(new Runnable() {
			@Override
			public void run() {
				// Example: a 40 by 40 button gives deltas of 20, so its hit rect grows from 40 by
				// 40 to 80 by 80 around the same centre. The sizes are read inside post, after the
				// button has been laid out.
				int delta = mClear.getWidth() / 2;
				int deltaY = mClear.getHeight() / 2;
				Rect delegateArea = new Rect();
				mClear.getHitRect(delegateArea);
				delegateArea.top -= deltaY;
				delegateArea.bottom += deltaY;
				delegateArea.left -= delta;
				delegateArea.right += delta;
				TouchDelegate delegate = new TouchDelegate(delegateArea, mClear);
				// A TouchDelegate can only be set on a View parent. Otherwise the touch area stays
				// as it is.
				if (View.class.isInstance(mClear.getParent())) {
					((View) mClear.getParent()).setTouchDelegate(delegate);
				}
			}
		});

		reset();
	}

	public String getSearchContent() {
		return mKeyword;
	}

	/**
	 * The flag must be set before setText, because setText fires the text watcher, which then
	 * starts the search.
	 */
	public void setSearchContent(String keyword) {
		InputMethodHelper.hideKeyboard(mSearchEdit);

		isClickKeywordItem = true;
		mSearchEdit.setText(keyword);
	}

	/**
	 * Shows the history grid when stored records exist, otherwise the default pane, then empties
	 * and focuses the search field.
	 */
	public void reset() {
		List<SearchRecordItem> records = mSearchManager.loadSearchRecords();
		if (records != null && records.size() > 0) {
			setVisibility(mRecordLayout);
			mSearchRecordAdapter.setData(records);
		} else {
			setVisibility(mDefaultLayout);
		}
		
		mSearchEdit.setText("");
		mSearchEdit.requestFocus();
	}

	protected boolean registerReceiver() {
		return true;
	}

	protected void setBroadcaseFilter(IntentFilter intentfilter) {
		intentfilter.addAction("ACTION_KEYWORD_LIST");
		intentfilter.addAction("ACTION_SEARCH_RESULT_LIST");
		intentfilter.addAction("ACTION_ON_PLAYLIST_CHANGED");
	}

	public void onReceive(String action, int resultCode, Bundle extraData) {
		if ("ACTION_KEYWORD_LIST"
				.equals(action) && !isSearchResult) {
			if (!TextUtils.isEmpty(mSearchEdit.getText().toString())) {
				mKeywordAdapter
						.setData(mSearchManager.getKeywordItems());
				setVisibility(mKeywordListView);
			}
		} else if ("ACTION_SEARCH_RESULT_LIST"
				.equals(action)) {
			isSearchResult = true;
			switch (resultCode) {
			// Result code 1048578 loads the results and sets the empty-view tip when there are
			// none. Code 1048581 shows the error pane. Any other code leaves the panes as they are
			// but still sets isSearchResult and moves focus.
			case 1048578:
				mSearchResultAdapter.setData(mSearchManager
						.getSearchResults());
				if (mSearchResultAdapter.getCount() <= 0) {
					mResultEmpty.setText(getString(R.string.search_result_empty_tip));
				}
				setVisibility(mResultListView);
				break;
			case 1048581:
				setVisibility(mLoadErrorLayout);
				break;
			}
			// Moving focus off the search field triggers its focus listener, which switches to
			// cancel style and hides the keyboard.
			focusViewRequestFocus();
		} else if ("ACTION_ON_PLAYLIST_CHANGED".equals(action)) {
			// Reads show_id from extraData. Code 1048577 refreshes that show's playlist state with
			// true, code 1048579 with false, and other codes are ignored.
			String id = extraData.getString("show_id");

			switch (resultCode) {
			case 1048577:
				mSearchResultAdapter.refreshPlayListState(id, true);
				break;
			case 1048579:
				mSearchResultAdapter.refreshPlayListState(id, false);
				break;
			}

		}
	}

	/**
	 * On gaining focus the style follows whether the field has text. On losing focus it always
	 * switches to cancel style and hides the keyboard.
	 */
	private View.OnFocusChangeListener mSearchEditFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String keyword = mSearchEdit.getText().toString();
			if (hasFocus) {
				if (!TextUtils.isEmpty(keyword)) {
					searchStyle();
				} else {
					cancelStyle();
				}
			} else {
				cancelStyle();
				InputMethodHelper.hideKeyboard(mSearchEdit);
			}

		}
	};

	private TextWatcher mSearchTextWatcherListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			mKeyword = s.toString();
			isSearchResult = false;

			// Path for text set by setSearchContent: the cursor moves to the end and the search
			// runs at once.
			if (isClickKeywordItem) {
				isClickKeywordItem = false;
				mSearchEdit.setSelection(s.length(), s.length());
				search();
			} else {
				// Cleared text returns to history if the record adapter holds any items, otherwise
				// to the default pane.
				if (TextUtils.isEmpty(mKeyword)) {
					if (mSearchRecordAdapter.getCount() > 0) {
						setVisibility(mRecordLayout);
					} else {
						setVisibility(mDefaultLayout);
					}
					cancelStyle();
				} else {
					searchStyle();
					// The suggestions come back through the ACTION_KEYWORD_LIST broadcast handled
					// in onReceive.
					mSearchManager.loadKeywords(mKeyword);
				}
			}
			
		}
		

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private AdapterView.OnItemClickListener mKeywordItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KeywordResult.KeywordItem item = mKeywordAdapter.getItem(position);
			setSearchContent(item.keyword);
		}
	};
	
	private InterceptListView.OnInterceptTouchListener mSearchResultnterceptTouchListener = new InterceptListView.OnInterceptTouchListener() {
		@Override
		public void onInterceptTouch(MotionEvent event) {
			// Only ACTION_DOWN is handled. Touching the results takes focus from the search field,
			// and the focus listener then hides the keyboard.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				focusViewRequestFocus();
			}
		}
	};

	/**
	 * The hidden view is made focusable in touch mode first, because requestFocus in touch mode
	 * needs that.
	 */
	private void focusViewRequestFocus() {
		if (!mFocusView.isFocused()) {
			mFocusView.setFocusable(true);
			mFocusView.setFocusableInTouchMode(true);
			mFocusView.requestFocus();
		}
	}
	
	/**
	 * Shows the loading pane, searches with the raw field text, then reloads the history records
	 * from SearchManager into the grid.
	 */
	private void search() {
		if (mSearchEdit.getText() != null) {
			setVisibility(mLoading);
			String keyword = mSearchEdit.getText().toString();
			mSearchManager.search(keyword);
			mSearchRecordAdapter
					.setData(mSearchManager.loadSearchRecords());
		}
	}
	
	private void cancelStyle() {
		isCancel = true;
		mClear.setVisibility(View.INVISIBLE);
		mOperate.setText(R.string.common_cancel);
	}

	private void searchStyle() {
		isCancel = false;
		mClear.setVisibility(View.VISIBLE);
		mOperate.setText(R.string.common_search);
	}

	/**
	 * Operate either finishes the activity or searches, depending on isCancel. Clear empties the
	 * field, and the text watcher then picks the pane. Record clear wipes the stored history and
	 * the grid, then shows the default pane.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_search_operate:
			if (isCancel) {
				getActivity().finish();
			} else {
				InputMethodHelper.hideKeyboard(mSearchEdit);
				search();
			}
			break;
		case R.id.fragment_search_clear:
			mSearchEdit.setText("");
			break;
		case R.id.fragment_search_record_clear:
			mSearchManager.clearSearchHistory();
			mSearchRecordAdapter.deleteAll();
			setVisibility(mDefaultLayout);
			break;
		}
	}

	/**
	 * Each pane is shown only when it is the argument and hidden otherwise. For example, passing
	 * mLoading starts the animation and hides the other five panes. The loading animation is
	 * started or stopped along with its visibility.
	 */
	private void setVisibility(View view) {
		
		if (view == mKeywordListView) {
			mKeywordListView.setVisibility(View.VISIBLE);
		} else {
			mKeywordListView.setVisibility(View.GONE);
		}
		
		if (view == mDefaultLayout) {
			mDefaultLayout.setVisibility(View.VISIBLE);
		} else {
			mDefaultLayout.setVisibility(View.GONE);
		}

		if (view == mRecordLayout) {
			mRecordLayout.setVisibility(View.VISIBLE);
		} else {
			mRecordLayout.setVisibility(View.GONE);
		}
		
		if (view == mResultListView) {
			mResultListView.setVisibility(View.VISIBLE);
		} else {
			mResultListView.setVisibility(View.GONE);
		}
		
		if (view == mLoading) {
			mLoading.startAnimation();
			mLoading.setVisibility(View.VISIBLE);
		} else {
			mLoading.setVisibility(View.GONE);
			mLoading.stoptAnimation();
		}
		
		if (view == mLoadErrorLayout) {
			mLoadErrorLayout.setVisibility(View.VISIBLE);
		} else {
			mLoadErrorLayout.setVisibility(View.GONE);
		}
		
		// The results empty view is hidden whenever another pane is chosen, so it cannot show over
		// that pane.
		if (view != mResultListView && mResultEmpty.getVisibility() == View.VISIBLE) {
			mResultEmpty.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the state kept by the SearchManager obtained from getInstance.
		mSearchManager.clearAll();
	}
}
