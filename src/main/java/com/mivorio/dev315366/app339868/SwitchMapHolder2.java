/*
 * Holds three int tables, indexed by enum ordinal, for PlaylistError, PlayerState and RepeatMode,
 * filled once when the class is initialised. Each listed constant maps to a case number counting
 * from 1 in the order written here. For example, PlayerState.Paused's ordinal slot holds 4, and
 * RepeatMode.ALL_TRACKS's holds 3. Any ordinal not listed keeps the default 0.
 */
package com.mivorio.dev315366.app339868;

// Ordinal lookup tables for switches over these enums.
final class SwitchMapHolder2 {
   /**
    * Sized from values().length at run time, so every constant present has a slot, and unlisted
    * ones read 0.
    */
   static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError = new int[PlaylistError.values().length];
   /**
    * Blank final; the static block creates this after the PlaylistError entries are set.
    */
   static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
   static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

   static {
      try {
         // Each entry has its own try, so a constant missing from the enum at run time raises
         // NoSuchFieldError only for that entry. That slot stays 0 and the rest still fill.
         $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Filled the same way; RepeatMode constants are numbered 1 to 3.
      $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}
