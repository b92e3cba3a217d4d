package com.mivorio.dev315366.app339868;

/**
 * Holds one shared EmptyMarker, created once when this class initializes.
 */
final class EmptyMarkerHolder {
    public static final EmptyMarker EMPTY = new EmptyMarker((byte) 0);
}
