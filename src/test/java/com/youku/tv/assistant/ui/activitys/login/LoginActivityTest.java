/*
 * Checks LoginActivity against the web API server. A wrong password shows the server's message, a
 * right one stores the user and cookie and closes the screen, and blank fields are refused before
 * any request. startApp builds LauncherActivity, waits for AppContext2 to initialize and logs out
 * so no saved user is present, then opens the login screen. stop logs out again and stops the
 * server.
 */
package com.youku.tv.assistant.ui.activitys.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WebApiServer server;
    private LoginActivity login;

    @Before
    public void startApp() throws Exception {
        server = StandIns.startWebApi();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        AppContext2.getInstance().logout();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stop() {
        AppContext2.getInstance().logout();
        server.stop();
    }

    /**
     * Fills both fields, presses the login button and then gives the request 1000 ms, so toasts
     * and app state are read after it.
     */
    private void enter(String name, String pwd) throws Exception {
        ((EditText) login.findViewById(R.id.layout_login_username_view)).setText(name);
        ((EditText) login.findViewById(R.id.layout_login_pwd_view)).setText(pwd);
        login.findViewById(R.id.layout_login_btn).performClick();
        StandIns.run(1000);
    }

    @Test
    public void wrongPasswordShowsServerMessageRightOneLogsIn() throws Exception {
        enter("alice", "wrong");
        // The toast carries the message text returned by the server.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(AppContext2.getInstance().userInfo);

        enter("alice", "alice123");
        // A successful login closes the screen, keeps the user in settings with a helper_token
        // cookie, and puts the user's shows s2001 and s1001 into the play list database.
        assertTrue(login.isFinishing());
        assertEquals("Alice", AppContext2.getInstance().settings.getUserInfo().name);
        assertTrue(AppContext2.getInstance().settings.getUserCookie().startsWith("helper_token="));
        assertTrue(PlayListManager.getInstance().existsShowInDB("s2001"));
        assertTrue(PlayListManager.getInstance().existsShowInDB("s1001"));

        // the main menu titles its item 11 "personal center" and opens PersonalCenterActivity while userInfo is set
        assertEquals("alice", AppContext2.getInstance().userInfo.login_name);
    }

    @Test
    public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // A name of only spaces counts as empty, so the check looks past the whitespace.
        enter("  ", "alice123");
        assertEquals(login.getString(R.string.logon_username_empty_hint), ShadowToast.getTextOfLatestToast());
        enter("alice", "");
        assertEquals(login.getString(R.string.logon_pwd_empty_hint), ShadowToast.getTextOfLatestToast());
        // No dialog was shown, the screen stays open and no user is set, so neither entry got as
        // far as logging in.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(login.isFinishing());
        assertNull(AppContext2.getInstance().userInfo);
    }
}
