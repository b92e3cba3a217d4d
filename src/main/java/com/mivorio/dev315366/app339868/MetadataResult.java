/*
 * Holds the title and station name read by IcyMetadataTask, both empty by default.
 */
package com.mivorio.dev315366.app339868;

final class MetadataResult {
   String stationName = "";
   String streamTitle = "";
}
