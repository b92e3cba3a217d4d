package com.mivorio.dev315366.app339868;

/**
 * Follows one transfer of FileDownloader: addBytes after each block written, then isComplete,
 * which returns true when the transfer must stop.
 */
interface DownloadCallback {
    boolean isComplete(long totalSize);

    void addBytes(long count);
}
