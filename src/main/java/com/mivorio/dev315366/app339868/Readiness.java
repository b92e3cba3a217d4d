/*
 * Single-method contract reporting whether an implementer is ready.
 */
package com.mivorio.dev315366.app339868;

public interface Readiness {

    boolean isReady();
}
