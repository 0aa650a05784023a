/*
 * Checks the settings screen's about list: the version line, the upgrade check, feedback and the
 * newbie guide. Before each test, a WebApiServer is started and LauncherActivity is set up; the
 * test then polls until AppContext2 reports initialized, and the server is stopped after each
 * test. Robolectric only records service starts, so runServices takes each recorded start and
 * delivers the AppUpgradeService ones to one ServiceController. That lets the upgrade check finish
 * before the screen is read. As the assertions expect, the server offers version 9.9.0.
 */
package com.youku.tv.assistant.ui.activitys.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.activitys.WebViewActivity;
import com.youku.tv.assistant.ui.activitys.newbieGuide.NewbieGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private WebApiServer server;

    @Before
    public void startApp() throws Exception {
        server = StandIns.startWebApi();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The screens below need the app initialized, so the test keeps calling StandIns.run(100)
        // until the flag is set.
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Created on the first AppUpgradeService start and reused afterwards, so every later start
     * reaches the same service instance through onStartCommand.
     */
    private org.robolectric.android.controller.ServiceController<com.youku.tv.assistant.services.AppUpgradeService> upgrade;

    /** Plays the system's part: runs the upgrade service for each start the app asked for. */
    private void runServices() {
        Intent start;
        // getNextStartedService removes what it returns, so the loop ends once every recorded
        // start has been taken. Starts for other services are taken and dropped.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (start.getComponent().getClassName().endsWith("AppUpgradeService")) {
                if (upgrade == null) {
                    upgrade = Robolectric.buildService(com.youku.tv.assistant.services.AppUpgradeService.class, start).create();
                }
                // withIntent makes this start's intent the one delivered; startCommand passes
                // flags 0 and startId 1.
                upgrade.withIntent(start).startCommand(0, 1);
            }
        }
    }

    private String desc(ListView list, int row) {
        // Lays out the list's children first; otherwise getChildAt(row) could return null.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.setting_item_desc)).getText().toString();
    }

    @Test
    public void showsVersionInitCheckOnlyUpdatesItemTextAndCheckShowsUpgradeDialog() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        runServices();
        StandIns.run(1000);
        assertEquals(settings.getString(R.string.about_current_version) + AppInfo2.versionName,
                ((TextView) settings.findViewById(R.id.about_app_info)).getText().toString());
        ListView list = (ListView) settings.findViewById(R.id.about_item_list_view);
        // Opening the screen only rewrites row 0's description to the latest-version text plus
        // "V9.9.0". The next line checks that no dialog has appeared yet.
        assertEquals(settings.getString(R.string.upgrade_latest_version) + "V9.9.0", desc(list, 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Only this tap brings up the dialog, whose title joins the same text with ":9.9.0".
        shadowOf(list).performItemClick(0);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(settings.getString(R.string.upgrade_latest_version) + ":9.9.0",
                ((TextView) upgrade.findViewById(R.id.dialog_warning_title)).getText().toString());
        // two buttons, update and later, and no lone OK
        assertTrue(upgrade.findViewById(R.id.btn_ok).isShown() && upgrade.findViewById(R.id.btn_cancel).isShown());
        assertFalse(upgrade.findViewById(R.id.btn_single_ok).isShown());
    }

    @Test
    public void checkSaysUpToDateWhenNoNewerVersionIsServed() throws Exception {
        String version = AppInfo2.versionName;
        // Makes the installed version equal to the one served, so the check finds nothing newer.
        // The finally block restores the static field, so later tests see the real version.
        AppInfo2.versionName = "9.9.0";
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            runServices();
            StandIns.run(1000);
            ListView list = (ListView) settings.findViewById(R.id.about_item_list_view);
            assertEquals(settings.getString(R.string.about_latest_version), desc(list, 0));
            shadowOf(list).performItemClick(0);
            // The tap asks for another upgrade start. It is run here, and the answer comes as a
            // toast, not a dialog.
            runServices();
            StandIns.run(1000);
            assertEquals(settings.getString(R.string.about_latest_version), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        } finally {
            AppInfo2.versionName = version;
        }
    }

    @Test
    public void feedbackOpensFeedbackPageAndGuideOpensNewbieGuide() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.about_item_list_view);
        // Row 1 is feedback: it opens WebViewActivity, with the feedback URL and the row's title
        // as extras.
        shadowOf(list).performItemClick(1);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(CommonConfig.getFeedbackHfeedUrl(), feedback.getStringExtra("url"));
        assertEquals(settings.getString(R.string.about_feedback), feedback.getStringExtra("title"));

        shadowOf(list).performItemClick(2);
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewbieGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is built from the intent the settings screen sent, and a back press has to
        // finish it.
        NewbieGuideActivity opened = Robolectric.buildActivity(NewbieGuideActivity.class, guide).setup().get();
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
    }
}
