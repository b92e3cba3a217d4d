package com.mivorio.dev315366.app339868;

/**
 * Type of a screen field that is only ever cleared to null; nothing is assigned to it or called on
 * it.
 */
public interface ListLoader {
}
