package com.mivorio.dev315366.app339868;

/**
 * Holds one shared EmptyTag, created once when this class initializes.
 */
final class EmptyTagHolder {
    public static final EmptyTag EMPTY = new EmptyTag((byte) 0);
}
