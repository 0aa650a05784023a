/*
 * Static launchers: each builds an Intent for one screen or the assistant service and starts it
 * through the given context. All but openWifiSettings name their target class; that one uses the
 * system Wi-Fi settings action. The extra keys must match what the receiving screens read.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.activitys.SearchActivity;
import com.youku.tv.assistant.ui.activitys.WebViewActivity;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;
import com.youku.tv.assistant.ui.activitys.newbieGuide.NewbieGuideActivity;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;

public class IntentHelper {


    public static void openSearch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void openDetail(Context context, String id, String title) {
        Intent intent = new Intent();
        intent.setClass(context, DetailActivity.class);
        // The id and title travel under "show_id" and "name".
        intent.putExtra("show_id", id);
        intent.putExtra("name", title);
        context.startActivity(intent);
    }

    public static void startAssistantService(Context context) {
        Intent intent = new Intent(context, AssistantService.class);
        context.startService(intent);
    }

    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // These extras go in a Bundle under "title" and "url".
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openDeviceSearch(Context context) {
        Intent intent = new Intent(context, DeviceSearchActivity.class);
        context.startActivity(intent);
    }

    public static void openNewbieGuide(Context context) {
        Intent intent = new Intent(context, NewbieGuideActivity.class);
        intent.putExtra("FROM", "FROM_SETTING");
        context.startActivity(intent);
    }

    public static void openWifiSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // openLogin alone adds FLAG_ACTIVITY_NEW_TASK, so it can be started from a non-Activity
        // context; SINGLE_TOP reuses a login screen already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
