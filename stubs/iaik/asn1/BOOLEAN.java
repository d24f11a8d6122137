/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 BOOLEAN.
 */
public class BOOLEAN extends ASN1Object {

  protected boolean value_;

  public BOOLEAN(boolean value) {
    super(ASN.BOOLEAN);
    value_ = value;
  }

  /** @return the value as Boolean */
  public Object getValue() {
    return Boolean.valueOf(value_);
  }

  protected ASN1Primitive toPrimitive() {
    return ASN1Boolean.getInstance(value_);
  }
}
