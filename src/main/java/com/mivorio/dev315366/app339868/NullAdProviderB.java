/*
 * Empty ad provider whose every method fails. Readiness, initialize, attachToView and showAd all
 * return false, and the ad size is zero by zero.
 */
package com.mivorio.dev315366.app339868;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProviderB extends AdBase {
   @Override
   protected final boolean isReady() {
      return false;
   }
   @Override
   public final boolean initialize(final Activity activity) {
      return false;
   }
   @Override
   protected final boolean attachToView(final Activity activity, final View view) {
      return false;
   }
   @Override
   public final boolean showAd(final Activity activity, final ViewGroup group, final AdContainer container) {
      return false;
   }
   @Override
   protected final int getAdWidth() {
      return 0;
   }
   @Override
   protected final int getAdHeight() {
      return 0;
   }
}
