/*
 * Stand-in for the maker's iaik.utils library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Conversion and file helpers.
 */
public class Util {

  /** @return the bytes read as ASCII text */
  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  /** @return the text as ASCII bytes */
  public static byte[] toASCIIBytes(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  /** Writes the bytes to the named file, replacing it. */
  public static void saveToFile(byte[] data, String file_name) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file_name)) {
      out.write(data);
    }
  }
}
