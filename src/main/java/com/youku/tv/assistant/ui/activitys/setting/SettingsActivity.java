/*
 * Lists three settings rows (version update, feedback and newbie guide) under a line that shows
 * the installed version name. It drives the upgrade check through AppUpgradeManager. An "init"
 * check starts at setup, and its answer arrives as an ACTION_UPGRADE_INFO broadcast that rewrites
 * the update row's description and caches the info. Tapping the update row either shows a dialog
 * for cached info, or clears the cache and starts a "manual" check whose broadcast then shows the
 * dialog or a latest-version toast. Row ids 1, 2 and 3 tie the row list, the click handler and the
 * description update together.
 */
package com.youku.tv.assistant.ui.activitys.setting;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.AppUpgradeManager;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.models.SettingItem;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.SettingsAdapter;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    public static final int UPDATE_OPTION = 2;
    public static final int UPDATE_FORCE = 3;

    private ListView mListView;
    private TextView mTextAppInfo;

    private List<SettingItem> mList;
    private SettingsAdapter mSettingsAdapter;

    private Dialog upgradeDialog = null;

    private AppUpgradeInfo mAppUpgradeInfo = null;

    /**
     * The ids set here are what the click listener and notifyAppUpdateChanged match on. The update
     * row starts with no description and gets one only from an upgrade broadcast.
     */
    private void initSettingItems() {
        mList = new ArrayList<SettingItem>();
        SettingItem item = new SettingItem();
        item.setId(1);
        item.setTitle(getString(R.string.about_version_update));
        mList.add(item);
        item = new SettingItem();
        item.setId(2);
        item.setTitle(getString(R.string.about_feedback));
        item.setDesc(null);
        item.setGuideImageId(R.drawable.ic_launcher);
        mList.add(item);
        item = new SettingItem();
        item.setId(3);
        item.setTitle(getString(R.string.about_new_guide));
        item.setDesc(null);
        item.setGuideImageId(R.drawable.ic_launcher);
        mList.add(item);
    }

    /**
     * Builds the update row's text from the reported version. With no info or an empty version,
     * the text is the latest-version string. Otherwise it is the upgrade prefix plus the version
     * upper-cased with a leading V, so "1.2.0" becomes "V1.2.0" and "v1.2" becomes "V1.2".
     */
    private void notifyAppUpdateChanged(AppUpgradeInfo app) {
        String desc = getString(R.string.about_latest_version);

        if (app != null && app.getData() != null) {
            String version = app.getData().getVersion();
            if (!TextUtils.isEmpty(version)) {
                version = version.toUpperCase();
                if (!version.startsWith("V")) {
                    version = "V" + version;
                }
                desc = getString(R.string.upgrade_latest_version) + version;
            }
        }
        // Items in mList are changed in place, and a fresh list holding the same items is handed
        // to the adapter.
        List<SettingItem> list = new ArrayList<SettingItem>();
        for (SettingItem item : mList) {
            if (1 == item.getId()) {
                item.setDesc(desc);
            }
            list.add(item);
        }
        mSettingsAdapter.setData(list);
        mSettingsAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileLogger.debug(TAG, "onItemClick");
            // position indexes mList directly, since the list view has no header rows.
            SettingItem item = mList.get(position);
            if (item.getId() == 1) {
                // Cached info with a non-empty version means an upgrade is already known, so the
                // dialog opens without a new check.
                if (mAppUpgradeInfo != null && mAppUpgradeInfo.getData() != null
                        && !TextUtils.isEmpty(mAppUpgradeInfo.getData().getVersion())) {
                    showUpgradeDialog(mAppUpgradeInfo);
                    return;
                }
                // Clearing the cache first keeps an old result from being reused. The new answer
                // comes back through onReceive with the manual type.
                mAppUpgradeInfo = null;
                AppUpgradeManager.getInstance(getApplicationContext()).checkUpgrade("manual");
            } else if (item.getId() == 2) {
                String url = CommonConfig.getFeedbackHfeedUrl();
                String title = getString(R.string.about_feedback);
                IntentHelper.openWebView(SettingsActivity.this, url, title);
            } else if (item.getId() == 3) {
                IntentHelper.openNewbieGuide(SettingsActivity.this);
            }
        }
    };

    private void showUpgradeDialog(AppUpgradeInfo app) {
        boolean isShow = false;
        // Returning while a dialog is showing keeps repeated taps or broadcasts from stacking
        // dialogs.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            isShow = true;
        }
        if (isShow) {
            return;
        }
        upgradeDialog = AppUpgradeManager.getInstance(getApplicationContext())
                .createUpgradeDialog(SettingsActivity.this, app, "manual");
        upgradeDialog.show();
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.about_item_list_view);
        mTextAppInfo = (TextView) findViewById(R.id.about_app_info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        String versionName = AppInfo2.versionName;
        String desc = getString(R.string.about_current_version) + versionName;
        mTextAppInfo.setText(desc);
        initSettingItems();
        mSettingsAdapter = new SettingsAdapter(getApplicationContext());
        mSettingsAdapter.setData(mList);
        mListView.setAdapter(mSettingsAdapter);
        mListView.setOnItemClickListener(itemListener);
        // With the "init" type, onReceive only refreshes the row text and shows neither a dialog
        // nor a toast.
        AppUpgradeManager.getInstance(getApplicationContext()).checkUpgrade("init");
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.title_about);
        super.initTitle(navBarLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogger.debug(TAG, "onDestroy");
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        FileLogger.debug(TAG, "onReceive action : " + action);
        if ("ACTION_UPGRADE_INFO".equals(action)) {
            // Without a bundle nothing changes, so the previous description and cached info stay.
            if (bundle == null) {
                return;
            }
            String checkType = bundle.getString("UPGRADE_CHECK_TYPE");
            AppUpgradeInfo app = (AppUpgradeInfo) bundle.getSerializable("UPGRADE_INFO");
            // The row text is refreshed for every check type, and a null info resets it to the
            // latest-version string.
            notifyAppUpdateChanged(app);
            mAppUpgradeInfo = app;
            FileLogger.debug(TAG, "onReceive checkType " + checkType + " , info : " + app);
            // Only a user-started check gives visible feedback: a dialog when a version is
            // present, otherwise a toast saying the app is current.
            if ("manual".equals(checkType)) {
                if (app != null && app.getData() != null && !TextUtils.isEmpty(app.getData().getVersion())) {
                    FileLogger.debug(TAG, "onReceive version " + app.getData().getVersion());
                    showUpgradeDialog(app);
                    return;
                }
                ToastUtils.showShort(getApplicationContext(), R.string.about_latest_version);
                return;
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.debug(TAG, "onStop");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentFilter) {
        intentFilter.addAction("ACTION_UPGRADE_INFO");
    }
}
