/*
 * Holds tables that turn the ordinal of a StorageError, PlayerState or RepeatMode constant into a
 * small case number for switching on those enums. Each array is sized to its enum's values() and
 * filled once in the static initializer, and a constant left unlisted maps to 0. Each assignment
 * has its own try, so a constant missing at run time raises NoSuchFieldError, leaves only its slot
 * at 0, and the rest of the table still loads.
 */
package com.mivorio.dev315366.app339868;

final class SwitchMapHolder {

    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Numbering restarts at 1 for each enum, so PlayerState.Preparing and
        // StorageError.ERROR_SAVING both hold 1, each in its own table.
        $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // For example, RepeatMode.ALL_TRACKS gets 3, so a case for ALL_TRACKS matches wherever its
        // ordinal lands.
        $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
