package com.mivorio.dev315366.app339868;

/**
 * AudioService's hold on audio focus: none (so it must not play), none but allowed to play
 * quietly ("duck"), or full focus.
 */
enum AudioFocus {
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
