package com.mivorio.dev315366.app339868;

/**
 * The octonary ad network slot of AdNetworkManager. Its SDK is not part of this app, so it keeps
 * AdBase's answers: never ready, nothing shown.
 */
final class OctonaryAdNetwork extends AdBase {
}
