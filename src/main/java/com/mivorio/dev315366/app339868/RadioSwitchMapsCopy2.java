/*
 * Keeps one ordinal-indexed table per enum (PlaylistError, PlayerState, RepeatMode) that turns
 * each listed constant into case number 1, 2, 3 or 4. The tables are built in the static block
 * when the class first initializes.
 */
package com.mivorio.dev315366.app339868;

final class RadioSwitchMapsCopy2
{
  /**
   * Length follows the enum's constant count, and unlisted constants read 0. Example: if
   * ERROR_LOADING had ordinal 0, slot 0 would hold 2.
   */
  static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError = new int[PlaylistError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev315366$app339868$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode;

  static
  {
    // Every assignment is wrapped separately, so a constant missing at run time skips only its own
    // slot, leaving 0, and the rest still fill.
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Declared without an initializer, so this single assignment in the static block is required
    // before any entry is stored.
    $SwitchMap$com$mivorio$dev315366$app339868$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Built only after all PlayerState entries, in the order the block lists them; its three slots
    // get 1 to 3.
    $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev315366$app339868$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
