/*
 * Represents one HTML attribute in the parsed tree and checks it against a fixed table of accepted
 * attribute names. The static attrTypes table sorts each uppercased name into foreground colour,
 * background colour or other; any name not in the table is rejected. validate looks up the node's
 * own name with attrType. For a colour attribute, it parses the value with colorFromString, stores
 * the result on the parent Element and calls that parent's markForColorValidation. colorFromString
 * accepts an optionally quoted value, either as #hex or as a name from the colorsByName table.
 */
package com.fentelor.pta.util.parser;

import com.fentelor.pta.util.VerisignException;

import java.util.Hashtable;

/**
 * This class represents attribute nodes in the DOM-like tree constructed
 * to represent the input HTML.
 *
 */
public class AttributeNode extends Node {

  private String attrName;
  private String attrValue;

  /**
   * Node type code passed to the Node constructor; negative like TextNode's NODEPCDATA (-1) but
   * distinct from it.
   */
  public static final int NODEATTRIBUTE = -2;

  // types of attributes understood by this class
  public static final int ATYPE_OTHER = 1;
  public static final int ATYPE_FG_COLOR = 2;
  public static final int ATYPE_BG_COLOR = 3;
  /**
   * Returned by attrType for any name missing from attrTypes, so leaving a name out of the table
   * makes validate reject it.
   */
  public static final int ATYPE_NOT_ALLOWED = -1;

  /**
   * Sentinel from colorFromString; it shares the value -1 with ATYPE_NOT_ALLOWED, but the two are
   * never compared with each other.
   */
  public static final int INVALID_COLOR = -1;

  // Integers for some of the ATYPE_ codes
  public final static Integer OBJ_ATYPE_OTHER    = new Integer(ATYPE_OTHER);
  public final static Integer OBJ_ATYPE_FG_COLOR = new Integer(ATYPE_FG_COLOR);
  public final static Integer OBJ_ATYPE_BG_COLOR = new Integer(ATYPE_BG_COLOR);

  // This map( String attrname->Integer ATYPE_xxx) is used to make checks
  // against this code's modeling of HTML attributes easier
  private static Hashtable attrTypes = new Hashtable();

  static {
    attrTypes.put("BGCOLOR", OBJ_ATYPE_BG_COLOR);
    attrTypes.put("TEXT", OBJ_ATYPE_FG_COLOR);

    attrTypes.put("ALIGN", OBJ_ATYPE_OTHER);
    attrTypes.put("NOSHADE", OBJ_ATYPE_OTHER);
    attrTypes.put("SIZE", OBJ_ATYPE_OTHER);
    attrTypes.put("WIDTH", OBJ_ATYPE_OTHER);
    attrTypes.put("VALUE", OBJ_ATYPE_OTHER);
    attrTypes.put("TYPE", OBJ_ATYPE_OTHER);
    attrTypes.put("START", OBJ_ATYPE_OTHER);
    attrTypes.put("BORDER", OBJ_ATYPE_OTHER);
    attrTypes.put("CELLSPACING", OBJ_ATYPE_OTHER);
    attrTypes.put("CELLPADDING", OBJ_ATYPE_OTHER);
    attrTypes.put("ROWSPAN", OBJ_ATYPE_OTHER);
    attrTypes.put("COLSPAN", OBJ_ATYPE_OTHER);
    attrTypes.put("VALIGN", OBJ_ATYPE_OTHER);
    attrTypes.put("HEIGHT", OBJ_ATYPE_OTHER);
    attrTypes.put("SCOPE", OBJ_ATYPE_OTHER);
    attrTypes.put("FACE", OBJ_ATYPE_OTHER);
    // COLOR is treated like TEXT, so its value is parsed and stored as the parent's foreground
    // colour.
    attrTypes.put("COLOR", OBJ_ATYPE_FG_COLOR);
    attrTypes.put("ID", OBJ_ATYPE_OTHER);
    // The BORDERCOLOR family is typed as other, so validate never parses these values as colours
    // and accepts any text.
    attrTypes.put("BORDERCOLOR", OBJ_ATYPE_OTHER);
    attrTypes.put("BORDERCOLORLIGHT", OBJ_ATYPE_OTHER);
    attrTypes.put("BORDERCOLORDARK", OBJ_ATYPE_OTHER);
    attrTypes.put("CAPTION", OBJ_ATYPE_OTHER);
    attrTypes.put("COLS", OBJ_ATYPE_OTHER);
    attrTypes.put("RULES", OBJ_ATYPE_OTHER);
    attrTypes.put("CHAR", OBJ_ATYPE_OTHER);
    attrTypes.put("CELLINDEX", OBJ_ATYPE_OTHER);
    attrTypes.put("CHAROFF", OBJ_ATYPE_OTHER);
  }

