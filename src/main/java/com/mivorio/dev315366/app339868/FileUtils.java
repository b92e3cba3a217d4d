package com.mivorio.dev315366.app339868;

/**
 * The storage checks of NetworkUtil under the names the cache classes use. Readable storage is
 * mounted read-write or read-only; writable storage is mounted read-write.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean isExternalStorageMounted() {
        return NetworkUtil.isExternalStorageMounted();
    }

    public static boolean isExternalStorageAvailable() {
        return NetworkUtil.isExternalStorageAvailable();
    }

    public static boolean isStorageReadable() {
        return NetworkUtil.isExternalStorageAvailable();
    }

    public static boolean isStorageWritable() {
        return NetworkUtil.isExternalStorageMounted();
    }
}
