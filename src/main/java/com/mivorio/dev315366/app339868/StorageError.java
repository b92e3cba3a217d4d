package com.mivorio.dev315366.app339868;

/** The failures a playlist manager reports in its ERROR broadcast (the ERROR_* PlaylistStatus). */
enum StorageError {
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
