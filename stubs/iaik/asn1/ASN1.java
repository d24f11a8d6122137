/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. The dump is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

/**
 * Human readable dump of an ASN1Object.
 */
public class ASN1 {

  protected ASN1Primitive primitive_;

  /**
   * @param object the value to dump
   * @throws CodingException if the value cannot be encoded
   */
  public ASN1(ASN1Object object) throws CodingException {
    try {
      primitive_ = object.toPrimitive();
    }
    catch (RuntimeException ex) {
      throw new CodingException("Cannot encode: " + ex);
    }
  }

  public String toString() {
    return ASN1Dump.dumpAsString(primitive_);
  }
}
