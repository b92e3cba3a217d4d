/*
 * App stores with numeric ids. getAvailableStore returns the first constant in GOOGLE_PLAY,
 * AMAZON_APP_STORE, SAMSUNG_APP_STORE order whose id is 0, which with these ids is always
 * GOOGLE_PLAY.
 */
package com.mivorio.dev315366.app339868;

public enum StoreType {
   GOOGLE_PLAY(0),
   AMAZON_APP_STORE(1),
   SAMSUNG_APP_STORE(2);

   private final int storeId;

   private StoreType(final int storeId) {
      this.storeId = storeId;
   }

   public static StoreType getAvailableStore() {
      StoreType type = null;
      if (GOOGLE_PLAY.storeId == 0) {
         type = GOOGLE_PLAY;
      } else if (AMAZON_APP_STORE.storeId == 0) {
         type = AMAZON_APP_STORE;
      } else if (SAMSUNG_APP_STORE.storeId == 0) {
         type = SAMSUNG_APP_STORE;
      } else {
         type = GOOGLE_PLAY;
      }

      return type;
   }
}
