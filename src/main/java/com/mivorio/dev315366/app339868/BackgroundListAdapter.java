/*
 * Chooses a background drawable for each list row from its position, using separate top, middle,
 * bottom and single-row drawables so a group of rows forms one block. Positional styling applies
 * only when both styled and styleMode are nonzero. Otherwise every row gets the default selector.
 * The stretched flag switches to a two-drawable scheme.
 */
package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class BackgroundListAdapter extends ArrayAdapterBase {
   private boolean stretched;
   private int styleMode = 0;
   private int styled = 3;
   private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
   private int stretchedTopBackground = R.drawable.selector_panel_list_top_when_stretched_000;
   private int stretchedMiddleBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
   private int singleItemBackground = R.drawable.selector_panel_list_single_000;
   private int topBackground = R.drawable.selector_panel_list_top_000;
   private int middleBackground = R.drawable.selector_panel_list_middle_000;
   private int bottomBackground = R.drawable.selector_panel_list_bottom_000;

   public BackgroundListAdapter(final Context context) {
      super(context);
   }

   @Override
   public final View getView(final int position, final View convertView, final ViewGroup parent) {
      // The base adapter builds the row first. A null view is returned as null without any
      // background change.
      View view = super.getView(position, convertView, parent);
      View result = null;
      if (view != null) {
         if (this.styled != 0 && this.styleMode != 0) {
            // When stretched, only position 0 gets the top drawable and every later row, the last
            // included, gets the middle one, so there is no bottom or single-row case.
            if (this.stretched) {
               if (position == 0) {
                  view.setBackgroundResource(this.stretchedTopBackground);
               } else {
                  view.setBackgroundResource(this.stretchedMiddleBackground);
               }
            } else if (position == 0) {
               // With a count of 1, position 0 takes the single-row drawable. With a count of 3,
               // positions 0, 1 and 2 get top, middle and bottom.
               if (super.getCount() == 1) {
                  view.setBackgroundResource(this.singleItemBackground);
               } else {
                  view.setBackgroundResource(this.topBackground);
               }
            } else if (position == super.getCount() - 1) {
               view.setBackgroundResource(this.bottomBackground);
            } else {
               view.setBackgroundResource(this.middleBackground);
            }
         } else {
            view.setBackgroundResource(this.defaultBackground);
         }

         result = view;
      }

      return result;
   }
}
