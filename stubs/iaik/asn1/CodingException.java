/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.asn1;

/**
 * Thrown when an ASN.1 value cannot be encoded or decoded.
 */
public class CodingException extends Exception {

  public CodingException(String message) {
    super(message);
  }
}
