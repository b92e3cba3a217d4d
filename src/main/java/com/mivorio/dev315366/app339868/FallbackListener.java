package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.view.View;

/**
 * Steps through fallback ad networks (implemented by AdNetworkManager).
 */
interface FallbackListener {
    /** Starts the next fallback walk from the first network again. */
    void resetFallback();

    /** Shows the next fallback network's ad in adContainer, if one can be shown. */
    void showNextFallback(Activity activity, View adContainer);
}
