/*
 * Builds lookup tables that turn the ordinal of an ErrorType, PlayerState or RepeatMode constant
 * into a fixed case number starting at 1. Code can then branch on that number whatever order the
 * enum declares its constants in. Each table is sized to its enum's current number of constants
 * and is filled once, when the class is first loaded.
 */
package com.mivorio.dev315366.app339868;

final class PlaybackSwitchMaps {
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

    static {
        // Each entry sits in its own try block. If a constant is missing at run time, the
        // NoSuchFieldError is swallowed, that slot stays 0, and the remaining entries are still
        // filled.
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Any PlayerState constant not listed below gets no case number and keeps the default 0.
        $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            // Example: ALL_TRACKS always maps to 3, whatever its ordinal is.
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

    }
}
