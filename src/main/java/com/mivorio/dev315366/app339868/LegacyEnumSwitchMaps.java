/*
 * Holds three lookup arrays, indexed by enum ordinal, that give StorageError, PlayerState and
 * RepeatMode constants a fixed number from 1 upward. Branches can then test these numbers even if
 * the enum order changes. The arrays are created and filled in the static initializer, and
 * unlisted slots stay 0.
 */
package com.mivorio.dev315366.app339868;

final class LegacyEnumSwitchMaps {
    /**
     * Sized to StorageError.values().length; its slots read 1 for ERROR_SAVING, 2 for
     * ERROR_LOADING and 3 for ERROR_EXPANDING.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

    static {
        // The separate try blocks confine a NoSuchFieldError to the one missing constant, so the
        // remaining assignments still run.
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app339868$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PlayerState numbers: Preparing 1, Stopped 2, Playing 3, Paused 4.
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
        // RepeatMode numbers: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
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
            $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
