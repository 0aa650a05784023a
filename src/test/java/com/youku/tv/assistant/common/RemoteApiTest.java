/*
 * Calls RemoteApi against the web API server. Before starts the server, creates the application
 * and polls until initialization. Each test then issues a request and polls the looper in 50 ms
 * steps, at most 100 times, until the callback's result, a toast or the user appears.
 */
package com.youku.tv.assistant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.ChannelShowResult;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.ShowInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {

    private WebApiServer server;

    @Before
    public void startApp() throws Exception {
        server = StandIns.startWebApi();
        // Asking for the application is enough to create it and start the app; the returned value
        // is not needed.
        RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && !AppContext2.getInstance().initialized; i++) {
            StandIns.run(50);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void channelShowsGivesTheSecondPageWhenAsked() throws Exception {
        PagerParam<ShowInfo> pager = new PagerParam<ShowInfo>();
        // Page 2 of size 3 starts after the first three shows, so with 4 in total it holds only
        // the fourth, which is why one item is expected.
        pager.pageNumber = 2;
        pager.pageSize = 3;
        // A one-element array lets the anonymous callback hand its result out.
        final ChannelShowResult[] result = new ChannelShowResult[1];
        RemoteApi.fetchChannelShows("96", pager, new IHttpRequest.IHttpRequestCallBack<ChannelShowResult>() {
            @Override
            public void onSuccess(HttpRequestManager<ChannelShowResult> manager) {
                result[0] = manager.getDataObject();
            }

            // A failure leaves result[0] null, so after about 5 s the assertions below throw a
            // NullPointerException.
            @Override
            public void onFailed(String reason) {
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            StandIns.run(50);
        }
        assertEquals(4, result[0].data.total);
        assertEquals(1, result[0].data.items.length);
        assertEquals("s1004", result[0].data.items[0].showid);
    }

    @Test
    public void loginFailsWithTheServersMessageOnAWrongPasswordAndStoresCookieAndUserOnARightOne() throws Exception {
        AppContext2 app = AppContext2.getInstance();
        // Logged out so the cookie and user checks see only what this test's logins store.
        app.logout();
        new RemoteApi().login("alice", "wrong");
        // Waits for any toast; the wrong password is answered with the server's message.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            StandIns.run(50);
        }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(app.settings.getUserCookie());

        new RemoteApi().login("alice", "alice123");
        for (int i = 0; i < 100 && app.userInfo == null; i++) {
            StandIns.run(50);
        }
        // The cookie itself is the assertion's message, so a failure shows what was stored.
        assertTrue(app.settings.getUserCookie(), app.settings.getUserCookie().startsWith("helper_token="));
        assertEquals(10001, app.userInfo.id);
        assertEquals("alice", app.settings.getUserInfo().login_name);
        // the stored cookie lets the favourites that follow the login through
        String favourites = app.getString(R.string.favoi_hint);
        for (int i = 0; i < 100 && !favourites.equals(ShadowToast.getTextOfLatestToast()); i++) {
            StandIns.run(50);
        }
        assertEquals(favourites, ShadowToast.getTextOfLatestToast());
    }
}
