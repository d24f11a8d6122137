/*
 * Stand-in for the maker's iaik.cms library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.util.Hashtable;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 */
public class ContentInfo {

  /** The Content class registered for each content type. */
  protected static Hashtable<ObjectID, Class> content_classes_ = new Hashtable<ObjectID, Class>();

  protected ObjectID content_type_;
  protected Content content_;

  /** Registers the Content class that reads the given content type. */
  public static void register(ObjectID content_type, Class content_class) {
    content_classes_.put(content_type, content_class);
  }

  /** A ContentInfo holding the given content. */
  public ContentInfo(Content content) {
    content_ = content;
    content_type_ = content.getContentType();
  }

  /** A ContentInfo of the given type without content. */
  public ContentInfo(ObjectID content_type) {
    content_type_ = content_type;
  }

  /**
   * Reads a ContentInfo into a new instance of the class registered for its type.
   * @throws CMSParsingException if obj is no ContentInfo or its type is not registered
   */
  public ContentInfo(ASN1Object obj) throws CMSParsingException {
    if (!obj.isA(ASN.SEQUENCE) || ((SEQUENCE) obj).countComponents() < 1 || ((SEQUENCE) obj).countComponents() > 2
        || !((SEQUENCE) obj).getComponentAt(0).isA(ASN.ObjectID)) {
      throw new CMSParsingException("No ContentInfo!");
    }
    SEQUENCE sequence = (SEQUENCE) obj;
    content_type_ = (ObjectID) sequence.getComponentAt(0);
    if (sequence.countComponents() == 1) {
      return;
    }
    ASN1Object tagged = sequence.getComponentAt(1);
    if (!tagged.isA(ASN.CON_SPEC) || tagged.getAsnType().getTag() != 0 || ((CON_SPEC) tagged).isImplicitlyTagged()) {
      throw new CMSParsingException("ContentInfo content is no [0] EXPLICIT");
    }
    Class content_class = content_classes_.get(content_type_);
    if (content_class == null) {
      throw new CMSParsingException("No content class registered for " + content_type_);
    }
    try {
      content_ = (Content) content_class.getConstructor().newInstance();
      content_.decode((ASN1Object) tagged.getValue());
    }
    catch (CodingException ex) {
      throw new CMSParsingException(ex.getMessage());
    }
    catch (ReflectiveOperationException ex) {
      throw new CMSParsingException("Cannot create " + content_class.getName() + ": " + ex);
    }
  }

  /** @return the content, or null if there is none */
  public Content getContent() {
    return content_;
  }

  /** @return the ASN.1 form of this ContentInfo */
  public ASN1Object toASN1Object() throws CMSException {
    SEQUENCE sequence = new SEQUENCE();
    sequence.addComponent(content_type_);
    if (content_ != null) {
      sequence.addComponent(new CON_SPEC(0, content_.toASN1Object(), false));
    }
    return sequence;
  }

  public String toString() {
    return "ContentInfo: contentType " + content_type_ + (content_ != null ? ", content: " + content_ : "");
  }
}
