/*
 * Stand-in for the maker's iaik.asn1 library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.asn1;

import java.util.Vector;

/**
 * An ASN.1 value made of components.
 */
public abstract class ConstructedType extends ASN1Object {

  protected Vector<ASN1Object> components_ = new Vector<ASN1Object>();

  protected ConstructedType(ASN asn_type) {
    super(asn_type);
  }

  /** Appends a component. */
  public void addComponent(ASN1Object component) {
    components_.addElement(component);
  }

  /** @return the number of components */
  public int countComponents() {
    return components_.size();
  }

  /** @return the component at the given index */
  public ASN1Object getComponentAt(int index) {
    return components_.elementAt(index);
  }

  /** @return the components as an array */
  public Object getValue() {
    return components_.toArray(new ASN1Object[0]);
  }
}
