/*
 * Holds three lookup tables that turn a PlaylistError, PlayerState or RepeatMode ordinal into a
 * fixed case number, so switches over these enums survive reordered constants. Case numbers start
 * at 1, and any ordinal not listed keeps the default 0. Each entry sits in its own try block that
 * swallows NoSuchFieldError. A constant missing at run time therefore leaves only its slot at 0
 * instead of failing class initialization.
 */
package com.mivorio.dev315366.app339868;

final class SwitchMaps
{
    /**
     * Created in its field initializer, which runs before the static block below fills it. The
     * other two arrays are created inside the block, each just before its entries.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

    static
    {
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];
        try
        {
            // Example: if Paused has ordinal 2, slot 2 of this table holds 4, and a switch on that
            // state takes case 4.
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }

    /**
     * Only the static tables are used, so an instance has nothing to hold.
     */
    SwitchMaps()
    {
    }
}
