/*
 * Checks that the help and feedback pages open in WebViewActivity with a URL carrying the
 * logged-in user and an encoded device description. open() launches the page through IntentHelper,
 * captures the Intent that was started, builds the activity from it, and reads the URL its WebView
 * loaded. The case logs in against the web API server first and logs out in finally.
 */
package com.youku.tv.assistant.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Serves as the starting activity that IntentHelper.openWebView is given.
     */
    private LauncherActivity from;

    /** Opens the page as the menu and the settings screen do, and answers the URL its web view loaded. */
    private String open(String url, String title) {
        IntentHelper.openWebView(from, url, title);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.nav_bar_title)).getText().toString());
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void helpAndFeedbackPagesOpenWithTheUrlBuiltForThisUserAndDevice() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        try {
            from = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Logging in waits until AppContext2 is initialized, polling in 100 ms steps.
            while (!AppContext2.getInstance().initialized) {
                StandIns.run(100);
            }
            new RemoteApi().login("alice", "alice123");
            StandIns.run(1000);

            Uri help = Uri.parse(open(CommonConfig.getHelpIndexUrl(), "help"));
            // With the query cleared only the path remains, and it must sit under the server's
            // base URL.
            assertEquals(server.baseUrl() + "/helper/help/index", help.buildUpon().clearQuery().build().toString());
            assertEquals("10001", help.getQueryParameter("uid"));
            // getQueryParameter decodes '+' as a space, so spaces are turned back into '+' before
            // Base64 decoding.
            String device = new String(Base64.decode(help.getQueryParameter("appinfo").replace(' ', '+'), Base64.DEFAULT));
            // The decoded value is a '|'-separated list in which di: holds the app guid and av:
            // the version name; the decoded text doubles as the failure message.
            assertTrue(device, device.contains("|di:" + AppInfo2.guid + "|") && device.contains("|av:" + AppInfo2.versionName + "|"));

            Uri feedback = Uri.parse(open(CommonConfig.getFeedbackHfeedUrl(), "feedback"));
            assertEquals(server.baseUrl() + "/service/hfeed", feedback.buildUpon().clearQuery().build().toString());
            assertEquals("10001", feedback.getQueryParameter("uid"));
        } finally {
            // Logging out in finally keeps the signed-in user from leaking into later cases.
            AppContext2.getInstance().logout();
            server.stop();
        }
    }
}
