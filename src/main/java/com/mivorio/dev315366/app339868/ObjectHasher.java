/*
 * Folds a value into a running hash with multiplier 37. Null counts as 0, and arrays, whether
 * primitive or nested, are walked element by element.
 */
package com.mivorio.dev315366.app339868;

import java.lang.reflect.Array;

public final class ObjectHasher {
   public static int hashCombine(int hash, final Object value) {
      if (value == null) {
         hash = hash * 37 + 0;
      } else if (value.getClass().isArray()) {
         int index = 0;

         // An empty array leaves the hash unchanged, whereas null multiplies it by 37.
         for(int length = Array.getLength(value); index < length; ++index) {
            Object element = Array.get(value, index);
            hash = hashCombine(hash, element);
         }
      } else {
         hash = hash * 37 + value.hashCode();
      }

      return hash;
   }
}
