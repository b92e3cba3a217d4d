/*
 * Background task that opens a stream URL with in-band metadata requested and takes the station
 * name from the icy-name header. It then skips one audio block of icy-metaint bytes and decodes
 * the metadata block after it to get StreamTitle. doInBackground runs fetchStreamInfo off the main
 * thread. onPostExecute passes the title and station name to the listener unless the task was
 * cancelled or the listener was cleared. URL, I/O and number-format failures return whatever was
 * read so far, and empty strings are the defaults.
 */
package com.mivorio.dev315366.app339868;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
   /**
    * Set when the task gives up early: the content type matches a playlist type, no metaint is
    * found, or reading the headers runs past the timeout.
    */
   private boolean stopped;
   private MetadataListener listener;
   private String url;
   /**
    * Start time of the metadata read. It is not refreshed per byte, so the whole audio block plus
    * metadata must arrive within one timeoutMillis.
    */
   private long lastReadTime;
   private long timeoutMillis;
   private long startTime;

   public IcyMetadataTask(final MetadataListener listener, final long timeoutMillis) {
      this.stopped = false;
      this.listener = listener;
      this.timeoutMillis = timeoutMillis;
   }

   private MetadataResult fetchStreamInfo(String... urls) {
      MetadataResult result = new MetadataResult();
      BufferedInputStream stream = null;

      try {
         this.url = urls[0];
         this.startTime = System.currentTimeMillis();
         URLConnection connection = new URL(this.url).openConnection();
         // Clamps the timeout to 1..Integer.MAX_VALUE so the int cast cannot overflow.
         // URLConnection reads 0 as no timeout and rejects negative values.
         int timeout = (int) Math.max(1L, Math.min(this.timeoutMillis, Integer.MAX_VALUE));
         connection.setConnectTimeout(timeout);
         connection.setReadTimeout(timeout);
         connection.setRequestProperty("Icy-MetaData", "1");
         connection.setRequestProperty("Connection", "close");
         connection.setRequestProperty("Accept", "*/*");
         connection.connect();
         Map<String, List<String>> headers = connection.getHeaderFields();
         // The stream is opened before any early return so that the finally block closes it on
         // every path.
         stream = new BufferedInputStream(connection.getInputStream());
         if (headers.containsKey("icy-name")) {
            result.stationName = headers.get("icy-name").get(0);
         }

         int metaint = -1;
         String key = "icy-metaint";
         int i;
         // Without an icy-metaint header, the task first checks whether ContentTypeChecker.matches
         // accepts the connection against all four playlist content-type lists. If it does, the
         // task stops with only the station name.
         if (!headers.containsKey(key)) {
            int capacity = PlaylistParser.contentTypes.size() + PlaylistReader.contentTypes.size() + PlaylistLoader.contentTypes.size() + PlaylistDecoder.contentTypes.size();
            ArrayList list = new ArrayList(capacity);
            list.addAll(PlaylistParser.contentTypes);
            list.addAll(PlaylistReader.contentTypes);
            list.addAll(PlaylistLoader.contentTypes);
            list.addAll(PlaylistDecoder.contentTypes);
            boolean contains = ContentTypeChecker.matches(connection, list);
            if (contains) {
               this.stopped = true;
               return result;
            }

            // Headers were not reported by the connection; read them from the stream itself.
            LineBuffer lineBuffer = new LineBuffer(4096);
            // The clock is checked only once readCount passes 32768, that is on about every
            // 32770th byte, so the timer is not read for each byte. A negative elapsed time also
            // ends the task.
            long headerReadStart = System.currentTimeMillis();
            int readCount = 0;

            while(true) {
               i = stream.read();
               if (i == -1) {
                  break;
               }

               lineBuffer.append((char)i);
               if (lineBuffer.endsWith("\r\n\r\n")) {
                  break;
               }

               if (this.isCancelled()) {
                  return result;
               }

               int next = readCount + 1;
               if (readCount > 32768) {
                  readCount = 0;
                  long elapsed = System.currentTimeMillis() - headerReadStart;
                  if (elapsed < 0L || elapsed >= this.timeoutMillis) {
                     this.stopped = true;
                     return result;
                  }
               } else {
                  readCount = next;
               }
            }

            // Looks for the metaint line in the raw header text. If nothing matches, metaint stays
            // -1 and the task stops below. A non-numeric value throws NumberFormatException, which
            // is caught.
            Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
            Matcher match = pattern.matcher(lineBuffer.toString());
            if (match.find()) {
               metaint = Integer.parseInt(match.group(2).trim());
            }
         } else {
            metaint = Integer.parseInt(headers.get(key).get(0).trim());
         }

         if (metaint == -1) {
            this.stopped = true;
            return result;
         } else {
            this.lastReadTime = System.currentTimeMillis();
            StringBuilder buffer = new StringBuilder(4080);
            // count starts at 4080, which is 255 * 16, the largest length any single byte can
            // give. It keeps the loop going until the real length byte arrives.
            int count = 4080;
            int bytesRead = 0;

            while(true) {
               i = stream.read();
               if (i == -1) {
                  break;
               }

               ++bytesRead;
               // The byte after the audio block gives the metadata length in units of 16 bytes.
               if (bytesRead == metaint + 1) {
                  count = i * 16;
               }

               boolean inMetadata = false;
               // Collects bytes metaint+2 through metaint+count+1 and drops zero padding. For
               // example, with metaint 16000 and a length byte of 2, count is 32: bytes 16002
               // through 16033. A length byte of 0 ends the loop at once.
               if (bytesRead > metaint + 1 && bytesRead <= metaint + count + 1) {
                  inMetadata = true;
               }

               if (inMetadata && i != 0) {
                  buffer.append((char)i);
               }

               // Stops once the byte after the metadata block would be read (bytesRead above
               // metaint + count), or on cancel, or once timeoutMillis has passed since
               // lastReadTime.
               if (bytesRead > metaint + count || this.isCancelled()
                     || System.currentTimeMillis() - this.lastReadTime >= this.timeoutMillis) {
                  break;
               }
            }

            Map metadata = parseMetadata(buffer.toString());
            if (metadata.containsKey("StreamTitle")) {
               result.streamTitle = (String)metadata.get("StreamTitle");
               result.streamTitle = result.streamTitle.trim();
            }
         }

         return result;
      } catch (MalformedURLException exception) {
         return result;
      } catch (IOException exception) {
         return result;
      } catch (NumberFormatException exception) {
         return result;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }
   }

   @Override
   protected final Object doInBackground(final Object[] array) {
      // Only the first argument is used, as the stream URL.
      return this.fetchStreamInfo((String) array[0]);
   }

   public final String getUrl() {
      String result;
      // Returns an empty string before doInBackground has stored a URL and after cancellation.
      if (this.url != null) {
         result = this.url;
      } else {
         result = "";
      }

      return result;
   }

   @Override
   protected final void onCancelled() {
      // Dropping the listener means no callback can reach it after cancellation, even though
      // onPostExecute also checks isCancelled.
      this.listener = null;
      this.url = "";
      this.lastReadTime = 0L;
   }

   public final void clearListener() {
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(final Object value) {
      MetadataResult result = (MetadataResult)value;
      // A null result is still reported, as an empty title and station name.
      if (!this.isCancelled() && this.listener != null) {
         if (result != null) {
            this.listener.onMetadata(result.streamTitle, result.stationName);
         } else {
            this.listener.onMetadata("", "");
         }
      }

   }

   /**
    * Splits on ';' and keeps only entries shaped Key='value' whose key is letters only. For
    * example, StreamTitle='Song';StreamUrl=''; gives StreamTitle to Song and StreamUrl to empty.
    * StreamTitle='A;B' is cut at the ';', loses its closing quote and is dropped. A repeated key
    * keeps its last value.
    */
   private static Map parseMetadata(final String metadata) {
      HashMap values = new HashMap();
      String[] entries = metadata.split(";");
      Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

      for(int index = 0; index < entries.length; ++index) {
         Matcher matcher = pattern.matcher(entries[index]);
         if (matcher.find()) {
            values.put(matcher.group(1), matcher.group(2));
         }
      }

      return values;
   }
}