  public static int
  attrType(String attrName) {
    // return the type of attribute we have to pay attention to.
    int attrType = ATYPE_NOT_ALLOWED;
    // Lookup is case-insensitive because every key is uppercase: "bgcolor" becomes "BGCOLOR" and
    // yields ATYPE_BG_COLOR (3). A null name throws NullPointerException here.
    Object tmp = attrTypes.get(attrName.toUpperCase());
    if (tmp != null) {
      attrType = ((Integer) tmp).intValue();
    }
    return attrType;
  }

  public static int
  colorFromString(String colorVal) {
    // extract the int value that represents the color in the
    // given string.  Supports #RRGGBB notation as well as
    // the NAME-style referencing.
    // Returns -1 if passed a bogus value.

    if (colorVal.startsWith("\"") ||
        colorVal.startsWith("'")) {
      // quoted value - peel off quotes
      int tmp = colorVal.indexOf(colorVal.substring(0, 1), 1);

      // indexOf searches from index 1 for the same quote character, so it returns the closing
      // quote's position or -1. Text after the closing quote is dropped: "'red' x" becomes "red".
      if (tmp > 0) {
        colorVal = colorVal.substring(1, tmp);
      }
      else {
        // An unterminated quote such as "\"red" has no closing match and fails here. An empty pair
        // "''" passes this check, gives "" and then misses the name table.
        return INVALID_COLOR;
      }
    }

    if (colorVal.startsWith("#")) {
      try {
        // Every character after '#' is read as hex, with no length check: "#FF0000" gives
        // 16711680, while "#fff" gives 4095 and is not expanded. "#" alone, non-hex text, or a
        // value too large for a positive int such as "#FFFFFFFF" throws and ends as INVALID_COLOR.
        return Integer.parseInt(colorVal.substring(1), 16);
      }
      catch (NumberFormatException bogusValue) {
        return INVALID_COLOR;
      }
    }
    else {
      // look for the color in our table
      Object tmp = colorsByName.get(colorVal.toUpperCase());
      // Names must match a key exactly apart from case, spaces included, so "darkgreen" misses
      // even though "DARK GREEN" is a key.
      if (null != tmp) {
        return ((Integer)tmp).intValue();
      }
      else {
        return INVALID_COLOR;
      }
    }
  }

  /**
   * Static initializers run in textual order, so this empty table exists before the static block
   * at the end of the class fills it.
   */
  private static Hashtable colorsByName = new Hashtable();

  //////////////////////////////////////////////////////////////////////////
  //
  public AttributeNode(String name, String value) {
    // NODEATTRIBUTE tags this node for code that switches on Node type.
    super(NODEATTRIBUTE);
    attrName = name;
    // A valueless attribute such as <HR NOSHADE> gets "#IMPLIED". As a colour, that value starts
    // with '#', fails hex parsing and is reported as an invalid colour.
    if (value == null) {
      attrValue = "#IMPLIED";
    }
    else {
      attrValue = value;
    }
  }

  public String
  toString() {
    // For example "attribute: NOSHADE=#IMPLIED" for an attribute written without a value.
    return "attribute: " + attrName + "=" + attrValue;
  }

  public int
  validate(int who, int how) {
    int attrType = attrType(attrName);
    // This assumes the attribute's parent is an Element; any other parent type makes the cast
    // throw ClassCastException.
    Element parent = (Element) super.parent;

    switch (attrType) {
    // Zero means accepted; any other return is an error code from VerisignException.
    case ATYPE_NOT_ALLOWED:
      // attribute not allowed
      return VerisignException.ERR_TRHTML_INVALID_ATTR;

    case ATYPE_FG_COLOR:
      // The result is stored before it is checked, so after an invalid value the parent's
      // foregroundColor holds -1.
      parent.foregroundColor = colorFromString(attrValue);
      if (INVALID_COLOR == parent.foregroundColor) {
        // invalid color value
        return VerisignException.ERR_TRHTML_INVALID_COLOR;
      }
      else {
        // we have color info - mark parent for validation if we find
        // the corresponding background color - if any
        parent.markForColorValidation();

        return 0;
      }

    case ATYPE_BG_COLOR:
      // As with the foreground case, the parent's backgroundColor is overwritten even when the
      // value turns out to be invalid.
      parent.backgroundColor = colorFromString(attrValue);
      if (INVALID_COLOR == parent.backgroundColor) {
        // invalid color value
        return VerisignException.ERR_TRHTML_INVALID_COLOR;
      }
      else {
        // we have color info - mark parent for validation if we find
        // the corresponding foreground color - if any
        parent.markForColorValidation();

        return 0;
      }

    // ATYPE_OTHER attributes pass with their values unchecked.
    default:
      return 0;
    }
  }

