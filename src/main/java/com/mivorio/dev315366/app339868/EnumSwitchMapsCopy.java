/*
 * Maps enum constants to small case numbers for switch statements. Each array is sized by its
 * enum's constant count and indexed by ordinal, holding 1 to 4 for the listed constants and 0 for
 * any other. Each store catches NoSuchFieldError, so a constant absent at run time leaves its slot
 * at 0.
 */
package com.mivorio.dev315366.app339868;

final class EnumSwitchMapsCopy {
	// Switch map for StorageError
	static final int[] storageErrorMap = new int[StorageError.values().length];

	// Switch map for PlayerState
	static final int[] playerStateMap;

	// Switch map for RepeatMode
	static final int[] repeatModeMap;

	// Static initializer
	static {
		try {
			storageErrorMap[StorageError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			storageErrorMap[StorageError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			storageErrorMap[StorageError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}

		playerStateMap = new int[PlayerState.values().length];
		try {
			// For example, playerStateMap[PlayerState.Paused.ordinal()] holds 4, so a switch on
			// that slot takes case 4.
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}

		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
