/*
 * Logs in through RemoteApi against the web API server, then opens PersonalCenterActivity to check
 * that it shows the user and refreshes the stored cookie. It also checks logging out, either
 * through the button and its confirmation dialog or when the server refuses the cookie. logIn
 * waits for AppContext2 to initialize before logging in, and stop logs out and stops the server
 * after each case.
 */
package com.youku.tv.assistant.ui.activitys.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.viewsupport.RoundBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
    private WebApiServer server;

    @Before
    public void logIn() throws Exception {
        server = StandIns.startWebApi();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        new RemoteApi().login("alice", "alice123");
        StandIns.run(1000);
    }

    @After
    public void stop() {
        AppContext2.getInstance().logout();
        server.stop();
    }

    @Test
    public void showsNameAndAvatarRefreshesCookieAndLogsOut() throws Exception {
        // Kept so the case can show that the screen replaced the cookie after opening.
        String cookie = AppContext2.getInstance().settings.getUserCookie();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        StandIns.run(1000);
        assertEquals("Alice", ((TextView) center.findViewById(R.id.personal_center_name)).getText().toString());
        // Within the 1000 ms the avatar has loaded and is drawn as a RoundBitmapDrawable.
        assertTrue(((ImageView) center.findViewById(R.id.personal_center_image)).getDrawable() instanceof RoundBitmapDrawable);
        assertNotEquals(cookie, AppContext2.getInstance().settings.getUserCookie());

        center.findViewById(R.id.logout_btn).performClick();
        // Logout asks first; only pressing btn_ok in that dialog clears the user.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(center.isFinishing());
        assertNull(AppContext2.getInstance().userInfo);
        assertNull(AppContext2.getInstance().settings.getUserInfo());
        // Logging out clears the in-memory user and both stored values.
        assertNull(AppContext2.getInstance().settings.getUserCookie());
    }

    @Test
    public void refusedCookieLogsOut() throws Exception {
        // A cookie the server refuses makes the screen log out when it opens, with no click
        // needed.
        AppContext2.getInstance().settings.setUserCookie("helper_token=expired");
        Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        StandIns.run(1000);
        assertNull(AppContext2.getInstance().userInfo);
        assertNull(AppContext2.getInstance().settings.getUserCookie());
    }
}
