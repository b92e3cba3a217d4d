/*
 * Progress sink for one file download. addBytes keeps a running byte count, and each isComplete
 * call reports the file name, the total size and that count to the downloader unless the download
 * was cancelled.
 */
package com.mivorio.dev315366.app339868;

final class FileDownloadSink implements DownloadCallback {
   boolean cancelled = false;
   private String fileName;
   final FileDownloader downloader;
   private long bytesRead;

   FileDownloadSink(final FileDownloader downloader, final String fileName) {
      this.downloader = downloader;
      this.fileName = fileName;
   }

   @Override
   public final boolean isComplete(final long totalSize) {
      if (!this.cancelled) {
         this.downloader.onProgress(this.fileName, totalSize, this.bytesRead);
      }

      // Returns the cancel flag, so true means the caller should stop.
      return this.cancelled;
   }

   @Override
   public final void addBytes(final long count) {
      this.bytesRead += count;
   }
}
