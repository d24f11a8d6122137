/*
 * Stand-in for the maker's iaik.cms library, which no registry serves: a small working
 * replacement with only the members this project calls.
 */
package iaik.cms;

/**
 * Thrown when a CMS structure cannot be read.
 */
public class CMSParsingException extends CMSException {

  public CMSParsingException(String message) {
    super(message);
  }
}
