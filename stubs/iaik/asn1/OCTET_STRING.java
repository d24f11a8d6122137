/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * ASN.1 OCTET STRING.
 */
public class OCTET_STRING extends ASN1Object {

  protected byte[] value_;

  public OCTET_STRING(byte[] value) {
    super(ASN.OCTET_STRING);
    value_ = value;
  }

  /** @return the octets as byte[] */
  public Object getValue() {
    return value_;
  }

  protected ASN1Primitive toPrimitive() {
    return new DEROctetString(value_);
  }
}
