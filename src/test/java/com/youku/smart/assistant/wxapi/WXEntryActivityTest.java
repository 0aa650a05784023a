/*
 * Checks the WeChat login path for both a cancelled answer and a successful one, on one login
 * screen. Before points the app at the web API server, sets the wechat.* system properties this
 * test relies on, starts the launcher, waits for initialization and logs out. answerOf taps the
 * WeChat button and builds WXEntryActivity from the recorded start intent.
 */
package com.youku.smart.assistant.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.youku.smart.assistant.R;
import com.youku.smart.assistant.loading.YoukuLoading;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private WebApiServer server;

    @Before
    public void startApp() throws Exception {
        server = StandIns.startWebApi();
        System.setProperty("wechat.installed", "true");
        System.setProperty("wechat.auth.code", "WX-CODE-ALICE");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        AppContext2.getInstance().logout();
    }

    @After
    public void stop() {
        // All three properties are cleared, including cancel, which the test leaves set if it
        // fails before clearing it itself.
        System.clearProperty("wechat.installed");
        System.clearProperty("wechat.auth.code");
        System.clearProperty("wechat.auth.cancel");
        AppContext2.getInstance().logout();
        server.stop();
    }

    /** Taps the WeChat button; the WeChat app's answer comes back as the start of WXEntryActivity. */
    private WXEntryActivity answerOf(LoginActivity login) {
        login.findViewById(R.id.btn_login_by_weixin).performClick();
        Intent answer = shadowOf(login).getNextStartedActivity();
        // The answer must arrive as a start of WXEntryActivity; any other target fails here.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void cancelEndsNotLoggedInAndCodeIsPostedToThirdPartyLogin() throws Exception {
        System.setProperty("wechat.auth.cancel", "true");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WXEntryActivity entry = answerOf(login);
        StandIns.run(1000);
        // A cancel finishes the entry screen but leaves no user and keeps the login screen open,
        // with no loading dialog left behind.
        assertTrue(entry.isFinishing());
        assertNull(AppContext2.getInstance().userInfo);
        assertFalse(login.isFinishing());
        assertFalse(YoukuLoading.isShowing());

        // With cancel cleared, the next answer carries the auth code instead.
        System.clearProperty("wechat.auth.cancel");
        entry = answerOf(login);
        // The entry screen is already finishing right after setup, before the looper runs the
        // login request.
        assertTrue(entry.isFinishing());
        StandIns.run(1000);
        assertEquals("alice", AppContext2.getInstance().userInfo.login_name);
        assertTrue(login.isFinishing());
        assertFalse(YoukuLoading.isShowing());
    }
}
