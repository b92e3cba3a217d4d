package com.mivorio.dev315366.app339868;

/**
 * Stateless marker. Outside this class it can only be built through the package-level constructor.
 */
public final class EmptyTag {
    private EmptyTag() {
    }

    // Package-level entry to the private constructor.
    EmptyTag(byte unused) {
        this();
    }
}
