/*
 * A generic test activity that builds its fragment during construction through the subclass's
 * newFragment. It adds that fragment to layout_content when BaseFragmentActivity calls initDate,
 * and tests reach it through the public field.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.activitys.BaseFragmentActivity;

/** A screen of the app's own BaseFragmentActivity that holds one fragment in its content, as a tab or page does. */
public abstract class FragmentHost<F extends Fragment> extends BaseFragmentActivity {

    /**
     * Superclass field initializers run before subclass fields are set, so newFragment must not
     * read fields of the subclass.
     */
    public final F fragment = newFragment();

    protected abstract F newFragment();

    @Override
    protected void initDate(Bundle savedInstanceState) {
        addFragment(R.id.layout_content, fragment);
    }
}
