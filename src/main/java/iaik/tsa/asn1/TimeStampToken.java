package iaik.tsa.asn1;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.cms.CMSParsingException;
import iaik.cms.Content;
import iaik.cms.ContentInfo;

public class TimeStampToken extends ContentInfo {

    static Class tstInfoClass;


    static {
        ContentInfo.register(TSTInfo.id_smime_ct_TSTInfo, tstInfoClass != null ? tstInfoClass : (tstInfoClass = loadClass("iaik.tsa.asn1.TSTInfo")));
    }


    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


    public TSTInfo getTSTInfo() {
        return (TSTInfo)getContent();
    }


    public TimeStampToken(Content content) {
        super(content);
    }


    public TimeStampToken(ObjectID objectid) throws CMSParsingException {
        super(objectid);
    }


    public TimeStampToken(ASN1Object asn1object) throws CMSParsingException {
        super(asn1object);
    }
}
