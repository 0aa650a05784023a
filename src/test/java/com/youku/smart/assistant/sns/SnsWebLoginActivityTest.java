/*
 * Follows a QQ sign-in from the login screen to a logged-in user. The launcher first starts the
 * app against the web API server. The QQ button then yields an intent for SnsWebLoginActivity,
 * whose WebView loads the authorize page behind a loading dialog. The test hands the page's
 * redirect straight to the WebViewClient and checks that the token leads to a logged-in user, that
 * both screens finish and that the app-wide loading comes and goes. The state the tests share is
 * the AppContext2 singleton.
 */
package com.youku.smart.assistant.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.webkit.WebView;

import com.youku.smart.assistant.R;
import com.youku.smart.assistant.loading.Loading;
import com.youku.smart.assistant.loading.YoukuLoading;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SnsWebLoginActivityTest {
    private WebApiServer server;

    /**
     * Logs out first so the AppContext2 singleton does not carry this test's user into the next
     * test, then stops the server.
     */
    @After
    public void stop() {
        AppContext2.getInstance().logout();
        server.stop();
    }

    @Test
    public void qqRedirectTokenIsPostedToThirdPartyLoginAndLogsIn() throws Exception {
        // The server must run before the launcher starts, because startWebApi points the app's
        // host properties at it.
        server = StandIns.startWebApi();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits in 100 ms steps of real and looper time until the app reports itself initialized.
        // There is no upper bound on the wait.
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        // Initialization may restore a user, so the login screen is opened signed out.
        AppContext2.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_by_qq).performClick();
        // Under Robolectric the click only records the start request, so the test takes the
        // recorded intent and builds the activity from it.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(SnsType.TENCENT_QQ, opened.getSerializableExtra(SnsWebLoginActivity.KEY_SNS_AUTHORIZE));

        SnsWebLoginActivity sns = Robolectric.buildActivity(SnsWebLoginActivity.class, opened).setup().get();
        // Right after setup, the latest dialog is the page-loading one.
        Dialog pageLoading = ShadowDialog.getLatestDialog();
        assertTrue(pageLoading.isShowing());
        StandIns.run(100);
        assertTrue(((AnimationDrawable) pageLoading.findViewById(R.id.newLoading).getBackground()).isRunning());
        WebView web = (WebView) sns.findViewById(R.id.authorizationView);
        // A positive measured height shows the WebView took part in layout, so it was not left
        // gone.
        assertTrue(web.getMeasuredHeight() > 0); // the page fills the screen, the error view starts gone
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("https://graph.qq.com/oauth2.0/authorize?"));
        assertTrue(shadowWeb.getLastLoadedUrl().contains("redirect_uri=http%3A%2F%2Fwww.redirect.example"));

        // Counting the dialogs shown so far lets the line below pick, by index, the first dialog
        // shown after the redirect.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // QQ's page answers the sign-in with this redirect
        shadowWeb.getWebViewClient().onPageStarted(web,
                "http://www.redirect.example/#access_token=QQ-TOKEN-BOB&expires_in=7776000&openid=QQ-OPENID-BOB", null);
        // One second of real and looper time lets the background login request reach the server
        // and its answer be posted back to the main looper.
        StandIns.run(1000);
        assertEquals("bob", AppContext2.getInstance().userInfo.login_name);
        assertTrue(sns.isFinishing());
        assertTrue(login.isFinishing());
        // the app-wide loading came up while the login ran, and is gone
        Dialog loading = ShadowDialog.getShownDialogs().get(dialogs);
        assertTrue(loading.findViewById(R.id.newLoading) instanceof Loading);
        assertFalse(YoukuLoading.isShowing());
    }
}
