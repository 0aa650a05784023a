/*
 * Places children in rows that wrap when the next child would pass the available width; spacing
 * can be set per child through this class's own LayoutParams. onMeasure walks the visible children
 * once to find the widest row end and the total height, and it stores the tallest child height
 * plus vertical spacing in line_height. onLayout then positions children according to flowtag:
 * left-aligned rows, right-aligned rows, or centred rows that are collected first. GONE children
 * are skipped in both passes.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AutoNewlineLayout extends ViewGroup
{
	/**
	 * 使用流式布局
	 */
	public static int LAYOUT_FLOW = 0x01;
	/**
	 * 向左布局
	 */
	public static int LAYOUT_FLOW_LEFT = 0x02;
	/**
	 * 向右布局
	 */
	public static int LAYOUT_FLOW_RIGHT = 0x03;
	
	/**
	 * 居中布局
	 */
	public static int LAYOUT_FLOW_CENTER = 0x04;

	/**
	 * 向上布局
	 */
	public static int LAYOUT_FLOW_TOP = 0x05;
	/**
	 * 向下布局
	 */
	public static int LAYOUT_FLOW_BOTTOM = 0x06;
	
	/**
	 * Defaults to left alignment; onLayout positions children only for LEFT, RIGHT, FLOW and
	 * CENTER.
	 */
	protected int flowtag = AutoNewlineLayout.LAYOUT_FLOW_LEFT;
	
	/**
	 * Set by onMeasure to the maximum, over all children rather than per row, of child height plus
	 * vertical spacing; the right and centred modes use it as a row step.
	 */
	private int line_height;

	// Spacing between views, in pixels.
	public static class LayoutParams extends ViewGroup.LayoutParams
	{

		// Horizontal spacing, in pixels.
		public final int horizontal_spacing;

		// Vertical spacing, in pixels.
		public final int vertical_spacing;

		// Construct parameters.
		public LayoutParams(int horizontal_spacing, int vertical_spacing)
		{
			// Width and height are 0 because onMeasure builds the child specs itself and never
			// reads them.
			super(0, 0);

			this.horizontal_spacing = horizontal_spacing;
			this.vertical_spacing = vertical_spacing;
		}
	}

	public AutoNewlineLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoNewlineLayout(Context context)
	{
		super(context, null, android.R.attr.textViewStyle);
	}

	public AutoNewlineLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

		int maxWidth = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		
		final int childCount = getChildCount();
		int h = 0;
		int inner_x = getPaddingLeft(), inner_y = getPaddingTop();
		
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		
		// Children get the available height as an AT_MOST bound only when this view is AT_MOST;
		// for EXACTLY or UNSPECIFIED they are measured with unbounded height.
		int childH_Measure = mode == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(height,MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
			{
				continue;
			}
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST), childH_Measure);
			final int child_width = child.getMeasuredWidth();
			final int child_height = child.getMeasuredHeight();
			int vertical_spacing = 0,horizontal_spacing = 0;
			if(params instanceof LayoutParams ) {
				vertical_spacing=((LayoutParams) params).vertical_spacing;
				horizontal_spacing=((LayoutParams) params).horizontal_spacing;
			}
			// h keeps a running maximum that is never reset at a wrap, so each wrap advances
			// inner_y by the tallest height plus spacing seen so far. For example, heights 40 and
			// 60 with spacing 10 give h = 70 before the third child wraps.
			h = Math.max(h, child_height+vertical_spacing);
			// The limit is the right edge of the content area. With padding of 10 and a spec width
			// of 300, width is 280; a 100px child at inner_x 200 ends at 300, which is past 290,
			// so it wraps.
			if (inner_x + child_width > width + getPaddingLeft())
			{
				inner_x = getPaddingLeft();
				inner_y += h; // recalc height
			}
			// Each child extends maxWidth, on its row or wrapped to a new one.
			maxWidth = Math.max(maxWidth, inner_x+child_width);
			
            inner_x += child_width + horizontal_spacing;
			
		}
		
		line_height = h;
		
		// UNSPECIFIED takes the content height, AT_MOST shrinks to the content only if it is
		// smaller, and EXACTLY keeps the spec size.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			height = inner_y + h + getPaddingBottom();
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
		{
			// An AT_MOST height shrinks to the content. For example, 500 available with content
			// reaching 300 measures 300, and bottom padding is not added.
			if (inner_y + h < height)
			{
				height = inner_y + h;
			}
		} else
		{
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		// set the measured size
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
		{
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		} else
		{
			// Takes the widest row end plus right padding, at least the suggested minimum and at
			// most the spec size. For example, a maxWidth of 250 with paddingRight 10 and a spec
			// of 300 gives 260.
			maxWidth = Math.max(maxWidth + getPaddingRight(), getSuggestedMinimumWidth());
			setMeasuredDimension(Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec)), height);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int childCount = getChildCount();
		// Full width including padding, which is what the left and right modes compare against
		// when they wrap.
		int width = r - l;

		int inner_x = getPaddingLeft(), inner_y = getPaddingTop();
		int h = 0;
		
		if (flowtag == LAYOUT_FLOW_LEFT) {
		
			inner_x = getPaddingLeft();
			for (int i = 0; i < childCount; i++)
			{
				final View child = getChildAt(i);
				if (child.getVisibility() == View.GONE)
				{
					continue;
				}
				final int child_width = child.getMeasuredWidth();
				final int child_height = child.getMeasuredHeight();
				// On a wrap, y advances by the tallest child of the finished row plus the vertical
				// spacing of the child that starts the new row. For example, row heights 40 and 50
				// with spacing 8 add 58.
				if (inner_x + child_width > width)
				{
					inner_x = getPaddingLeft();
					inner_y += h; // recalc height
					h = 0;
					
					final ViewGroup.LayoutParams params = child.getLayoutParams();
					if (params instanceof AutoNewlineLayout.LayoutParams )
				    {	
						inner_y+=((AutoNewlineLayout.LayoutParams) params).vertical_spacing;
					}
				}
				h = Math.max(h, child_height);
				child.layout(inner_x, inner_y, inner_x + child_width, inner_y + child_height);

				final ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params instanceof AutoNewlineLayout.LayoutParams )
				{
					inner_x += child_width + ((AutoNewlineLayout.LayoutParams) params).horizontal_spacing;
				} else
				{
					inner_x += child_width;
				}
				
			}
			
		}else if (flowtag == LAYOUT_FLOW_RIGHT) {
			
			// inner_x counts the distance from the right edge. With width 300, inner_x 10 and a
			// child 80 wide, the child spans 210 to 290.
			inner_x = getPaddingRight();
			for (int i = 0; i < childCount; i++)
			{
				final View child = getChildAt(i);
				if (child.getVisibility() == View.GONE)
				{
					continue;
				}
				final int child_width = child.getMeasuredWidth();
				final int child_height = child.getMeasuredHeight();
				if (inner_x + child_width > width)
				{
					inner_x = getPaddingRight();
					inner_y += line_height; // recalc height
				}
				
				child.layout(width-inner_x-child_width, inner_y, width-inner_x, inner_y + child_height);
			
				final ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params instanceof AutoNewlineLayout.LayoutParams )
				{
					inner_x += child_width + ((AutoNewlineLayout.LayoutParams) params).horizontal_spacing;
				} else
				{
					inner_x += child_width;
				}
				
				
			}
			
		}else if (flowtag == LAYOUT_FLOW || flowtag == LAYOUT_FLOW_CENTER){
			
			// Children of the current row are gathered here while inner_x sums their widths and
			// spacing; the row is placed only when the next child overflows or the loop ends.
			ArrayList<View> list = new ArrayList<View>();
			inner_x = 0;
			int center_left = 0;
			int row_spacing = 0;
			for (int i = 0; i < childCount; i++)
			{
				final View child = getChildAt(i);
				if (child.getVisibility() == View.GONE)
				{
					continue;
				}
				final int child_width = child.getMeasuredWidth();
				final int child_height = child.getMeasuredHeight();
				h = Math.max(h, child_height);
				if (inner_x + child_width > width)
				{
					// Adds back the trailing spacing of the last child before halving. For
					// example, width 300 and two 100px children with spacing 10 give inner_x 220,
					// then (300 - 220 + 10) / 2 = 45, so the children span 45–145 and 155–255.
					center_left = (width - inner_x + row_spacing) / 2;
					inner_x = center_left;
				
				// A child wider than the whole width with nothing collected ends the loop, so that
				// child and the ones after it are not positioned.
				if (list.size() <= 0) {
					break;
				}
				
				// lay out the collected row centered
				for (View v : list) {
	                final int w = v.getMeasuredWidth();
	                
	                v.layout( inner_x,
                            inner_y,
                            inner_x + w,
                            inner_y + v.getMeasuredHeight());
	                final ViewGroup.LayoutParams params = v.getLayoutParams();
					if (params instanceof AutoNewlineLayout.LayoutParams)
					{
						inner_x += w + ((AutoNewlineLayout.LayoutParams) params).horizontal_spacing;
					} else
					{
						inner_x += w;
					}
					
				}
				list.clear();
				inner_x = 0;
				center_left = 0;
				// handle the current child again on the next row
				i--;
				
				// h was updated with the overflowing child before the test and is never reset, so
				// the step is the tallest child seen so far.
				inner_y += h; // recalc height
			
				}else {
				
					list.add(child);
					final ViewGroup.LayoutParams params = child.getLayoutParams();
					row_spacing = params instanceof AutoNewlineLayout.LayoutParams ? ((AutoNewlineLayout.LayoutParams) params).horizontal_spacing : 0;
					inner_x += child_width + row_spacing;
				
				}
				
			}
			
			// Places the last, partly filled row with the same centring as above.
			if (list.size()>0  ) {
				
				center_left = (width - inner_x + row_spacing) / 2;
				inner_x = center_left;

				for (View v : list) {
	                final int w = v.getMeasuredWidth();
	                
	                v.layout( inner_x,
                            inner_y,
                            inner_x + w,
                            inner_y + v.getMeasuredHeight());

	                final ViewGroup.LayoutParams params = v.getLayoutParams();
					if (params instanceof AutoNewlineLayout.LayoutParams)
					{
						inner_x += w + ((AutoNewlineLayout.LayoutParams) params).horizontal_spacing;
					} else
					{
						inner_x += w;
					}
					
				}
				
				inner_y += line_height;
				
				list.clear();
			}
			
			
			
		}
		
	}
	
	public int getFlowtag() {
		return flowtag;
	}

	/**
	 * Does not request a layout, so the new mode applies at the next layout pass.
	 */
	public void setFlowtag(int flowtag) {
		this.flowtag = flowtag;
	}

}
