/*
 * Marker interface that adds nothing to AdListenerBase's contract.
 */
package com.mivorio.dev315366.app339868;

public interface AdListener2 extends AdListenerBase {
}
