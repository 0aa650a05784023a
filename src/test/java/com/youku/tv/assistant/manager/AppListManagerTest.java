package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.youku.multiscreensdk.client.api.SilenceSetUpConfig;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.models.AppInfoState;
import com.youku.tv.assistant.utils.AdbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppListManagerTest {

    @Test
    public void aNewerCatalogueVersionMeansUpdateAndTheSameOneInstalled() throws Exception {
        AppListManager manager = AppListManager.getInstance(RuntimeEnvironment.getApplication());
        AppInfo newer = app("com.example.a", "210", "http://store/a.apk");
        AppInfo same = app("com.example.b", "140", "http://store/b.apk");
        AppInfo absent = app("com.example.c", "100", "http://store/c.apk");
        manager.getAppList().clear();
        manager.getAppList().addAll(Arrays.asList(newer, same, absent));
        AppInfo onBoxOlder = app("com.example.a", "100", null);
        AppInfo onBoxSame = app("com.example.b", "140", null);

        manager.compareVersion(Arrays.asList(onBoxOlder, onBoxSame));
        StandIns.run(300);

        assertEquals(AppInfoState.UPDATE.toString(), newer.getState());
        assertEquals(AppInfoState.UPDATE.toString(), onBoxOlder.getState());
        assertEquals("http://store/a.apk", onBoxOlder.getUrl());
        assertEquals(AppInfoState.INSTALLED.toString(), same.getState());
        assertEquals(AppInfoState.INSTALL.toString(), absent.getState());
        manager.getAppList().clear();
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheListPageAgain() {
        AppListManager.appListCompleted = true;

        AppListManager.getInstance(RuntimeEnvironment.getApplication()).loadFirstPage();

        assertFalse(AppListManager.appListCompleted);
    }

    @Test
    public void theHelperServiceStartsWithoutExtrasOnABoxThatRejectsTheUserOption() {
        // startServiceWithUser falls back to this with the null extras of the service check
        AdbUtils.CommandResult result = AdbUtils.startService("box-gone", SilenceSetUpConfig.ASSISTANT_TV_PACKAGE_NAME,
                SilenceSetUpConfig.ASSISTANT_TV_LANUCHER_NAME, null);

        assertFalse(result.isSuccess());
    }

    private static AppInfo app(String pkg, String versionCode, String url) {
        AppInfo info = new AppInfo();
        info.setPackage_name(pkg);
        info.setVersion_code(versionCode);
        info.setUrl(url);
        return info;
    }
}
