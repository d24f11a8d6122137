/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.BERTags;

/**
 * DER encoder and decoder.
 */
public class DerCoder {

  /** @return the DER encoding of the given value */
  public static byte[] encode(ASN1Object object) {
    try {
      return object.toPrimitive().getEncoded(ASN1Encoding.DER);
    }
    catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * @param der one DER encoded value, nothing after it
   * @return the value
   * @throws CodingException if the bytes are no such value
   */
  public static ASN1Object decode(byte[] der) throws CodingException {
    ASN1Primitive primitive;
    try {
      primitive = ASN1Primitive.fromByteArray(der);
    }
    catch (IOException | RuntimeException ex) {
      throw new CodingException("No DER encoded value: " + ex.getMessage());
    }
    return fromPrimitive(primitive);
  }

  /** Turns a value read by BouncyCastle into this package's type. */
  static ASN1Object fromPrimitive(ASN1Primitive primitive) throws CodingException {
    if (primitive instanceof ASN1Sequence) {
      SEQUENCE sequence = new SEQUENCE();
      for (int i = 0; i < ((ASN1Sequence) primitive).size(); i++) {
        sequence.addComponent(fromPrimitive(((ASN1Sequence) primitive).getObjectAt(i).toASN1Primitive()));
      }
      return sequence;
    }
    if (primitive instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) primitive).getValue());
    }
    if (primitive instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) primitive).getOctets());
    }
    if (primitive instanceof ASN1BitString) {
      return new BIT_STRING(((ASN1BitString) primitive).getBytes(), ((ASN1BitString) primitive).getPadBits());
    }
    if (primitive instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) primitive).getId());
    }
    if (primitive instanceof ASN1GeneralizedTime) {
      return new GeneralizedTime(((ASN1GeneralizedTime) primitive).getTimeString());
    }
    if (primitive instanceof ASN1UTF8String) {
      return new UTF8String(((ASN1UTF8String) primitive).getString());
    }
    if (primitive instanceof ASN1Boolean) {
      return new BOOLEAN(((ASN1Boolean) primitive).isTrue());
    }
    if (primitive instanceof ASN1Null) {
      return new NULL();
    }
    if (primitive instanceof ASN1TaggedObject && ((ASN1TaggedObject) primitive).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
      return new CON_SPEC((ASN1TaggedObject) primitive);
    }
    throw new CodingException("Unsupported ASN.1 value: " + primitive);
  }
}
