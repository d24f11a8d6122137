/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * ASN.1 OBJECT IDENTIFIER.
 */
public class ObjectID extends ASN1Object {

  protected ASN1ObjectIdentifier oid_;

  /**
   * @param id the dotted form, e.g. "1.3.14.3.2.26"
   * @throws IllegalArgumentException if id is no object identifier
   */
  public ObjectID(String id) throws IllegalArgumentException {
    super(ASN.ObjectID);
    oid_ = new ASN1ObjectIdentifier(id);
  }

  /** @return the dotted form */
  public String getID() {
    return oid_.getId();
  }

  /** @return the dotted form */
  public Object getValue() {
    return getID();
  }

  public boolean equals(Object other) {
    return other instanceof ObjectID && ((ObjectID) other).oid_.equals(oid_);
  }

  public int hashCode() {
    return oid_.hashCode();
  }

  public String toString() {
    return getID();
  }

  protected ASN1Primitive toPrimitive() {
    return oid_;
  }
}
