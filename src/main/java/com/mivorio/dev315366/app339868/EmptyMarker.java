package com.mivorio.dev315366.app339868;

public final class EmptyMarker {
    private EmptyMarker() {
    }

    // Package-level entry to the private constructor.
    EmptyMarker(byte unused) {
        this();
    }
}
