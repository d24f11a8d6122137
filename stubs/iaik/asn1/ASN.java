/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

/**
 * An ASN.1 type: its tag class and tag number.
 */
public class ASN {

  /** Tag class of the universal types. */
  public static final int UNIVERSAL = 0x00;
  /** Tag class of context-specific tags, as in [0]. */
  public static final int CONTEXT_SPECIFIC = 0x80;

  public static final ASN BOOLEAN = new ASN(1, "BOOLEAN", UNIVERSAL);
  public static final ASN INTEGER = new ASN(2, "INTEGER", UNIVERSAL);
  public static final ASN BIT_STRING = new ASN(3, "BIT STRING", UNIVERSAL);
  public static final ASN OCTET_STRING = new ASN(4, "OCTET STRING", UNIVERSAL);
  public static final ASN NULL = new ASN(5, "NULL", UNIVERSAL);
  public static final ASN ObjectID = new ASN(6, "OBJECT IDENTIFIER", UNIVERSAL);
  public static final ASN UTF8String = new ASN(12, "UTF8String", UNIVERSAL);
  public static final ASN SEQUENCE = new ASN(16, "SEQUENCE", UNIVERSAL);
  public static final ASN GeneralizedTime = new ASN(24, "GeneralizedTime", UNIVERSAL);
  /** Any context-specific tag; CON_SPEC.isA matches it whatever its tag number. */
  public static final ASN CON_SPEC = new ASN(-1, "CON_SPEC", CONTEXT_SPECIFIC);

  protected int tag_;
  protected String name_;
  protected int tag_class_;

  /**
   * @param tag the tag number
   * @param name the name of the type
   * @param tag_class UNIVERSAL or CONTEXT_SPECIFIC
   */
  public ASN(int tag, String name, int tag_class) {
    tag_ = tag;
    name_ = name;
    tag_class_ = tag_class;
  }

  /** @return the tag number */
  public int getTag() {
    return tag_;
  }

  /** Types are equal when tag class and tag number are. */
  public boolean equals(Object other) {
    return other instanceof ASN && ((ASN) other).tag_ == tag_ && ((ASN) other).tag_class_ == tag_class_;
  }

  public int hashCode() {
    return tag_ * 31 + tag_class_;
  }

  public String toString() {
    return name_;
  }
}
