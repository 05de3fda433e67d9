package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared title, action bar and default options menu handling. The theme itself is
 * the one the manifest gives; the theme id is only passed around.
 */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * The app's title, as the share text names it.
     */
    public static String getTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /**
     * The theme resource of the activity (or, for another context, of the application), or -1
     * when the manifest sets none.
     */
    public static int getThemeId(Context context) {
        int theme = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                theme = context.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException ex) {
                theme = 0;
            }
        } else if (context.getApplicationInfo() != null) {
            theme = context.getApplicationInfo().theme;
        }
        return theme != 0 ? theme : -1;
    }

    /**
     * First setup of a screen's bar: the title shows, and the home icon acts as "up" only when
     * homeAsUp is set. The ad option is unused; the ad service is a stand-in.
     */
    public static void setupActionBar(ActionBar bar, boolean homeAsUp, Object adOption) {
        if (bar == null) {
            return;
        }
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        bar.setHomeButtonEnabled(homeAsUp);
    }

    /**
     * Shows the activity's own title (its manifest label) in the bar.
     */
    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        if (bar != null && activity != null) {
            bar.setTitle(activity.getTitle());
        }
    }

    /**
     * Reapplied in onStart: keeps the title showing.
     */
    public static void applyTheme(ActionBar bar, int themeId) {
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Answers the items of default_options_menu: About shows dialog 0. False for any other item.
     */
    @SuppressWarnings("deprecation")
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item != null && item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
