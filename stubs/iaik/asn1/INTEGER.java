/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 INTEGER.
 */
public class INTEGER extends ASN1Object {

  protected BigInteger value_;

  public INTEGER(BigInteger value) {
    super(ASN.INTEGER);
    value_ = value;
  }

  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  /** @return the value as BigInteger */
  public Object getValue() {
    return value_;
  }

  protected ASN1Primitive toPrimitive() {
    return new ASN1Integer(value_);
  }
}
