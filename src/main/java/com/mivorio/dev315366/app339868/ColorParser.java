package com.mivorio.dev315366.app339868;

import android.graphics.Color;

/**
 * Parses color strings such as "#bebebe" or "red" for the screens' text colors.
 */
public final class ColorParser {
    private ColorParser() {
    }

    /**
     * Throws IllegalArgumentException for a string Color.parseColor does not know; the callers
     * then keep the default color.
     */
    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
