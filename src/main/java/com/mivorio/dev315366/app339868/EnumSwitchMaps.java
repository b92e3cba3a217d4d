/*
 * Maps enum ordinals to small case numbers for switch statements over three enums. Each array has
 * one slot per constant of its enum, indexed by ordinal(). Listed constants get 1, 2, 3… in the
 * order written, and every other slot stays 0, which matches no case. For example, if
 * PlayerState.Paused had ordinal 3, the PlayerState array would hold 4 at index 3. A switch then
 * picks its branch by the number, not the ordinal, so reordering enum constants does not change
 * which case runs.
 */
package com.mivorio.dev315366.app339868;

// Ordinal lookup tables for switches over PlaylistStatus, PlayerState and RepeatMode.
final class EnumSwitchMaps {
	/**
	 * Sized from values().length at class load, so it always has exactly one slot per
	 * PlaylistStatus constant.
	 */
	static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;
	
	static {
		// Each NoSuchFieldError is swallowed, so a constant that is absent at run time leaves its
		// slot at 0 and the other entries still load.
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError err) {
		}
		// Created only after the PlaylistStatus entries, because these two arrays are final and
		// assigned in this static block.
		$SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (java.lang.NoSuchFieldError err) {
		}
		$SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (java.lang.NoSuchFieldError err) {
		}
		try {
			$SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (java.lang.NoSuchFieldError err) {
		}
	}
}
