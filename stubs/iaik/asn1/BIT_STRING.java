/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

/**
 * ASN.1 BIT STRING, held as a binary string that starts with bit 0: "000001" is bit 5 alone.
 */
public class BIT_STRING extends ASN1Object {

  protected String binary_string_;

  /**
   * @param binary_string the bits from bit 0 on, each '0' or '1'
   * @throws NumberFormatException if another character appears
   */
  public BIT_STRING(String binary_string) throws NumberFormatException {
    super(ASN.BIT_STRING);
    if (!binary_string.matches("[01]*")) {
      throw new NumberFormatException("Not a binary string: " + binary_string);
    }
    binary_string_ = binary_string;
  }

  /**
   * @param bytes the bits, bit 0 being the highest bit of the first byte
   * @param pad_bits the number of unused bits in the last byte
   */
  BIT_STRING(byte[] bytes, int pad_bits) {
    super(ASN.BIT_STRING);
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < bytes.length * 8 - pad_bits; i++) {
      buffer.append((bytes[i / 8] >> (7 - i % 8) & 1) == 1 ? '1' : '0');
    }
    binary_string_ = buffer.toString();
  }

  /** @return the bits from bit 0 on */
  public String getBinaryString() {
    return binary_string_;
  }

  /** @return the binary string */
  public Object getValue() {
    return binary_string_;
  }

  protected ASN1Primitive toPrimitive() {
    byte[] bytes = new byte[(binary_string_.length() + 7) / 8];
    for (int i = 0; i < binary_string_.length(); i++) {
      if (binary_string_.charAt(i) == '1') {
        bytes[i / 8] |= 1 << (7 - i % 8);
      }
    }
    return new DERBitString(bytes, bytes.length * 8 - binary_string_.length());
  }
}
