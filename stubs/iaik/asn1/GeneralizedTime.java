/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls. DER is handed on to BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERGeneralizedTime;

/**
 * ASN.1 GeneralizedTime.
 */
public class GeneralizedTime extends ASN1Object {

  protected DERGeneralizedTime time_;

  /**
   * @param time the time as written, e.g. "20261217085312Z"
   * @throws IllegalArgumentException if time is no GeneralizedTime
   */
  public GeneralizedTime(String time) throws IllegalArgumentException {
    super(ASN.GeneralizedTime);
    time_ = new DERGeneralizedTime(time);
  }

  /** @return the time as written */
  public Object getValue() {
    return time_.getTimeString();
  }

  protected ASN1Primitive toPrimitive() {
    return time_;
  }
}
