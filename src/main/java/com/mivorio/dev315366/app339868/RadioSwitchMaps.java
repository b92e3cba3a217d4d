/*
 * Lookup tables that turn enum constants into small case numbers. Each array is indexed by the
 * ordinal of a PlaylistError, PlayerState or RepeatMode constant and holds that constant's 1-based
 * position in the order written here. Sizing each array by values().length keeps every ordinal in
 * range, and slots for constants not listed stay 0. Each store is wrapped so that a
 * NoSuchFieldError, raised when the referenced constant no longer exists, leaves its slot 0
 * instead of failing class initialization.
 */
package com.mivorio.dev315366.app339868;

final class RadioSwitchMaps {

    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError = new int[PlaylistError.values().length];

    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;

    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];
        try {
            // Example: looking up PlayerState.Paused.ordinal() returns 4, and Preparing returns 1.
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
