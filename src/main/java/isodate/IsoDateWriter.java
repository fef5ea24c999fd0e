/*
 * Appends a millisecond timestamp as ISO-8601 text in the default time zone, with a colon inserted
 * into the zone offset.
 */
package isodate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class IsoDateWriter {
   private static final SimpleDateFormat FORMAT;

   static {
      FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
   }

   public static final void appendTimestamp(Appendable chars, long millis) throws IOException {
      appendFormattedTimestamp(chars, millis);
   }

   private static final void appendFormattedTimestamp(Appendable chars, long millis) throws IOException {
      String stamp;
      // SimpleDateFormat keeps mutable state, so the one shared formatter is used only while
      // holding its own monitor.
      synchronized (FORMAT) {
         stamp = FORMAT.format(new Date(millis));
      }
      int len = stamp.length();
      // put a colon between the hours and minutes of the zone offset
      int tzIndex = len - 2;
      chars.append(stamp, 0, tzIndex).append(':').append(stamp, tzIndex, len);
   }
}
