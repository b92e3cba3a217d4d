package com.mivorio.dev315366.app339868;

/**
 * Listener of a map that AudioCacheLoaderReceiver put into the service: each state change goes out
 * as the service's STATUS_CHANGE broadcast, as for the map the service created itself.
 */
final class CacheLoadListener implements CacheListener {
    private final AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fileUri, CacheState state) {
        receiver.service.broadcastStatusChange(fileUri, state);
    }
}
