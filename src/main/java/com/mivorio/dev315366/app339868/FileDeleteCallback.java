package com.mivorio.dev315366.app339868;

/**
 * Outcome of deleting one cached file for AudioCacheService: once deleted, the entry is no longer
 * playable, goes back to READY and DELETED is broadcast; otherwise ERROR is broadcast.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String fileUri;
    private final String filePath;

    FileDeleteCallback(AudioCacheService service, String fileUri, String filePath) {
        this.service = service;
        this.fileUri = fileUri;
        this.filePath = filePath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setPlayable(fileUri, false);
            service.setStatus(fileUri, CacheState.READY);
            service.broadcastDeleted(fileUri, filePath);
        } else {
            service.broadcastErrorMessage(fileUri, "Unable to delete " + filePath);
        }
    }
}
