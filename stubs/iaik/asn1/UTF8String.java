/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * ASN.1 UTF8String.
 */
public class UTF8String extends ASN1Object {

  protected String value_;

  public UTF8String(String value) {
    super(ASN.UTF8String);
    value_ = value;
  }

  /** @return the text */
  public Object getValue() {
    return value_;
  }

  protected ASN1Primitive toPrimitive() {
    return new DERUTF8String(value_);
  }
}
