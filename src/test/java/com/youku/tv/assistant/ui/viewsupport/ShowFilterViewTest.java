package com.youku.tv.assistant.ui.viewsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.models.FilmLibraryTabBean;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.ShowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowFilterViewTest {

    @Test
    public void chosenOptionsMakeTheFilterParameterAndCancelRestoresThem() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(WebApiServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        FilmLibraryTabBean.TabItem movies = JSON.parseObject(
                JSON.parseObject(data).getJSONArray("channels").getJSONObject(0).toJSONString(),
                FilmLibraryTabBean.TabItem.class);
        movies.initSelectOption();
        ShowFilterView view = new ShowFilterView(RuntimeEnvironment.getApplication());
        view.setTabItem(movies);

        find(view, "科幻").performClick();
        find(view, "美国").performClick();
        assertEquals(new HashSet<String>(Arrays.asList("genre:科幻", "area:美国", "releasedate:")),
                new HashSet<String>(Arrays.asList(movies.getFilterStr().split("\\|"))));
        assertEquals("科幻 | 美国", movies.getFilterTitle());
        assertTrue(find(view, "科幻").isSelected());
        PagerParam<ShowInfo> page = new PagerParam<ShowInfo>();
        page.filter = movies.getFilterStr();
        assertTrue(CommonConfig.getShowListUrl("96", page).endsWith("&pg=1&pz=20&filters=" + URLEncoder.encode(page.filter, "UTF-8")));

        view.cancel();
        assertEquals("", movies.getFilterTitle());
        assertEquals(new HashSet<String>(Arrays.asList("genre:", "area:", "releasedate:")),
                new HashSet<String>(Arrays.asList(movies.getFilterStr().split("\\|", -1))));
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
