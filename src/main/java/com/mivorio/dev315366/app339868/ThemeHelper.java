package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the action bar style a screen's theme gives it, for ActionBarHelper's setup call. Each
 * screen keeps one instance in a static field and asks for its section ("list"). The answer is
 * remembered per activity class and section, so the theme is read once.
 */
public final class ThemeHelper {
    private final Map<String, Integer> styles = new HashMap<String, Integer>();

    /**
     * The style resource id of the activity theme's actionBarStyle, or 0 if the theme sets none.
     */
    public int getStyle(Activity activity, String section) {
        String key = activity.getClass().getName() + "/" + section;
        Integer style = styles.get(key);

        if (style == null) {
            TypedValue value = new TypedValue();
            int resolved = 0;

            if (activity.getTheme().resolveAttribute(R.attr.actionBarStyle, value, true)) {
                resolved = value.resourceId;
            }
            style = Integer.valueOf(resolved);
            styles.put(key, style);
        }
        return style.intValue();
    }
}
