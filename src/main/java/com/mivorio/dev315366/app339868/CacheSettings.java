package com.mivorio.dev315366.app339868;

/**
 * Rules of the cache sync passes, which follow external storage as in the other sync tasks: an
 * entry whose file is in use keeps its playable mark only while storage can be read, and queued
 * entries start downloading only while storage can be written.
 */
final class CacheSettings {
    private CacheSettings() {
    }

    static boolean keepItemsInUse() {
        return NetworkUtil.isExternalStorageAvailable();
    }

    static boolean isAutoQueueEnabled() {
        return NetworkUtil.isExternalStorageMounted();
    }
}
