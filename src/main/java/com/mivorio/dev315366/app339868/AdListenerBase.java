package com.mivorio.dev315366.app339868;

/**
 * Marker type of the app's ad listeners (AdListener2 extends it); it declares no callbacks.
 */
public interface AdListenerBase {
}
