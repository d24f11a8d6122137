/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;

/**
 * ASN.1 NULL, as in the parameters of an AlgorithmIdentifier.
 */
public class NULL extends ASN1Object {

  public NULL() {
    super(ASN.NULL);
  }

  /** @return null */
  public Object getValue() {
    return null;
  }

  protected ASN1Primitive toPrimitive() {
    return DERNull.INSTANCE;
  }
}
