package com.mivorio.dev315366.app339868;

/**
 * Handle the screens keep on a running track-info lookup so they can cancel it. The tasks get
 * {@code cancel} from {@link android.os.AsyncTask}.
 */
public interface TrackInfoTask {
    /** Stops the lookup; a cancelled task reports nothing to its listener. */
    boolean cancel(boolean mayInterruptIfRunning);
}
