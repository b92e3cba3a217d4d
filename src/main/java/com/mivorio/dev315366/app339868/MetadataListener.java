/*
 * Callback that receives a stream's current title and station name, either of which may be empty.
 */
package com.mivorio.dev315366.app339868;

public interface MetadataListener {
   void onMetadata(String title, String stationName);
}
