package com.mivorio.dev315366.app339868;

/**
 * Another name for {@link TrackInfoTask} used by some screens' fields.
 */
public interface ListenableTask extends TrackInfoTask {
}
