/*
 * Builds a vertical list of filter groups from a TabItem: each group is a row with an icon and the
 * filter title, then an AutoNewlineLayout of option TextViews. Each option view carries its Option
 * as its plain tag and its FilterItem under the label id key, and clicks use these tags to record
 * the choice in the tab's selectedCache keyed by cat and to re-mark the selected sibling. Setting
 * a new tab reuses existing rows and options, hiding extras and creating only what is missing.
 * setTabItem snapshots selectedCache into flagCache first, so cancel() can restore the choices as
 * they were when the tab was set.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.FilmLibraryTabBean.FilterItem;
import com.youku.tv.assistant.models.FilmLibraryTabBean.Option;
import com.youku.tv.assistant.models.FilmLibraryTabBean.TabItem;

import java.util.HashMap;

public class ShowFilterView extends LinearLayout {
    private int mIconWidth;
    private int mIconHeight;
    private int mMarginTop;
    private int mMarginLeft;
    private int mLabelMargin;
    private int mOptionPaddingH;
    private int mOptionPaddingV;

    private float mTextSize;
    private TabItem mTabItem;
    /**
     * Shared by every option view; it returns early for hidden options, whose tags refreshItem
     * cleared, and otherwise stores the click in selectedCache and updates only the siblings in
     * the same option layout.
     */
    private OnClickListener mOptionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Option option = (Option) v.getTag();
            FilterItem item = (FilterItem) v.getTag(R.id.show_filter_label_text);
            if (option == null || item == null) {
                return;
            }
            mTabItem.selectedCache.put(item.cat, option);
            ViewGroup optionParent = (ViewGroup) v.getParent();
            refreshSelectedOption(optionParent, option.value);
        }
    };

    @SuppressLint("NewApi")
    public ShowFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ShowFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowFilterView(Context context) {
        super(context);
        init();
    }

    /**
     * Reads all sizes once in pixels; the text size stays a float and is applied with
     * COMPLEX_UNIT_PX, so it is not scaled again.
     */
    private void init() {
        setOrientation(VERTICAL);
        Resources res = getResources();

        mIconWidth = res.getDimensionPixelSize(R.dimen.show_filter_icon_width);
        mIconHeight = res.getDimensionPixelSize(R.dimen.show_filter_icon_height);
        mTextSize = res.getDimension(R.dimen.show_filter_text_size);
        mMarginTop = res.getDimensionPixelSize(R.dimen.show_filter_margin_top);
        mMarginLeft = res.getDimensionPixelSize(R.dimen.show_filter_margin_left);
        mLabelMargin = res.getDimensionPixelSize(R.dimen.show_filter_label_margin);
        mOptionPaddingH = res.getDimensionPixelSize(R.dimen.show_filter_option_padding_h);
        mOptionPaddingV = res.getDimensionPixelSize(R.dimen.show_filter_option_padding_v);
    }

    /**
     * A null item only hides the view; existing rows are left as they were.
     */
    public void setTabItem(TabItem item) {
        mTabItem = item;
        if (mTabItem != null) {
            updateFlag();
            refresh();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void refresh() {
        // Rows are reused by index: with 3 existing rows and 5 filters, rows 0 to 2 are refilled
        // and rows 3 and 4 are created; with 5 rows and 3 filters, rows 3 and 4 are hidden, not
        // removed.
        final int oldCount = getChildCount();
        final int newCount = mTabItem.filters.length;
        final int maxCount = Math.max(oldCount, newCount);
        for (int i = 0; i < maxCount; i++) {
            if (i < oldCount) {
                // Every child is taken to be a row built by createChildLayout, since refreshItem
                // looks up its label and option layout by id.
                LinearLayout child = (LinearLayout) getChildAt(i);
                if (child != null) {
                    if (i < newCount) {
                        FilterItem item = mTabItem.filters[i];
                        refreshItem(item, child);
                        child.setVisibility(VISIBLE);
                    } else {
                        child.setVisibility(GONE);
                    }
                }
            } else {
                FilterItem item = mTabItem.filters[i];
                LinearLayout child = createChildLayout(item);
                if (child != null) {
                    addView(child);
                }
            }
        }
    }

    private void refreshItem(FilterItem item, LinearLayout layout) {
        TextView labelView = (TextView) layout.findViewById(R.id.show_filter_label_text);
        labelView.setText(item.title);
        AutoNewlineLayout optionLayout = (AutoNewlineLayout) layout.findViewById(R.id.show_filter_auto_newline_layout);
        final int oldCount = optionLayout.getChildCount();
        final int newCount = item.items.length;
        final int maxCount = Math.max(oldCount, newCount);
        for (int i = 0; i < maxCount; i++) {
            // getChildAt returns null past the last child, which is how a missing option is
            // detected and then created.
            TextView option = (TextView) optionLayout.getChildAt(i);
            if (option != null) {
                if (i < newCount) {
                    Option itemOption = item.items[i];
                    option.setVisibility(VISIBLE);
                    option.setText(itemOption.title);
                    option.setTag(itemOption);
                    option.setTag(R.id.show_filter_label_text, item);
                } else {
                    // Hidden options lose both tags, so refreshSelectedOption skips them and a
                    // click on one does nothing.
                    option.setVisibility(GONE);
                    option.setTag(null);
                    option.setTag(R.id.show_filter_label_text, null);
                }
            } else {
                option = createOption(item, item.items[i]);
                optionLayout.addView(option);
            }
        }
        // selectedCache must hold an Option for this filter's cat, since its value is read without
        // a null check; createOption has the same need.
        refreshSelectedOption(optionLayout, mTabItem.selectedCache.get(item.cat).value);
    }

    private void refreshSelectedOption(ViewGroup optionParent, String value) {
        final int count = optionParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View option = optionParent.getChildAt(i);
            Option itemOption = (Option) option.getTag();
            if (itemOption != null) {
                // Matching compares the Option's value strings, so every visible option needs a
                // non-null value; those with an equal value are selected and the rest cleared.
                if (itemOption.value.equals(value)) {
                    option.setSelected(true);
                } else {
                    option.setSelected(false);
                }
            }
        }
    }

    private LinearLayout createChildLayout(FilterItem item) {
        if (item == null) {
            return null;
        }
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        // These params belong to the label row, giving it the left and top margins; the option
        // layout gets its own params with the same margins below.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.setMargins(mMarginLeft, mMarginTop, 0, 0);
        LinearLayout labelLayout = new LinearLayout(context);
        labelLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.lien_channel_filter_genre);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(mIconWidth, mIconHeight);
        TextView labelText = new TextView(context);
        // The label id doubles as the key for the FilterItem tag on option views and as the lookup
        // id in refreshItem.
        labelText.setId(R.id.show_filter_label_text);
        labelText.setText(item.title);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        int labelColor = getResources().getColor(R.color.blue);
        labelText.setTextColor(labelColor);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(mLabelMargin, 0, 0, 0);

        labelLayout.addView(icon, iconLayoutParams);
        labelLayout.addView(labelText, textLayoutParams);

        AutoNewlineLayout optionLayout = new AutoNewlineLayout(context);
        optionLayout.setId(R.id.show_filter_auto_newline_layout);
        LayoutParams optionLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        optionLayoutLp.setMargins(mMarginLeft, mMarginTop, 0, 0);

        // Null entries in the options array get no view.
        for (int j = 0; j < item.items.length; j++) {
            Option option = item.items[j];
            if (option != null) {
                View optionView = createOption(item, option);
                optionLayout.addView(optionView);
            }
        }

        layout.addView(labelLayout, lp);
        layout.addView(optionLayout, optionLayoutLp);
        return layout;
    }

    @SuppressLint("NewApi")
    private TextView createOption(FilterItem item, Option option) {
        Context context = getContext();
        TextView view = new TextView(context);
        view.setTag(option);
        view.setTag(R.id.show_filter_label_text, item);
        view.setText(option.title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Text colour comes from a state list, so the setSelected calls here and in
        // refreshSelectedOption change how the option looks.
        view.setTextColor(getResources().getColorStateList(R.drawable.text_black_to_white_selector));
        view.setBackgroundResource(R.drawable.background_channel_filter_genre);
        view.setPadding(mOptionPaddingH, mOptionPaddingV, mOptionPaddingH, mOptionPaddingV);
        view.setOnClickListener(mOptionClickListener);

        String selected = mTabItem.selectedCache.get(item.cat).value;
        if (option.value.equals(selected)) {
            view.setSelected(true);
        }
        return view;
    }

    private void updateFlag() {
        // flagCache is created on the first tab set and reused afterwards, being cleared on each
        // copy.
        if (mTabItem.flagCache == null) {
            mTabItem.flagCache = new HashMap<String, Option>();
        }
        copyData(mTabItem.selectedCache, mTabItem.flagCache);
    }

    public void cancel() {
        // Restores the snapshot taken by the last setTabItem, dropping choices clicked since; it
        // does not touch the views, so selection marks stay until the next refresh.
        copyData(mTabItem.flagCache, mTabItem.selectedCache);
    }

    public void copyData(HashMap<String, Option> src, HashMap<String, Option> dst) {
        // Clears dst first so keys missing from src do not survive; only Option references are
        // copied, so both maps share the same Option objects.
        dst.clear();
        dst.putAll(src);
    }
}
