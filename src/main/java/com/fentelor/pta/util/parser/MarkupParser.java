package com.fentelor.pta.util.parser;

import java.util.Vector;

/**
 * Builds the DOM-like tree of the input HTML from the tokens of a
 * MarkupTokenManager. The input is text and tags: "<" name attributes ">"
 * and "</" name ">". A start tag opens an Element that holds what follows
 * it; an end tag closes the innermost open element of its kind and is
 * ignored when none is open. Tags left open, such as BR or LI, end with
 * the input.
 *
 */
public class MarkupParser {

  // token kinds of MarkupTokenManager
  private static final int EOF = 0;
  /**
   * These numbers must match the token kinds of MarkupTokenManager; tag names take the range 6 to
   * 73.
   */
  private static final int TAG_START = 3;        // "<"
  private static final int END_TAG_START = 4;    // "</"
  private static final int PCDATA = 5;
  private static final int FIRST_TAG_NAME = 6;
  private static final int LAST_TAG_NAME = 73;
  private static final int TAG_END = 76;         // ">"
  private static final int EQUALS = 77;          // "="
  private static final int ATTR_NAME = 81;
  private static final int ATTR_VALUE = 82;

  private TokenManager tokenSource;

  // the last token consumed; its next field holds the token looked at
  private Token token = new Token();

  // the nodes at the top of the document
  private Vector nodes = new Vector();

  // the elements not yet closed, the innermost last
  private Vector open = new Vector();

  public MarkupParser(TokenManager tokenSource) {
    this.tokenSource = tokenSource;
  }

  /**
   * Returns the nodes at the top of the document.
   */
  public Vector
  parse() throws ParseException {
    // Text and tags may come in any order, and any other token at the top level is a parse error.
    while (true) {
      Token t = consume();
      switch (t.kind) {
      case EOF:
        return nodes;

      case PCDATA:
        add(new TextNode(t.image));
        break;

      case TAG_START:
        startTag();
        break;

      case END_TAG_START:
        endTag();
        break;

      default:
        throw error();
      }
    }
  }

  // name (name ("=" value)?)* ">"
  private void
  startTag() throws ParseException {
    Token name = tagName();
    Element element = new Element(name.kind, name.image);
    // Each pass handles one attribute name, optionally followed by "=" and a value. A name with no
    // "=" gets a null value.
    while (consume().kind != TAG_END) {
      if (token.kind != ATTR_NAME) {
        throw error();
      }
      String attrName = token.image;
      String attrValue = null;
      // Looks ahead without consuming, so a following attribute name or ">" is read by the loop
      // condition.
      if (lookAhead().kind == EQUALS) {
        consume();
        if (consume().kind != ATTR_VALUE) {
          throw error();
        }
        attrValue = token.image;
      }
      element.addAttribute(new AttributeNode(attrName, attrValue));
    }
    // Added before it is opened, so it becomes a child of the enclosing open element and not of
    // itself.
    add(element);
    open.addElement(element);
  }

  // name ">"
  private void
  endTag() throws ParseException {
    int kind = tagName().kind;
    if (consume().kind != TAG_END) {
      throw error();
    }
    for (int i = open.size() - 1; i >= 0; i--) {
      if (((Node) open.elementAt(i)).type == kind) {
        open.setSize(i);
        return;
      }
    }
  }

  private Token
  tagName() throws ParseException {
    Token t = consume();
    if (t.kind < FIRST_TAG_NAME || t.kind > LAST_TAG_NAME) {
      throw error();
    }
    return t;
  }

  private void
  add(Node node) {
    if (open.isEmpty()) {
      nodes.addElement(node);
    }
    else {
      ((Element) open.lastElement()).addChild(node);
    }
  }

  private Token
  lookAhead() {
    // Each token is fetched once and cached in the chain, so lookAhead followed by consume reads
    // only one token.
    if (token.next == null) {
      token.next = tokenSource.getNextToken();
    }
    return token.next;
  }

  private Token
  consume() {
    token = lookAhead();
    return token;
  }

  // the token just consumed is the one that does not fit
  private ParseException
  error() {
    // The position reported is that of the offending token.
    return new ParseException("Encountered \"" + token.image + "\" at line "
                               + token.beginLine + ", column " + token.beginColumn);
  }
}
