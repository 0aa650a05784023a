/*
 * Follows the forgot-password link from LoginActivity to FindPasswordActivity and checks its web
 * view buttons. Robolectric's ShadowWebView records the loaded URL and the reload count. It also
 * keeps a history that pushEntryToHistory fills, so back and forward can be checked through
 * getOriginalUrl.
 */
package com.youku.tv.assistant.ui.activitys.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void forgotPasswordOpensRecoveryPageWithBackForwardAndRefresh() throws Exception {
        // After LauncherActivity is built, the case polls until AppContext2 reports initialized
        // and only then opens the login screen.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_login_pwd_forget).performClick();
        // Read from the login activity's shadow, since the link starts FindPasswordActivity from
        // there.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), opened.getComponent().getClassName());

        FindPasswordActivity page = Robolectric.buildActivity(FindPasswordActivity.class, opened).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview_webview));
        // The page loads the password recovery address as soon as it is set up.
        assertEquals("https://www.videoportal.example/user_getPwd/", web.getLastLoadedUrl());
        // With two history entries, back must move to the first and forward must return to the
        // second.
        web.pushEntryToHistory("http://www.videoportal.example/user_getPwd/");
        web.pushEntryToHistory("http://www.videoportal.example/user_getPwd/mail");
        WebView view = (WebView) page.findViewById(R.id.webview_webview);
        page.findViewById(R.id.webview_back).performClick();
        assertEquals("http://www.videoportal.example/user_getPwd/", view.getOriginalUrl());
        page.findViewById(R.id.webview_forward).performClick();
        assertEquals("http://www.videoportal.example/user_getPwd/mail", view.getOriginalUrl());
        page.findViewById(R.id.webview_refresh).performClick();
        // Refresh makes exactly one reload of the current page.
        assertEquals(1, web.getReloadInvocations());
    }
}
