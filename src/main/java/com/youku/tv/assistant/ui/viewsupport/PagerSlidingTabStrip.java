/*
 * Mirrors a ViewPager as a row of TextView tabs inside a HorizontalScrollView, and draws the
 * indicator, underline and dividers itself in onDraw. The page listener writes mCurrentPosition
 * and mCurrentPositionOffset, and onDraw reads them. A page change also restyles the tabs and
 * scrolls the chosen tab to the middle. Style setters either restyle the existing tabs through
 * updateTabStyles or just invalidate, so they work before or after setViewPager.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.tv.assistant.utils.DimenUtils;

/**
 * One tab per page title of a ViewPager, in a row that scrolls sideways. A tap on a tab shows its
 * page; the indicator under the tabs follows the pager while it scrolls, and the current tab is
 * selected (for a state-list text color). setViewPager rebuilds the tabs from the adapter, so it
 * is called again after the adapter's pages change.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int mCurrentPosition;
	/**
	 * The pager's scroll offset: the fraction, from 0 up to just below 1, of the way from
	 * mCurrentPosition's page to the next page.
	 */
	private float mCurrentPositionOffset;

	/**
	 * By default the indicator and the tab text are grey, and the underline and dividers are black
	 * at alpha 0x1A, about 10%.
	 */
	private int mIndicatorColor = 0xFF666666;
	private Drawable mIndicatorDrawable;
	private int mIndicatorHeight;
	private int mIndicatorPadding;
	private int mUnderlineColor = 0x1A000000;
	private int mUnderlineHeight;
	private int mDividerColor = 0x1A000000;
	private int mDividerWidth;
	private int mDividerPadding;

	private boolean mShouldExpand;
	private int mTabPadding;
	private int mTabBackgroundResId;
	private Typeface mTabTypeface;
	private int mTabTypefaceStyle = Typeface.NORMAL;
	private int mTabTextSize;
	private int mTabTextColor = 0xFF666666;
	private ColorStateList mTabTextColorStateList;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the viewport. Only a redraw is needed, since the
			// tabs themselves don't change while scrolling.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			mCurrentPositionOffset = 0;
			// Restyling moves the selected state to the new tab, for a state-list text color.
			updateTabStyles();
			scrollToTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the tab container stretch to the strip's width, which expanded tabs
		// need in order to share it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and this strip needs onDraw for the indicator,
		// underline and dividers.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Default sizes, in px converted from dp and sp: indicator 8 dp, underline 2 dp, divider 1
		// dp wide with 12 dp clear at top and bottom, tab side padding 24 dp, and text 12 sp.
		mIndicatorHeight = DimenUtils.dpToPx(context, 8.0F);
		mUnderlineHeight = DimenUtils.dpToPx(context, 2.0F);
		mDividerWidth = DimenUtils.dpToPx(context, 1.0F);
		mDividerPadding = DimenUtils.dpToPx(context, 12.0F);
		mTabPadding = DimenUtils.dpToPx(context, 24.0F);
		mTabTextSize = DimenUtils.spToPx(context, 12.0F);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager that way before.
		pager.setOnPageChangeListener(mPageListener);
		mTabsContainer.removeAllViews();
		// With no adapter, no tabs are built and onDraw draws nothing.
		int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
		for (int i = 0; i < count; i++) {
			// Copied into a final variable so each tab's click listener opens its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, tabLayoutParams());
		}
		// Starts from the pager's current page, so the indicator is right before any scroll
		// happens.
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		updateTabStyles();
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			if (mTabBackgroundResId != 0) {
				tab.setBackgroundResource(mTabBackgroundResId);
			}
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
			tab.setTypeface(mTabTypeface, mTabTypefaceStyle);
			if (mTabTextColorStateList != null) {
				tab.setTextColor(mTabTextColorStateList);
			} else {
				tab.setTextColor(mTabTextColor);
			}
			// Selection comes from the pager, not from mCurrentPosition, and is false for every
			// tab when no pager is set.
			tab.setSelected(mPager != null && i == mPager.getCurrentItem());
		}
	}

	private void scrollToTab(int position) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: a tab at left 300 and 100 wide, in a 400-wide strip, scrolls to
			// 150; HorizontalScrollView clamps targets past either end.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();

		// The indicator slides from the current tab towards the next as the pager scrolls.
		View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		// The edges are blended linearly. With the current tab at 0..100, the next at 100..220 and
		// an offset of 0.25, left is 25 and right is 130. The last tab has no next tab, so its own
		// edges are used.
		if (mCurrentPositionOffset > 0 && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = mCurrentPositionOffset * next.getLeft() + (1 - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * next.getRight() + (1 - mCurrentPositionOffset) * right;
		}
		// The padding is taken off after blending, so the indicator keeps the same inset while it
		// slides.
		left += mIndicatorPadding;
		right -= mIndicatorPadding;
		if (mIndicatorDrawable != null) {
			mIndicatorDrawable.setBounds((int) left, height - mIndicatorHeight, (int) right, height);
			mIndicatorDrawable.draw(canvas);
		} else {
			mRectPaint.setColor(mIndicatorColor);
			canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);
		}

		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab container, which can be wider than the visible strip
		// when it scrolls.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		mDividerPaint.setColor(mDividerColor);
		mDividerPaint.setStrokeWidth(mDividerWidth);
		// Draws a divider at the right edge of every tab but the last.
		for (int i = 0; i < count - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	/**
	 * Draws this drawable, stretched to the indicator's bounds, instead of the indicator color.
	 * With the default height the drawable's own height is used.
	 */
	public void setIndicatorDrawableResource(int resId) {
		mIndicatorDrawable = getResources().getDrawable(resId);
		// A drawable with an intrinsic height resets mIndicatorHeight, so a setIndicatorHeight
		// called after this one decides the height.
		if (mIndicatorDrawable.getIntrinsicHeight() > 0) {
			mIndicatorHeight = mIndicatorDrawable.getIntrinsicHeight();
		}
		invalidate();
	}

	/** px */
	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		invalidate();
	}

	/** px kept free on each side of the indicator, inside its tab. */
	public void setIndicatorPadding(int padding) {
		mIndicatorPadding = padding;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		mUnderlineColor = color;
		invalidate();
	}

	/** px */
	public void setUnderlineHeight(int height) {
		mUnderlineHeight = height;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		mDividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		// Existing tabs get new layout params at once, and tabs built later by setViewPager read
		// mShouldExpand through tabLayoutParams.
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
	}

	/** Expanded tabs share the width equally; otherwise each is as wide as its title. */
	private LinearLayout.LayoutParams tabLayoutParams() {
		return mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		mTabTypeface = typeface;
		mTabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		mTabTextColor = color;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		setTextColor(getResources().getColor(resId));
	}

	/**
	 * A color state list (e.g. with a selected state); it wins over the plain text color.
	 */
	public void setTabTextColorStateListId(int resId) {
		// Kept until replaced. updateTabStyles always prefers it, so setTextColor has no visible
		// effect while it is set.
		mTabTextColorStateList = getResources().getColorStateList(resId);
		updateTabStyles();
	}

	/** px */
	public void setTextSize(int textSizePx) {
		mTabTextSize = textSizePx;
		updateTabStyles();
	}

	/** px on each side of a tab's title */
	public void setTabPaddingLeftRight(int padding) {
		mTabPadding = padding;
		updateTabStyles();
	}
}
