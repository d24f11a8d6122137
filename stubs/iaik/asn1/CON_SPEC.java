/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A context-specific tagged value, [n] IMPLICIT or EXPLICIT. An implicitly tagged value read
 * from DER stays raw, and getValue null, until forceImplicitlyTagged gives its type.
 */
public class CON_SPEC extends ASN1Object {

  protected ASN1Object value_;
  protected boolean implicitly_tagged_;
  /** The tagged value as read from DER, until forceImplicitlyTagged reinterprets it. */
  protected ASN1TaggedObject raw_;

  /**
   * @param tag the context tag number
   * @param value the tagged value
   * @param implicitly_tagged true for [tag] IMPLICIT, false for EXPLICIT
   */
  public CON_SPEC(int tag, ASN1Object value, boolean implicitly_tagged) {
    super(new ASN(tag, "CON_SPEC", ASN.CONTEXT_SPECIFIC));
    value_ = value;
    implicitly_tagged_ = implicitly_tagged;
  }

  /** Reads a tagged value: a constructed one as EXPLICIT, a primitive one stays raw. */
  CON_SPEC(ASN1TaggedObject tagged) throws CodingException {
    super(new ASN(tagged.getTagNo(), "CON_SPEC", ASN.CONTEXT_SPECIFIC));
    implicitly_tagged_ = !tagged.isExplicit();
    if (implicitly_tagged_) {
      raw_ = tagged;
    }
    else {
      value_ = DerCoder.fromPrimitive(tagged.getBaseObject().toASN1Primitive());
    }
  }

  /** Matches ASN.CON_SPEC whatever the tag number. */
  public boolean isA(ASN type) {
    return ASN.CON_SPEC.equals(type) || super.isA(type);
  }

  /** @return true if the tag replaces the tag of the value */
  public boolean isImplicitlyTagged() {
    return implicitly_tagged_;
  }

  /**
   * Reads a raw implicitly tagged value as the given universal type.
   * @throws CodingException if its content is no value of that type
   */
  public void forceImplicitlyTagged(ASN type) throws CodingException {
    if (raw_ != null) {
      try {
        value_ = DerCoder.fromPrimitive(raw_.getBaseUniversal(false, type.getTag()));
      }
      catch (RuntimeException ex) {
        throw new CodingException("Tagged value is no " + type + ": " + ex.getMessage());
      }
      raw_ = null;
    }
  }

  /** @return the tagged ASN1Object */
  public Object getValue() {
    return value_;
  }

  protected ASN1Primitive toPrimitive() {
    if (raw_ != null) {
      return raw_;
    }
    return new DERTaggedObject(!implicitly_tagged_, getAsnType().getTag(), value_.toPrimitive());
  }
}
