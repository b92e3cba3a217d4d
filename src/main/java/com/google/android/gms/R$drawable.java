/*
 * Holds int constants that identify drawable resources, for code that asks the Android resource
 * system for an image by ID rather than by name. The class is final with only static final int
 * fields, so each value is a compile-time constant that callers may copy into their own code.
 * Changing a value here without changing the matching resource table would make callers load the
 * wrong drawable.
 */
package com.google.android.gms;

public final class R$drawable {
    /**
     * The sign-in button values from here on run as one unbroken sequence, each one higher than
     * the previous, with every icon entry before every text entry.
     */
    public static final int common_signin_btn_icon_dark = 2130837646;
    public static final int common_signin_btn_icon_disabled_dark = 2130837647;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837648;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837649;
    public static final int common_signin_btn_icon_disabled_light = 2130837650;
    public static final int common_signin_btn_icon_focus_dark = 2130837651;
    public static final int common_signin_btn_icon_focus_light = 2130837652;
    public static final int common_signin_btn_icon_light = 2130837653;
    public static final int common_signin_btn_icon_normal_dark = 2130837654;
    public static final int common_signin_btn_icon_normal_light = 2130837655;
    public static final int common_signin_btn_icon_pressed_dark = 2130837656;
    public static final int common_signin_btn_icon_pressed_light = 2130837657;
    public static final int common_signin_btn_text_dark = 2130837658;
    public static final int common_signin_btn_text_disabled_dark = 2130837659;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837660;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837661;
    public static final int common_signin_btn_text_disabled_light = 2130837662;
    public static final int common_signin_btn_text_focus_dark = 2130837663;
    public static final int common_signin_btn_text_focus_light = 2130837664;
    public static final int common_signin_btn_text_light = 2130837665;
    public static final int common_signin_btn_text_normal_dark = 2130837666;
    public static final int common_signin_btn_text_normal_light = 2130837667;
    public static final int common_signin_btn_text_pressed_dark = 2130837668;
    public static final int common_signin_btn_text_pressed_light = 2130837669;
    /**
     * The plus-one icons form a separate block of four consecutive values, not adjacent to the
     * sign-in block.
     */
    public static final int ic_plusone_medium_off_client = 2130837741;
    public static final int ic_plusone_small_off_client = 2130837742;
    public static final int ic_plusone_standard_off_client = 2130837743;
    public static final int ic_plusone_tall_off_client = 2130837744;
    /**
     * These last two values are consecutive and give a dark and a light variant of the same image.
     */
    public static final int powered_by_google_dark = 2130837775;
    public static final int powered_by_google_light = 2130837776;
}
