/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.asn1;

/**
 * A class that can be written as and read from an ASN1Object.
 */
public interface ASN1Type {

  /** @return the ASN.1 form of this object */
  ASN1Object toASN1Object() throws CodingException;

  /** Reads this object from its ASN.1 form. */
  void decode(ASN1Object object) throws CodingException;
}
