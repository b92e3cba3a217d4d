package com.mivorio.dev315366.app339868;

/**
 * Work item for IconLoaderThread: iconId selects the TypedArray entry, and callback, if non-null,
 * receives the drawable.
 */
final class IconRequest {
    public int iconId;
    public DrawableCallback callback;
    final IconLoader owner;

    private IconRequest(IconLoader owner) {
        this.owner = owner;
    }

    // Package-level entry to the private constructor.
    IconRequest(IconLoader owner, byte unused) {
        this(owner);
    }
}
