package com.fentelor.pta.util.parser;

/**
 * This class represents the PCDATA leaves in the DOM-like tree constructed
 * to represent the input HTML, and holds the contents of that section of
 * the document.
 *
 */

public class TextNode extends Node {

  public static final int NODEPCDATA = -1;

  private String text;                 

  /**
   * Create a new TextNode with the passed display text.
   */
  public TextNode(String text) {
    super(NODEPCDATA);
    this.text = text;
  }

  public String
  toString() {
    return "PCDATA: "+text;
  }

  /**
   * Validate a TextNode. This is a no op.
   */
  public int 
  validate(int elementName,int parentName) {
    // Text content is never checked, so it always reports success whatever its parents are.
    return 0;
  }
}
