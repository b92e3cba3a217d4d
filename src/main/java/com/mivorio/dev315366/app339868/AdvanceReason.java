package com.mivorio.dev315366.app339868;

/** Why a playlist moves on: the user asked for the next track, or the current one ended. */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
