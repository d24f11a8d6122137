/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of all ASN.1 values.
 */
public abstract class ASN1Object {

  /** The type of this value. */
  protected ASN asn_type_;

  protected ASN1Object(ASN asn_type) {
    asn_type_ = asn_type;
  }

  /** @return the type of this value */
  public ASN getAsnType() {
    return asn_type_;
  }

  /** @return true if this value is of the given type */
  public boolean isA(ASN type) {
    return getAsnType().equals(type);
  }

  /** @return the Java value: BigInteger, byte[], String, Boolean or the tagged ASN1Object */
  public abstract Object getValue();

  /** @return the BouncyCastle form that DER encoding is handed on to */
  protected abstract ASN1Primitive toPrimitive();
}
