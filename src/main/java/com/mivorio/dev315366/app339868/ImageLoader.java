/*
 * Loads a drawable resource into an ImageView at reduced size. A bounds-only decode reads the
 * image dimensions. calculateSampleSize then picks a power-of-two sample size that fits within
 * 1024 x 1024, or within the smaller texture limits held in the static fields. A second decode
 * then loads the scaled bitmap.
 */
package com.mivorio.dev315366.app339868;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {
   /**
    * Zero or negative limits fall back to 1024 in calculateSampleSize.
    */
   static int maxTextureWidth;
   static int maxTextureHeight;

   private static int calculateSampleSize(final BitmapFactory.Options options, int maxImageWidth, int maxImageHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int maxTextureWidthInternal;
      if (maxTextureWidth > 0) {
         maxTextureWidthInternal = maxTextureWidth;
      } else {
         maxTextureWidthInternal = 1024;
      }

      int maxTextureHeightInternal;
      if (maxTextureHeight > 0) {
         maxTextureHeightInternal = maxTextureHeight;
      } else {
         maxTextureHeightInternal = 1024;
      }

      int result = 1;
      String message = "requested max: 1024 x 1024\r\nmax texture size: " + maxTextureWidthInternal + " x " + maxTextureHeightInternal;
      // The caller's limits are lowered only when a texture limit is below 1024. Larger texture
      // limits never raise them.
      if (1024 > maxTextureWidthInternal) {
         maxImageWidth = maxTextureWidthInternal;
      }

      if (1024 > maxTextureHeightInternal) {
         maxImageHeight = maxTextureHeightInternal;
      }

      String imageMessage = "image is: " + width + " x " + height;

      // Doubles the sample size until both integer-divided dimensions fit. For a 3000 x 2000 image
      // with 1024 limits, 3000 becomes 1500 and then 750, so the result is 4.
      for(; height / result > maxImageHeight || width / result > maxImageWidth; result *= 2) {
      }

      return result;
   }

   public static void loadBitmap(final ImageView image, final Resources resources, final int resID) {
      if (image != null) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeResource(resources, resID, options);
         options.inSampleSize = calculateSampleSize(options, 1024, 1024);
         String bitmapCreationTime = "Using sample size: " + options.inSampleSize;
         options.inJustDecodeBounds = false;
         Bitmap bmp = BitmapFactory.decodeResource(resources, resID, options);
         // If decoding fails, the ImageView keeps whatever it showed before.
         if (bmp != null) {
            String bmpString = "Loaded bitmap: " + bmp;
            image.setImageBitmap(bmp);
         }
      }

   }
}
