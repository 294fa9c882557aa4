package com.fentelor.pta.util.parser;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.util.Vector;

/**
 * Base class of the nodes in the DOM-like tree constructed to represent
 * the input HTML.
 *
 */
public abstract class Node {

  private static final Log log = Log.getInstance(Node.class.getName());

  /**
   * The token kind of an element's tag, or NODEPCDATA / NODEATTRIBUTE.
   */
  protected int type;

  /**
   * The element this node belongs to, null at the top of the document.
   */
  protected Node parent;

  public Node(int type) {
    this.type = type;
  }

  /**
   * Returns 0 when this node may be shown for signing, else the error code
   * of the first fault found. elementName is the type of the element that
   * holds this node and parentName the type of that element's parent, 0
   * where there is none.
   */
  public abstract int
  validate(int elementName, int parentName);

  /**
   * Parses the HTML of a transaction and checks that it holds only tags,
   * attributes and colours that let the signer see what is signed.
   * Throws VerisignException with the code of the first fault: 16686 the
   * HTML does not parse, 16687 tag not allowed, 16688 attribute not allowed,
   * 16689 bad colour or text in its own background colour.
   */
  public static void
  validateHtmlForTransSigning(byte[] html) throws VerisignException {
    Vector nodes;
    try {
      // Both ParseException and TokenMgrError from parsing end as ERR_TRHTML_PARSE, with the cause
      // logged only at debug level.
      nodes = new MarkupParser(new MarkupTokenManager(new CharStream(html))).parse();
    }
    catch (ParseException e) {
      log.debug("HTML transaction does not parse", e);
      throw new VerisignException(VerisignException.ERR_TRHTML_PARSE);
    }
    catch (TokenMgrError e) {
      log.debug("HTML transaction does not parse", e);
      throw new VerisignException(VerisignException.ERR_TRHTML_PARSE);
    }

    for (int i = 0; i < nodes.size(); i++) {
      // Top-level nodes have no holding element, so both types are 0. The first failing node stops
      // the check.
      int code = ((Node) nodes.elementAt(i)).validate(0, 0);
      if (code != 0) {
        throw new VerisignException(code);
      }
    }
  }
}
