/*
 * Reads a raw Android resource into a String decoded with the platform default charset, and
 * returns an empty string when reading throws IOException.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.b;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class RawResourceReader {

  public static String readRawResource(int resource_id, Context context) {
    InputStream is = null;
    String buf;
    try {

      is = context.getResources().openRawResource(resource_id);
      byte[] data = new byte[is.available()];
      while (is.read(data) != -1) {
      }

      buf = new String(data);

    } catch (IOException e) {

      buf = "";

    } finally {
      if (null != is) {
        try {
          // Errors on close are ignored, because the data has already been read by then.
          is.close();
        } catch (IOException e2) {
        }
      }
    }

    return buf;
  }

}
