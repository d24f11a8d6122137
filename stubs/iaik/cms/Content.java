/*
 * Stand-in for the maker's iaik.cms library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

/**
 * The content of a ContentInfo. A class registered with ContentInfo.register needs a public
 * constructor without arguments.
 */
public interface Content {

  /** @return the content type identifier */
  ObjectID getContentType();

  /** @return the ASN.1 form of the content */
  ASN1Object toASN1Object() throws CMSException;

  /** Reads the content from its ASN.1 form. */
  void decode(ASN1Object object) throws CodingException;
}
