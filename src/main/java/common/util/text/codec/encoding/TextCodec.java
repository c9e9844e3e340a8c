package common.util.text.codec.encoding;

import java.util.Base64;

/**
 * Turns bytes into text that a preference can hold, and back.
 */
public final class TextCodec {

  public static String toText(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] toBytes(String text) {
    return Base64.getDecoder().decode(text);
  }
}
