/*
 * Forwards change and invalidation events from an observed data set to the adapter of an
 * ActivityChooserView, so that adapter notifies its own observers in turn.
 */
package com.mivorio.dev315366.app339868;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
   final ActivityChooserView view;

   ChooserDataObserver(final ActivityChooserView view) {
      super();
      this.view = view;
   }

   @Override
   public final void onChanged() {
      super.onChanged();
      // view.adapter must be set before any event arrives.
      this.view.adapter.notifyDataSetChanged();
   }

   @Override
   public final void onInvalidated() {
      super.onInvalidated();
      this.view.adapter.notifyDataSetInvalidated();
   }
}
