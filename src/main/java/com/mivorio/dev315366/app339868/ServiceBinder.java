/*
 * Binder that hands its target to callers through a weak reference, so getTarget returns null once
 * the target has been garbage collected.
 */
package com.mivorio.dev315366.app339868;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder extends Binder {
   private WeakReference target;
   private String tag = "LocalBinder";

   public ServiceBinder(final Object target) {
      this.target = new WeakReference(target);
   }

   public final Object getTarget() {
      return this.target.get();
   }
}
