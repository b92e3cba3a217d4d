package com.mivorio.dev315366.app339868;

/**
 * SlidingPanel's attributes (res/values/attrs.xml); index 0 is animationDuration.
 */
final class PanelStyleable {
    static final int[] SlidingPanel = R.styleable.SlidingPanel;

    private PanelStyleable() {
    }
}
