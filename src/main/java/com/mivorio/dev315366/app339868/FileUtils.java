package com.mivorio.dev315366.app339868;

/**
 * Holds no methods: the cache classes call NetworkUtil's storage checks directly
 * (isExternalStorageAvailable: mounted read-write or read-only; isExternalStorageMounted:
 * mounted read-write).
 */
public final class FileUtils {
    private FileUtils() {
    }
}
