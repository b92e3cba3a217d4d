/*
 * Holds at most one instance of each ad network type in static fields and forwards activity
 * create, resume and pause events to whichever instances exist. It also chooses a fallback network
 * when an ad container needs one. All state is static, so every AdNetworkManager instance shares
 * the same networks and the same fallbackIndex. showNextFallback advances fallbackIndex and walks
 * indexes up to maxFallbackIndex, and resetFallback restarts that walk. A chosen network gets this
 * manager as its FallbackListener before it is shown inside the container.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.view.View;

public final class AdNetworkManager implements FallbackListener {
    private static final boolean loggingEnabled = false;
    private static final boolean testMode = false;
    private static boolean initialized = false;
    /**
     * Highest index the fallback walk tries; it is fixed once in the static block below.
     */
    private static final int maxFallbackIndex;
    private static int slotC = -1;
    private static int configValueY = -1;
    private static int slotM = -1;
    private static int slotQ = -1;
    private static int slotX = -1;
    private static int slotE = -1;
    private static int slotI = -1;
    private static int slotZ = -1;
    private static int slotN = -1;
    private static int slotR = -1;
    private static int slotD = -1;
    private static int slotF = -1;
    private static int slotJ = -1;
    private static int slotO = -1;
    private static int slotS = -1;
    private static int slotH = 0;
    private static int slotK = -1;
    private static int slotUpperA = -1;
    private static int slotT = -1;
    private static int slotP = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotG = -1;
    private static int slotUpperB = -1;
    private static int slotL = -1;
    private static int slotUpperD = -1;
    private static int slotUpperC = -1;
    /**
     * Position of the last fallback tried. Because it is static, it survives across calls and
     * instances until resetFallback sets it back to 0.
     */
    private static int fallbackIndex = 0;
    /**
     * Network instances stay null until assigned, and each dispatch method skips the null ones.
     * Within this class only leadBoltNetwork is created, inside showNextFallback.
     */
    private static PrimaryAdNetwork primaryNetwork = null;
    private static SecondaryAdNetwork secondaryNetwork = null;
    private static TertiaryAdNetwork tertiaryNetwork = null;
    private static NullNetworkAlpha nullNetwork = null;
    private static SenaryAdNetwork senaryNetwork = null;
    private static NullNetworkBeta betaNetwork = null;
    private static NullNetworkGamma gammaNetwork = null;
    private static NullNetworkDelta deltaNetwork = null;
    private static NullNetworkEpsilon epsilonNetwork = null;
    private static LeadBoltAdNetwork leadBoltNetwork = null;
    private static SeptenaryAdNetwork septenaryNetwork = null;
    private static OctonaryAdNetwork octonaryNetwork = null;
    private static QuaternaryAdNetwork quaternaryNetwork = null;
    private static QuinaryAdNetwork quinaryNetwork = null;

    static {
        boolean z = false;
        if (testMode) {
            z = true;
        }
        // testMode is false, so z stays false and maxFallbackIndex = max(0, 9) = 9. With testMode
        // true it would be max(1, 9), which is still 9.
        maxFallbackIndex = Math.max(z ? 1 : 0, 9);
    }

    /**
     * Forwards the create event to every non-null network in one fixed order, which
     * dispatchActivityResume and dispatchActivityPause repeat. Keep all three lists in step when
     * adding a network, or it will miss some lifecycle events.
     */
    static void dispatchActivityCreate(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityCreate(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onActivityCreate(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onActivityCreate(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityCreate(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onActivityCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreate(activity);
        }
        if (quinaryNetwork != null) {
            quinaryNetwork.onActivityCreate(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityCreate(activity);
        }
        if (senaryNetwork != null) {
            senaryNetwork.onActivityCreate(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityCreate(activity);
        }
        if (septenaryNetwork != null) {
            septenaryNetwork.onActivityCreate(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityCreate(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityCreate(activity);
        }
        if (octonaryNetwork != null) {
            octonaryNetwork.onActivityCreate(activity);
        }
    }

    static void clearAllNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork primaryAdNetwork = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            SecondaryAdNetwork secondaryAdNetwork = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            TertiaryAdNetwork tertiaryAdNetwork = tertiaryNetwork;
        }
        if (nullNetwork != null) {
            NullNetworkAlpha nullNetworkAlpha = nullNetwork;
        }
        if (quaternaryNetwork != null) {
            QuaternaryAdNetwork quaternaryAdNetwork = quaternaryNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBoltAdNetwork = leadBoltNetwork;
        }
        if (quinaryNetwork != null) {
            QuinaryAdNetwork quinaryAdNetwork = quinaryNetwork;
        }
        if (deltaNetwork != null) {
            NullNetworkDelta nullNetworkDelta = deltaNetwork;
        }
        if (senaryNetwork != null) {
            SenaryAdNetwork senaryAdNetwork = senaryNetwork;
        }
        if (epsilonNetwork != null) {
            NullNetworkEpsilon nullNetworkEpsilon = epsilonNetwork;
        }
        if (septenaryNetwork != null) {
            SeptenaryAdNetwork septenaryAdNetwork = septenaryNetwork;
        }
        if (gammaNetwork != null) {
            NullNetworkGamma nullNetworkGamma = gammaNetwork;
        }
        if (betaNetwork != null) {
            NullNetworkBeta nullNetworkBeta = betaNetwork;
        }
        if (octonaryNetwork != null) {
            OctonaryAdNetwork octonaryAdNetwork = octonaryNetwork;
        }
    }

    /**
     * Same order and null checks as dispatchActivityCreate, forwarding the resume event instead.
     */
    static void dispatchActivityResume(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityResume(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onActivityResume(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onActivityResume(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityResume(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (quinaryNetwork != null) {
            quinaryNetwork.onActivityResume(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityResume(activity);
        }
        if (senaryNetwork != null) {
            senaryNetwork.onActivityResume(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityResume(activity);
        }
        if (septenaryNetwork != null) {
            septenaryNetwork.onActivityResume(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityResume(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityResume(activity);
        }
        if (octonaryNetwork != null) {
            octonaryNetwork.onActivityResume(activity);
        }
    }

    static void releaseAllNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork primaryAdNetwork = primaryNetwork;
        }
        if (secondaryNetwork != null) {
            SecondaryAdNetwork secondaryAdNetwork = secondaryNetwork;
        }
        if (tertiaryNetwork != null) {
            TertiaryAdNetwork tertiaryAdNetwork = tertiaryNetwork;
        }
        if (nullNetwork != null) {
            NullNetworkAlpha nullNetworkAlpha = nullNetwork;
        }
        if (quaternaryNetwork != null) {
            QuaternaryAdNetwork quaternaryAdNetwork = quaternaryNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork leadBoltAdNetwork = leadBoltNetwork;
        }
        if (quinaryNetwork != null) {
            QuinaryAdNetwork quinaryAdNetwork = quinaryNetwork;
        }
        if (deltaNetwork != null) {
            NullNetworkDelta nullNetworkDelta = deltaNetwork;
        }
        if (senaryNetwork != null) {
            SenaryAdNetwork senaryAdNetwork = senaryNetwork;
        }
        if (epsilonNetwork != null) {
            NullNetworkEpsilon nullNetworkEpsilon = epsilonNetwork;
        }
        if (septenaryNetwork != null) {
            SeptenaryAdNetwork septenaryAdNetwork = septenaryNetwork;
        }
        if (gammaNetwork != null) {
            NullNetworkGamma nullNetworkGamma = gammaNetwork;
        }
        if (betaNetwork != null) {
            NullNetworkBeta nullNetworkBeta = betaNetwork;
        }
        if (octonaryNetwork != null) {
            OctonaryAdNetwork octonaryAdNetwork = octonaryNetwork;
        }
    }

    /**
     * Same order and null checks as dispatchActivityCreate, forwarding the pause event instead.
     */
    static void dispatchActivityPause(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityPause(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onActivityPause(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onActivityPause(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onActivityPause(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (quinaryNetwork != null) {
            quinaryNetwork.onActivityPause(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onActivityPause(activity);
        }
        if (senaryNetwork != null) {
            senaryNetwork.onActivityPause(activity);
        }
        if (epsilonNetwork != null) {
            epsilonNetwork.onActivityPause(activity);
        }
        if (septenaryNetwork != null) {
            septenaryNetwork.onActivityPause(activity);
        }
        if (gammaNetwork != null) {
            gammaNetwork.onActivityPause(activity);
        }
        if (betaNetwork != null) {
            betaNetwork.onActivityPause(activity);
        }
        if (octonaryNetwork != null) {
            octonaryNetwork.onActivityPause(activity);
        }
    }

    static void onStartup() {
    }

    @Override
    public final void resetFallback() {
        new StringBuilder().append("resetting mCurrentFallbackIndex from ").append(fallbackIndex).append(" to 0").toString();
        // Setting the index to 0 makes the next showNextFallback start its walk at index 1 again.
        fallbackIndex = 0;
    }

    /**
     * Tries to place one fallback ad in adContainer for the given activity. The call returns
     * nothing, whether or not a network was found or shown.
     */
    @Override
    public final void showNextFallback(Activity activity, View adContainer) {
        // A null container skips the whole method, including the index advance, so such calls do
        // not use up fallback positions.
        if (adContainer != null) {
            new StringBuilder().append("getNextFallbackNetwork - mCurrentFallbackIndex is: ").append(fallbackIndex).toString();
            new StringBuilder().append("getNextFallbackNetwork starting from: ").append(fallbackIndex + 1).toString();
            // fallbackIndex is advanced once per call (for example from 0 to 1). The walk then
            // works on a local copy, so the stored index does not follow the loop's later
            // increments.
            int localFallbackIndex = fallbackIndex + 1;
            fallbackIndex = localFallbackIndex;
            AdBase fallback = null;
            // Walk the fallback indexes; only the LeadBolt slot can be picked.
            while (true) {
                if (localFallbackIndex > maxFallbackIndex) {
                    break;
                }
                // The leadBoltNetwork branch needs testMode to be true and an index of -1;
                // otherwise the index just advances. With testMode false, a walk starting at 1
                // climbs to 10, exceeds maxFallbackIndex and leaves fallback null.
                if (!testMode || localFallbackIndex != (-1)) {
                    localFallbackIndex++;
                } else {
                    if (leadBoltNetwork == null) {
                        // Created on first choice and kept in the static field, so later fallbacks
                        // and lifecycle dispatches reuse the same instance.
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    fallback = leadBoltNetwork;
                    new StringBuilder().append("chose LeadBolt, index: ").append(localFallbackIndex).toString();
                    break;
                }
            }
            if (fallback != null) {
                // Gives the chosen network this manager as its FallbackListener and flags it as a
                // fallback before anything is shown.
                fallback.fallbackListener = this;
                fallback.isFallback = true;
            }

            if (fallback != null) {
                // The network's default width is passed with the container to ViewFinder.find. A
                // null result means nothing is shown and the method ends quietly.
                View fallbackView = ViewFinder.find(adContainer, fallback.getDefaultWidth());
                if (fallbackView != null) {
                    fallback.showInView(activity, fallbackView);
                    return;
                }
            }
            return;
        }
    }
}
