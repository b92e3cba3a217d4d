package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the screens' action bars: display options, the title, and the background of the
 * theme's action bar style. The "theme id" the screens keep is the resource id of the screen's
 * theme.
 */
public final class ActionBarHelper {
    /** Background attributes of an action bar style: the platform's and ActionBarSherlock's. */
    private static final int[] BACKGROUND_ATTRS = { android.R.attr.background, R.attr.background };

    private ActionBarHelper() {
    }

    /**
     * The theme resource id of the activity (its own theme, else the application's), or of the
     * application for another context; 0 when none is set.
     */
    public static int getThemeId(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                ActivityInfo info = activity.getPackageManager().getActivityInfo(
                        activity.getComponentName(), 0);
                return info.getThemeResource();
            }
            catch (PackageManager.NameNotFoundException e) {
                // Not in the manifest: the application's theme applies.
            }
        }
        return context.getApplicationInfo().theme;
    }

    /**
     * The screen's name, for R.string.listening_to and the action bar title: the activity's title
     * (its manifest label), else the application's label. The theme id does not change it.
     */
    public static String getTitle(Activity activity, int themeId) {
        CharSequence title = activity.getTitle();

        if (title == null || title.length() == 0) {
            title = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        }
        return title.toString();
    }

    /**
     * Shows the title and, if homeAsUp, the "up" caret; useLogo shows the logo in place of the
     * icon.
     */
    public static void setDisplayOptions(ActionBar actionBar, boolean homeAsUp, boolean useLogo) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Display options as setDisplayOptions without the logo, and the background of the given
     * action bar style (ThemeHelper's answer; 0 leaves the background alone).
     */
    public static void setup(ActionBar actionBar, boolean homeAsUp, int style) {
        setDisplayOptions(actionBar, homeAsUp, false);
        applyStyleBackground(actionBar, style);
    }

    /**
     * Titles the action bar with the screen's name and applies the theme as applyTheme(ActionBar,
     * int) does.
     */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getTitle(activity, themeId));
        applyTheme(actionBar, themeId);
    }

    /**
     * Gives the action bar the background of the theme's action bar style. Nothing changes for
     * theme 0 or a theme without that style.
     */
    public static void applyTheme(ActionBar actionBar, int themeId) {
        if (themeId != 0) {
            Resources.Theme theme = actionBar.getThemedContext().getResources().newTheme();
            theme.applyStyle(themeId, true);
            TypedValue value = new TypedValue();

            if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
                applyStyleBackground(actionBar, value.resourceId);
            }
        }
    }

    /**
     * Handles the options items the screens leave to it: the settings item opens
     * PodcastPreferences, and home ("up") closes the screen. False for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                activity.startActivity(new Intent(activity, PodcastPreferences.class));
                return true;

            case android.R.id.home:
                activity.finish();
                return true;

            default:
                return false;
        }
    }

    private static void applyStyleBackground(ActionBar actionBar, int style) {
        if (style != 0) {
            TypedArray attrs = actionBar.getThemedContext().obtainStyledAttributes(style,
                    BACKGROUND_ATTRS);
            Drawable background = attrs.getDrawable(0);

            if (background == null) {
                background = attrs.getDrawable(1);
            }
            attrs.recycle();

            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }
}
