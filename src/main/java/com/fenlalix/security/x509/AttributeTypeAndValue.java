package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.BmpString;
import com.fenlalix.security.asn1.Ia5String;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.Primitive;
import com.fenlalix.security.asn1.PrintableString;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Utf8String;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * X.500 AttributeTypeAndValue: SEQUENCE { type OBJECT IDENTIFIER, value DirectoryString }.
 */
public class AttributeTypeAndValue extends Sequence {

   private static final String EMAIL_ADDRESS_OID = "1.2.840.113549.1.9.1";

   // keyword, object identifier
   private static final String[][] KEYWORDS = {
      { "CN", "2.5.4.3" },
      { "C",  "2.5.4.6" },
      { "L",  "2.5.4.7" },
      { "ST", "2.5.4.8" },
      { "O",  "2.5.4.10" },
      { "OU", "2.5.4.11" },
      { "EmailAddress", EMAIL_ADDRESS_OID }
   };

   private static final String PRINTABLE =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 '()+,-./:=?";

   private String type;
   private String value;

   /**
    * Builds the attribute from its decoded parts.
    */
   AttributeTypeAndValue(ObjectIdentifier oid, Asn1Object value) {
      addComponent(oid);
      addComponent(value);
      type = typeOf(oid.getOid());
      // The value must decode as a Primitive, or the cast throws ClassCastException. UTF8String
      // and BMPString use their own charsets. Every other string type is read as ISO-8859-1, one
      // char per byte.
      byte[] bytes = ((Primitive) value).getBytes();
      if (value instanceof Utf8String) {
         this.value = new String(bytes, StandardCharsets.UTF_8);
      }
      else if (value instanceof BmpString) {
         this.value = new String(bytes, StandardCharsets.UTF_16BE);
      }
      else {
         this.value = new String(bytes, StandardCharsets.ISO_8859_1);
      }
   }

   /**
    * Builds the attribute from a keyword (matched without regard to case) or a dotted object
    * identifier, and its text. An e-mail address goes in an IA5String, text of printable
    * characters only in a PrintableString, any other text in a UTF8String.
    */
   AttributeTypeAndValue(String keyword, String value) throws IOException {
      String oid = null;
      // The loop does not stop at a match. At most one keyword matches, since no two differ only
      // in case.
      for (int i = 0; i < KEYWORDS.length; i++) {
         if (KEYWORDS[i][0].equalsIgnoreCase(keyword)) {
            oid = KEYWORDS[i][1];
         }
      }
      if (oid == null) {
         if (keyword.length() == 0 || !Character.isDigit(keyword.charAt(0))) {
            throw new IOException("Unknown attribute type " + keyword);
         }
         oid = keyword;
      }
      type = typeOf(oid);
      this.value = value;
      addComponent(new ObjectIdentifier(oid));
      // An e-mail address is always put in an IA5String, whatever its characters.
      if (oid.equals(EMAIL_ADDRESS_OID)) {
         addComponent(new Ia5String(value));
      }
      else if (isPrintable(value)) {
         addComponent(new PrintableString(value));
      }
      else {
         addComponent(new Utf8String(value));
      }
   }

   private static String typeOf(String oid) {
      for (int i = 0; i < KEYWORDS.length; i++) {
         if (KEYWORDS[i][1].equals(oid)) {
            return KEYWORDS[i][0];
         }
      }
      // An identifier not in KEYWORDS is reported as its dotted text.
      return oid;
   }

   private static boolean isPrintable(String s) {
      for (int i = 0; i < s.length(); i++) {
         // '@', '*' and '&' are not in PRINTABLE, so "a@b" goes in a UTF8String. An empty value
         // counts as printable.
         if (PRINTABLE.indexOf(s.charAt(i)) < 0) {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns the keyword of the type (CN, C, L, ST, O, OU or EmailAddress), or its dotted object
    * identifier for any other type.
    */
   public String getType() {
      return type;
   }

   public String getValue() {
      return value;
   }
}
