/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 SEQUENCE.
 */
public class SEQUENCE extends ConstructedType {

  public SEQUENCE() {
    super(ASN.SEQUENCE);
  }

  protected ASN1Primitive toPrimitive() {
    ASN1EncodableVector vector = new ASN1EncodableVector();
    for (ASN1Object component : components_) {
      vector.add(component.toPrimitive());
    }
    return new DERSequence(vector);
  }
}
