/*
 * Wraps a CMS ContentInfo whose content is a TSTInfo; the static block registers TSTInfo under its
 * content type when the class loads, so parsing yields a TSTInfo that getTSTInfo casts back.
 */
package iaik.tsa.asn1;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.cms.CMSParsingException;
import iaik.cms.Content;
import iaik.cms.ContentInfo;

public class TimeStampToken extends ContentInfo {

    static {
        ContentInfo.register(TSTInfo.id_smime_ct_TSTInfo, TSTInfo.class);
    }


    public TSTInfo getTSTInfo() {
        return (TSTInfo)getContent();
    }


    public TimeStampToken(Content content) {
        super(content);
    }


    public TimeStampToken(ObjectID content_type) throws CMSParsingException {
        super(content_type);
    }


    public TimeStampToken(ASN1Object asn1) throws CMSParsingException {
        super(asn1);
    }
}
