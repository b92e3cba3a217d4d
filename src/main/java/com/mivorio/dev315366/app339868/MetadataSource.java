package com.mivorio.dev315366.app339868;

/**
 * What every track-info task is: a cancellable handle under each name the screens' fields use.
 */
public interface MetadataSource extends TrackInfoTask, TrackInfoTask2, ListenableTask, BackgroundTask {
}
