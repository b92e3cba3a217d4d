package com.mivorio.dev315366.app339868;

/**
 * PlaylistStatus under the name the Radio57122 and Radio57123 managers use: the status of a
 * playlist manager, stored by name under STATUS in its preferences. The constants match
 * PlaylistStatus's by name.
 */
public enum PlaylistManagerStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
