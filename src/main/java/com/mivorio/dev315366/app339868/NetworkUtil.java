/*
 * Static helpers for file paths, external storage state and reading a file into memory. The path
 * helpers accept null and return a separator or an empty string instead of failing. readFileStream
 * reads a file into a byte-array stream, stopping once a byte limit is reached. IOExceptions from
 * reading escape unchecked through rethrow.
 */
package com.mivorio.dev315366.app339868;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NetworkUtil {
   public static String ensureTrailingSeparator(String path) {
      if (path != null) {
         // Appends a separator unless the path already ends with one, so /a/b becomes /a/b/. An
         // empty path gives lastIndexOf -1, which equals length - 1, so it comes back empty.
         if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
            path = path + File.separator;
         }
      } else {
         path = File.separator;
      }

      return path;
   }

   /**
    * Returns file: URLs unchanged and otherwise appends path to basePath's directory. For example,
    * x.mp3 with base /music/list.m3u gives /music/x.mp3. The result is empty for a null path, or
    * when the base has no separator past index 0, as with list.m3u or /list.m3u.
    */
   public static String resolvePath(final String path, final String basePath) {
      if (path != null) {
         if (isFileUrl(path)) {
            return path;
         }

         int separatorIndex;
         String directory;
         if (basePath != null && (separatorIndex = basePath.lastIndexOf(File.separator)) > 0) {
            directory = basePath.substring(0, separatorIndex);
         } else {
            directory = "";
         }

         if (directory != null && directory.length() > 0) {
            return directory + File.separator + path;
         }
      }

      return "";
   }

   public static boolean isExternalStorageMounted() {
      return "mounted".equals(Environment.getExternalStorageState());
   }

   public static boolean isExternalStorageAvailable() {
      String state = Environment.getExternalStorageState();
      boolean available;
      // Read-only media counts as available here, while isExternalStorageMounted accepts only the
      // writable mounted state.
      if (!"mounted".equals(state) && !"mounted_ro".equals(state)) {
         available = false;
      } else {
         available = true;
      }

      return available;
   }

   public static boolean fileExists(String path) {
      boolean exists = false;
      if (path != null && path.length() > 0) {
         path = path.replaceFirst("file://", "/");
         if ((new File(path)).exists()) {
            exists = true;
         }
      }

      return exists;
   }

   static ByteArrayInputStream readFileStream(String fileName, int maxBytes) {
      try {
         // A null file name returns null without opening anything.
         if (fileName != null) {
            FileInputStream fileStream = new FileInputStream(fileName);
            try {
               return new ByteArrayInputStream(readAllBytes(fileStream, maxBytes));
            } finally {
               fileStream.close();
            }
         } else {
            return null;
         }
      } catch (IOException e) {
         // rethrow throws the IOException itself. The throw keyword here only satisfies the
         // compiler's return-path check.
         throw rethrow(e);
      }
   }

   // Reads until end of stream, or until at least maxBytes are read when maxBytes is positive.
   private static byte[] readAllBytes(InputStream inputStream, int maxBytes) {
      try {
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         byte[] bytes = new byte[8192];

         int count;
         // The limit is checked only after each whole read, so the result can exceed it by up to
         // one 8192-byte buffer. With maxBytes 100, the first read of up to 8192 bytes is kept
         // whole.
         do {
            count = inputStream.read(bytes);
            if (count == -1) {
               break;
            }

            outputStream.write(bytes, 0, count);
         } while(maxBytes <= 0 || outputStream.size() < maxBytes);

         return outputStream.toByteArray();
      } catch (IOException e) {
         throw rethrow(e);
      }
   }

   public static boolean isFileUrl(final String path) {
      // The length check keeps substring(0, 5) from throwing. Matching ignores case, so FILE:/x
      // also counts.
      return path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5));
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
