/*
 * Shows a show's description, area, genre and two credit rows, one headed by a director-style
 * label and one by an actors-style label. The content and label of each row depend on the show
 * category. setShowInfo only stores the data, and refreshUI paints it. Painting happens only after
 * createView has found the views and a ShowInfo exists. So refresh can be called before the view
 * is built: the data is kept and init paints it later. A row with nothing to show is hidden by
 * hiding the parent view of its text.
 */
package com.youku.tv.assistant.ui.fragmnets.detail;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.utils.StringUtils;

public class DescribeFragment extends BaseFragment {

    private ShowInfo mShowInfo;
    /**
     * Set at the end of createView. It keeps refreshUI from touching TextViews that are still
     * null.
     */
    private boolean isCreated;

    private TextView mDirector;
    private TextView mActors;
    private TextView mIntroduction;
    private TextView mArea;
    private TextView mGenre;
    private TextView mActorsLabel;
    private TextView mDirectorLabel;
    private View mDirectorParent;
    private View mActorsParent;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container,
                           View contentView, Bundle savedInstanceState) {
        mDirector = (TextView) contentView
                .findViewById(R.id.fragment_describe_director_content);
        mDirectorLabel = (TextView) contentView.findViewById(R.id.fragment_describe_director_label);
        mActors = (TextView) contentView
                .findViewById(R.id.fragment_describe_actors_content);
        mActorsLabel = (TextView) contentView.findViewById(R.id.fragment_describe_actors_label);
        mIntroduction = (TextView) contentView
                .findViewById(R.id.fragment_describe_introduction_content);
        mArea = (TextView) contentView
                .findViewById(R.id.fragment_describe_area_content);
        mGenre = (TextView) contentView
                .findViewById(R.id.fragment_describe_genre_content);
        // The parent rows hold both the label and the content, so one visibility change hides or
        // shows the whole row.
        mDirectorParent = (View) mDirector.getParent();
        mActorsParent = (View) mActors.getParent();
        isCreated = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_describe;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        refreshUI();
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

    public void refresh (ShowInfo mShowInfo) {
        setShowInfo(mShowInfo);
        refreshUI();
    }

    public void setShowInfo(ShowInfo showInfo) {
        mShowInfo = showInfo;
    }

    private void refreshUI() {
        if (!isCreated || mShowInfo == null) return;
        // The leading spaces indent the first line of the description.
        mIntroduction.setText("         " + mShowInfo.showdesc);
        mArea.setText(StringUtils.join(mShowInfo.area, "/", 2));
        mGenre.setText(StringUtils.join(mShowInfo.genre, "/", 3));
        // The category is matched against localized string resources. For variety shows,
        // production fills the director row, with a label chosen from its text by getLabel, and
        // hosts fill the actors row.
        if (getString(R.string.common_variety).equals(mShowInfo.showcategory)) {
            String production = StringUtils.join(mShowInfo.production, "/", 2);
            if (TextUtils.isEmpty(production)) {
                hideDirector();
            } else {
                showDirector();
                mDirector.setText(production);
                mDirectorLabel.setText(getLabel(production));
            }

            String host = StringUtils.join(mShowInfo.host, "/");
            if (TextUtils.isEmpty(host)) {
                hideActors();
            } else {
                showActors();
                mActors.setText(host);
                mActorsLabel.setText(R.string.label_host);
            }
        } else if (getString(R.string.common_cartoon).equals(mShowInfo.showcategory)) {
            String director = StringUtils.join(mShowInfo.director, "/", 2);
            if (TextUtils.isEmpty(director)) {
                hideDirector();
            } else {
                showDirector();
                mDirector.setText(director);
                mDirectorLabel.setText(R.string.label_director);
            }

            String voice = StringUtils.join(mShowInfo.voice, "/");
            if (TextUtils.isEmpty(voice)) {
                hideActors();
            } else {
                showActors();
                mActors.setText(voice);
                mActorsLabel.setText(R.string.label_voice);
            }
        } else if (getString(R.string.common_documentary).equals(mShowInfo.showcategory)) {
            String label = StringUtils.join(mShowInfo.distributor, "/", 2);
            if (TextUtils.isEmpty(label)) {
                label = StringUtils.join(mShowInfo.production, "/", 2);
            }
            if (TextUtils.isEmpty(label)) {
                label = StringUtils.join(mShowInfo.director, "/", 2);
                // The director label is set even when directors are also empty; the row is then
                // hidden just below, so the label never shows.
                mDirectorLabel.setText(R.string.label_director);
            } else {
                mDirectorLabel.setText(getLabel(label));
            }
            if (TextUtils.isEmpty(label)) {
                hideDirector();
            } else {
                showDirector();
                mDirector.setText(label);
            }
            hideActors();
        } else {
            // For any other category, directors are used first. If there are none, distributors
            // are shown under the product label. Performers fill the actors row.
            String director = StringUtils.join(mShowInfo.director, "/", 2);
            if (TextUtils.isEmpty(director)) {
                director = StringUtils.join(mShowInfo.distributor, "/", 2);
                if (TextUtils.isEmpty(director)) {
                    hideDirector();
                } else {
                    showDirector();
                    mDirector.setText(director);
                    mDirectorLabel.setText(R.string.label_product);
                }
            } else {
                showDirector();
                mDirector.setText(director);
                mDirectorLabel.setText(R.string.label_director);
            }

            String actor = StringUtils.join(mShowInfo.performer, "/");
            if (TextUtils.isEmpty(actor)) {
                hideActors();
            } else {
                showActors();
                mActors.setText(actor);
                mActorsLabel.setText(R.string.label_actors);
            }
        }
    }

    /**
     * Returns the play label when the text contains either the TV-station or the satellite-TV
     * resource string, and the product label otherwise.
     */
    private String getLabel(String info) {
        String title;
        if (info.indexOf(getString(R.string.common_tv_station)) > -1 ||
                info.indexOf(getString(R.string.common_satellite_tv)) > -1) {
            title = getString(R.string.label_play);
        } else {
            title = getString(R.string.label_product);
        }
        return title;
    }

    private void hideDirector() {
        // Visibility is only changed when it differs, and hiding uses GONE so the rest of the
        // layout closes the gap.
        if (mDirectorParent.getVisibility() == View.VISIBLE) {
            mDirectorParent.setVisibility(View.GONE);
        }
    }

    private void showDirector() {
        if (mDirectorParent.getVisibility() != View.VISIBLE) {
            mDirectorParent.setVisibility(View.VISIBLE);
        }
    }

    private void hideActors() {
        if (mActorsParent.getVisibility() == View.VISIBLE) {
            mActorsParent.setVisibility(View.GONE);
        }
    }

    private void showActors() {
        if (mActorsParent.getVisibility() != View.VISIBLE) {
            mActorsParent.setVisibility(View.VISIBLE);
        }
    }
}
