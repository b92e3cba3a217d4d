package com.mivorio.dev315366.app339868;

/** AudioService's player state; its name travels in the STATE extra of STATE_CHANGED. */
public enum PlayerState {
    Stopped, Preparing, Playing, Paused
}