  static {
    // Each value packs red, green and blue into the low 24 bits in the same 0xRRGGBB layout that
    // colorFromString produces for #RRGGBB input.
    colorsByName.put("WHITE", new Integer(0x00FFFFFF));
    colorsByName.put("RED", new Integer(0x00FF0000));
    colorsByName.put("GREEN", new Integer(0x0000FF00));
    colorsByName.put("BLUE", new Integer(0x000000FF));
    colorsByName.put("MAGENTA", new Integer(0x00FF00FF));
    colorsByName.put("CYAN", new Integer(0x0000FFFF));
    colorsByName.put("YELLOW", new Integer(0x00FFFF00));
    colorsByName.put("BLACK", new Integer(0x00000000));

    colorsByName.put("AQUAMARINE", new Integer(0x70DB93));
    // Inside a single-quoted value, the apostrophe in this key ends the quoted span, so this entry
    // can be reached only unquoted or in double quotes. For example, "'Baker's Chocolate'" peels
    // down to "Baker's" minus its tail, that is "Baker", and misses.
    colorsByName.put("BAKER'S CHOCOLATE", new Integer(0x5C3317));
    colorsByName.put("BLUE VIOLET", new Integer(0x9F5F9F));
    colorsByName.put("BRASS", new Integer(0xB5A642));
    colorsByName.put("BRIGHT GOLD", new Integer(0xD9D919));
    colorsByName.put("BROWN", new Integer(0xA62A2A));
    colorsByName.put("BRONZE", new Integer(0x8C7853));
    colorsByName.put("BRONZE II", new Integer(0xA67D3D));
    colorsByName.put("CADET BLUE", new Integer(0x5F9F9F));
    colorsByName.put("COOL COPPER", new Integer(0xD98719));
    colorsByName.put("COPPER", new Integer(0xB87333));
    colorsByName.put("CORAL", new Integer(0xFF7F00));
    colorsByName.put("CORN FLOWER BLUE", new Integer(0x42426F));
    colorsByName.put("DARK BROWN", new Integer(0x5C4033));
    colorsByName.put("DARK GREEN", new Integer(0x2F4F2F));
    colorsByName.put("DARK GREEN COPPER", new Integer(0x4A766E));
    colorsByName.put("DARK OLIVE GREEN", new Integer(0x4F4F2F));
    colorsByName.put("DARK ORCHID", new Integer(0x9932CD));
    colorsByName.put("DARK PURPLE", new Integer(0x871F78));
    colorsByName.put("DARK SLATE BLUE", new Integer(0x6B238E));
    colorsByName.put("DARK SLATE GREY", new Integer(0x2F4F4F));
    colorsByName.put("DARK TAN", new Integer(0x97694F));
    colorsByName.put("DARK TURQUOISE", new Integer(0x7093DB));
    colorsByName.put("DARK WOOD", new Integer(0x855E42));
    colorsByName.put("DIM GREY", new Integer(0x545454));
    colorsByName.put("DUSTY ROSE", new Integer(0x856363));
    colorsByName.put("FELDSPAR", new Integer(0xD19275));
    colorsByName.put("FIREBRICK", new Integer(0x8E2323));
    colorsByName.put("FOREST GREEN", new Integer(0x238E23));
    colorsByName.put("GOLD", new Integer(0xCD7F32));
    colorsByName.put("GOLDENROD", new Integer(0xDBDB70));
    colorsByName.put("GREY", new Integer(0xC0C0C0));
    colorsByName.put("GREEN COPPER", new Integer(0x527F76));
    colorsByName.put("GREEN YELLOW", new Integer(0x93DB70));
    colorsByName.put("HUNTER GREEN", new Integer(0x215E21));
    colorsByName.put("INDIAN RED", new Integer(0x4E2F2F));
    colorsByName.put("KHAKI", new Integer(0x9F9F5F));
    colorsByName.put("LIGHT BLUE", new Integer(0xC0D9D9));
    colorsByName.put("LIGHT GREY", new Integer(0xA8A8A8));
    colorsByName.put("LIGHT STEEL BLUE", new Integer(0x8F8FBD));
    colorsByName.put("LIGHT WOOD", new Integer(0xE9C2A6));
    colorsByName.put("LIME GREEN", new Integer(0x32CD32));
    colorsByName.put("MANDARIN ORANGE", new Integer(0xE47833));
    colorsByName.put("MAROON", new Integer(0x8E236B));
    colorsByName.put("MEDIUM AQUAMARINE", new Integer(0x32CD99));
    colorsByName.put("MEDIUM BLUE", new Integer(0x3232CD));
    colorsByName.put("MEDIUM FOREST GREEN", new Integer(0x6B8E23));
    colorsByName.put("MEDIUM GOLDENROD", new Integer(0xEAEAAE));
    colorsByName.put("MEDIUM ORCHID", new Integer(0x9370DB));
    colorsByName.put("MEDIUM SEA GREEN", new Integer(0x426F42));
    colorsByName.put("MEDIUM SLATE BLUE", new Integer(0x7F00FF));
    colorsByName.put("MEDIUM SPRING GREEN", new Integer(0x7FFF00));
    colorsByName.put("MEDIUM TURQUOISE", new Integer(0x70DBDB));
    colorsByName.put("MEDIUM VIOLET RED", new Integer(0xDB7093));
    colorsByName.put("MEDIUM WOOD", new Integer(0xA68064));
    colorsByName.put("MIDNIGHT BLUE", new Integer(0x2F2F4F));
    colorsByName.put("NAVY BLUE", new Integer(0x23238E));
    colorsByName.put("NEON BLUE", new Integer(0x4D4DFF));
    colorsByName.put("NEON PINK", new Integer(0xFF6EC7));
    colorsByName.put("NEW MIDNIGHT BLUE", new Integer(0x00009C));
    colorsByName.put("NEW TAN", new Integer(0xEBC79E));
    colorsByName.put("OLD GOLD", new Integer(0xCFB53B));
    colorsByName.put("ORANGE", new Integer(0xFF7F00));
    colorsByName.put("ORANGE RED", new Integer(0xFF2400));
    colorsByName.put("ORCHID", new Integer(0xDB70DB));
    colorsByName.put("PALE GREEN", new Integer(0x8FBC8F));
    colorsByName.put("PINK", new Integer(0xBC8F8F));
    colorsByName.put("PLUM", new Integer(0xEAADEA));
    colorsByName.put("QUARTZ", new Integer(0xD9D9F3));
    colorsByName.put("RICH BLUE", new Integer(0x5959AB));
    colorsByName.put("SALMON", new Integer(0x6F4242));
    colorsByName.put("SCARLET", new Integer(0x8C1717));
    colorsByName.put("SEA GREEN", new Integer(0x238E68));
    // Keys are stored uppercase with their spaces and hyphens, matching colorFromString, which
    // only uppercases its input before the lookup.
    colorsByName.put("SEMI-SWEET CHOCOLATE", new Integer(0x6B4226));
    colorsByName.put("SIENNA", new Integer(0x8E6B23));
    colorsByName.put("SILVER", new Integer(0xE6E8FA));
    colorsByName.put("SKY BLUE", new Integer(0x3299CC));
    colorsByName.put("SLATE BLUE", new Integer(0x007FFF));
    colorsByName.put("SPICY PINK", new Integer(0xFF1CAE));
    colorsByName.put("SPRING GREEN", new Integer(0x00FF7F));
    colorsByName.put("STEEL BLUE", new Integer(0x236B8E));
    colorsByName.put("SUMMER SKY", new Integer(0x38B0DE));
    colorsByName.put("TAN", new Integer(0xDB9370));
    colorsByName.put("THISTLE", new Integer(0xD8BFD8));
    colorsByName.put("TURQUOISE", new Integer(0xADEAEA));
    colorsByName.put("VERY DARK BROWN", new Integer(0x5C4033));
    colorsByName.put("VERY LIGHT GREY", new Integer(0xCDCDCD));
    colorsByName.put("VIOLET", new Integer(0x4F2F4F));
    colorsByName.put("VIOLET RED", new Integer(0xCC3299));
    colorsByName.put("WHEAT", new Integer(0xD8D8BF));
    colorsByName.put("YELLOW GREEN", new Integer(0x99CC32));
  }
}
