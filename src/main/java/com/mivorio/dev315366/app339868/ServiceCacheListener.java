package com.mivorio.dev315366.app339868;

/**
 * Listener of the map AudioCacheService creates: each state change goes out as its STATUS_CHANGE
 * broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fileUri, CacheState state) {
        service.broadcastStatusChange(fileUri, state);
    }
}
