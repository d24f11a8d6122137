/*
 * Stand-in for the maker's iaik.asn1.structures library, which no registry serves: a small
 * working replacement with only the members this project calls.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.NULL;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmID {

  /** SHA-1 */
  public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID("1.3.14.3.2.26"), "SHA-1");
  /** MD5 */
  public static final AlgorithmID md5 = new AlgorithmID(new ObjectID("1.2.840.113549.2.5"), "MD5");

  protected ObjectID algorithm_;
  /** The Java name of the algorithm; null when read from an unknown identifier. */
  protected String name_;

  /**
   * @param algorithm the identifier
   * @param name the name under which java.security knows the algorithm
   */
  public AlgorithmID(ObjectID algorithm, String name) {
    algorithm_ = algorithm;
    name_ = name;
  }

  /**
   * Reads an AlgorithmIdentifier; its parameters are not kept.
   * @throws CodingException if obj is no AlgorithmIdentifier
   */
  public AlgorithmID(ASN1Object obj) throws CodingException {
    if (!obj.isA(ASN.SEQUENCE) || ((SEQUENCE) obj).countComponents() < 1 || ((SEQUENCE) obj).countComponents() > 2
        || !((SEQUENCE) obj).getComponentAt(0).isA(ASN.ObjectID)) {
      throw new CodingException("No AlgorithmIdentifier!");
    }
    algorithm_ = (ObjectID) ((SEQUENCE) obj).getComponentAt(0);
    name_ = algorithm_.equals(sha1.algorithm_) ? sha1.name_ : algorithm_.equals(md5.algorithm_) ? md5.name_ : null;
  }

  /** @return SEQUENCE { algorithm, NULL } */
  public ASN1Object toASN1Object() {
    SEQUENCE sequence = new SEQUENCE();
    sequence.addComponent(algorithm_);
    sequence.addComponent(new NULL());
    return sequence;
  }

  /**
   * @return a new MessageDigest of this algorithm
   * @throws NoSuchAlgorithmException if this is no digest known to java.security
   */
  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    if (name_ == null) {
      throw new NoSuchAlgorithmException(algorithm_.getID());
    }
    return MessageDigest.getInstance(name_);
  }

  /** Equal when the object identifiers are. */
  public boolean equals(Object other) {
    return other instanceof AlgorithmID && ((AlgorithmID) other).algorithm_.equals(algorithm_);
  }

  public int hashCode() {
    return algorithm_.hashCode();
  }

  public String toString() {
    return name_ != null ? name_ + " (" + algorithm_ + ")" : algorithm_.toString();
  }
}
