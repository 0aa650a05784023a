/*
 * Drives the app screen by screen. It puts the phone on Wi-Fi, restores the kept preference files
 * and resolves the launcher activity. Then it loops: build the activity named by the current
 * intent, and run the looper in half-second steps, passing service starts on through AppServices,
 * until the screen starts another activity, finishes or runs out of time. Next it prints the
 * screen's texts, pages through a ViewPager if there is one, and prints and dismisses a showing
 * dialog. The loop follows the next recorded start and ends when a screen starts none; the
 * preferences are then copied back out.
 */
package com.youku.tv.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: what stubs/bin/start-app runs. Starts the app from the manifest's launcher intent under
 * Robolectric, follows each screen that it opens and prints the screen with the texts it shows. The app's
 * settings (shared_prefs) are kept between runs in the directory of system property start.app.data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on the Wi-Fi, as the TVs are.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The factory takes no type name, so it is set by reflection for code that reads
        // getTypeName.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Both the per-type info and the active info are set, so either lookup sees the Wi-Fi
        // connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        File kept = new File(System.getProperty("start.app.data", "target/start-app-data"));
        File prefs = new File(app.getDataDir(), "shared_prefs");
        // The kept files are restored before the launcher is built, so the app reads them from its
        // first screen.
        copy(kept, prefs, app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity in this package that answers the launcher intent; if there is
        // none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        // With the default of 6, each screen waits up to 6000 ms, which is 12 steps of 500 ms.
        long seconds = Long.getLong("start.app.seconds", 6);
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // The wait ends at the time limit, at the first recorded activity start, or once the
            // screen finishes, whichever comes first.
            for (long waited = 0; waited < seconds * 1000 && intent == null && !activity.isFinishing(); waited += 500) {
                StandIns.run(500);
                // Service starts are delivered after each step, so work a screen asks of its
                // services runs before the next check.
                AppServices.startRequested();
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("== screen " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // A screen with pages (the main screen's tabs): each page in turn, as a user swipes.
            ViewPager pager = pager(activity.getWindow().getDecorView());
            // Each page gets seconds × 500 ms, half the screen's wait; at the default that is 3000
            // ms. Paging stops once a page has started another activity.
            for (int page = 0; pager != null && page < pager.getAdapter().getCount() && intent == null; page++) {
                pager.setCurrentItem(page, false);
                StandIns.run(seconds * 500);
                AppServices.startRequested();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // The visible page is the child whose left edge sits at the pager's scroll
                    // offset; the other children are pages kept off screen.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        System.out.println("-- page " + page);
                        print(pager.getChildAt(i));
                    }
                }
            }
            // Only the latest dialog is looked at. Dismissing it stops a later screen from
            // printing the same dialog again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                print(dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
            // A last 300 ms lets a start requested on dismissal or by late work be recorded before
            // the next intent is taken.
            StandIns.run(300);
            // The next intent is taken from the queue only when the waits above did not already
            // take one.
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Copied back so the next run starts from the settings this run left.
        copy(prefs, kept, app);
    }

    /**
     * Prints all visible, non-empty texts of the view tree on one line, joined by " | ".
     */
    private static void print(View view) {
        List<String> texts = new ArrayList<String>();
        texts(view, texts);
        System.out.println("   " + String.join(" | ", texts));
    }

    /**
     * Searches depth first in child order and returns the first ViewPager found, or null if there
     * is none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = pager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Copies the files of from into to; a file copied into the app's shared_prefs is reloaded in place. */
    private static void copy(File from, File to, Context app) throws Exception {
        // listFiles returns null when the directory does not exist, as on the first run, and then
        // nothing is copied.
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File f : files) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Only copies into a directory named shared_prefs reload. Asking for the preferences
            // by file name without ".xml", with MODE_MULTI_PROCESS, makes an already loaded
            // instance read the new file; "settings.xml" is looked up as "settings".
            if (to.getName().equals("shared_prefs")) {
                app.getSharedPreferences(f.getName().replace(".xml", ""), Context.MODE_MULTI_PROCESS);
            }
        }
    }
}
