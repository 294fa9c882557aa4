package com.fentelor.pta.util.parser;

import com.fentelor.pta.util.VerisignException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents element nodes in the DOM-like tree constructed
 * to represent the input HTML: a tag with its attribute and child nodes.
 *
 */
public class Element extends Node {

  // The tags signed HTML may use: the text-formatting, list and table tags
  // the lexer knows. Those that run code, load, post or hide content (SCRIPT,
  // APPLET, PARAM, STYLE, FORM, INPUT, SELECT, OPTION, TEXTAREA, PROMPT, IMG,
  // MAP, AREA, LINK, META, BASE, ISINDEX, HEAD, TITLE) are left out.
  private static final String[] ALLOWED_TAGS = {
    "HTML", "BODY", "A", "ADDRESS", "B", "BASEFONT", "BIG", "BLOCKQUOTE",
    "BR", "CENTER", "CITE", "CODE", "DFN", "DIV", "EM", "FONT", "H1", "H2",
    "H3", "H4", "H5", "H6", "HR", "I", "KBD", "P", "PRE", "SAMP", "SMALL",
    "STRIKE", "STRONG", "SUB", "SUP", "TT", "U", "VAR",
    "DIR", "DL", "DT", "DD", "LI", "MENU", "OL", "UL",
    "TABLE", "CAPTION", "TR", "TH", "TD",
  };

  /**
   * Keys are upper case, and validate looks up the tag name upper-cased.
   */
  private static Hashtable allowedTags = new Hashtable();

  static {
    for (int i = 0; i < ALLOWED_TAGS.length; i++) {
      allowedTags.put(ALLOWED_TAGS[i], ALLOWED_TAGS[i]);
    }
  }

  private String tagName;
  private Vector attributes = new Vector();
  private Vector children = new Vector();

  // set by this element's colour attributes
  int foregroundColor = AttributeNode.INVALID_COLOR;
  int backgroundColor = AttributeNode.INVALID_COLOR;

  /**
   * Both colours start as INVALID_COLOR and would compare equal, so they are compared only once
   * markForColorValidation has been called.
   */
  private boolean colorValidation = false;

  /**
   * Create a new Element for a tag of the given token kind, spelled as in
   * the input.
   */
  public Element(int type, String tagName) {
    super(type);
    this.tagName = tagName;
  }

  void
  addAttribute(AttributeNode attribute) {
    attribute.parent = this;
    attributes.addElement(attribute);
  }

  void
  addChild(Node child) {
    child.parent = this;
    children.addElement(child);
  }

  /**
   * Called by a colour attribute of this element; its text colour is then
   * compared with its background colour.
   */
  void
  markForColorValidation() {
    colorValidation = true;
  }

  /**
   * Returns 0 on success or a nonzero code.
   */
  public int
  validate(int elementName, int parentName) {
    // The tag is checked first, so a disallowed tag reports its code even if its attributes or
    // children also fail.
    if (!allowedTags.containsKey(tagName.toUpperCase())) {
      // tag not allowed
      return VerisignException.ERR_TRHTML_INVALID_TAG;
    }

    for (int i = 0; i < attributes.size(); i++) {
      // Attributes and children get this element's type as their holder and elementName as that
      // holder's parent. The first nonzero code stops the walk.
      int code = ((Node) attributes.elementAt(i)).validate(type, elementName);
      if (code != 0) {
        return code;
      }
    }
    for (int i = 0; i < children.size(); i++) {
      int code = ((Node) children.elementAt(i)).validate(type, elementName);
      if (code != 0) {
        return code;
      }
    }

    // Checked after the attributes and children, so their faults are reported ahead of a colour
    // clash.
    if (colorValidation && foregroundColor == backgroundColor) {
      // text in its own background colour cannot be seen
      return VerisignException.ERR_TRHTML_INVALID_COLOR;
    }
    return 0;
  }
}
