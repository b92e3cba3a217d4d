/*
 * Maps each PlayerState ordinal to a fixed case number from 1 to 4, so switch statements keyed on
 * this array stay correct if the enum's constants are reordered. A constant missing at run time is
 * skipped through NoSuchFieldError and leaves its slot at 0, as does any state not listed.
 */
package com.mivorio.dev315366.app339868;

final class PlayerStateMap {
   static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];

   static {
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

   }
}
