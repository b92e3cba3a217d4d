package com.mivorio.dev315366.app339868;

/**
 * Passed to AdBase.showAd/showInGroup with the group an ad goes into; it carries nothing of its
 * own.
 */
public final class AdContainer {
}
