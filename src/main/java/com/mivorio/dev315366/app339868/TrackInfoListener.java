package com.mivorio.dev315366.app339868;

/**
 * The name the screens' track-info callbacks implement; the same contract as {@link InfoListener},
 * so they can be passed to every task that takes one.
 */
public interface TrackInfoListener extends InfoListener {
}
