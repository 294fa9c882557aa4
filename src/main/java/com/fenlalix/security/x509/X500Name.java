package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.AsnSet;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.Sequence;

import java.io.IOException;
import java.security.Principal;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * X.500 Name: SEQUENCE OF RelativeDistinguishedName (SET OF AttributeTypeAndValue).
 */
public class X500Name extends Sequence implements Principal {

   /**
    * Separates the parts written by getName; a ';' in the text makes the callers parse it with
    * ';', so values may hold commas.
    */
   private static final String NAME_SEPARATOR = "; ";

   /** All AttributeTypeAndValue of the name, in DER order. */
   private Vector attributes = new Vector();

   /**
    * Parses a name written as parts "type=value" separated by ','.
    */
   public X500Name(String dn) throws IOException {
      this(dn, ",");
   }

   /**
    * Parses a name written as parts "type=value" separated by delim, in DER order, each part
    * becoming one RelativeDistinguishedName. Parts and their type and value are trimmed.
    */
   public X500Name(String dn, String delim) throws IOException {
      // Each character of delim separates on its own. Empty tokens are skipped, so a doubled or
      // trailing delimiter adds no part, and an empty dn gives a name with no parts.
      StringTokenizer st = new StringTokenizer(dn, delim);
      while (st.hasMoreTokens()) {
         String part = st.nextToken().trim();
         // Only the first '=' splits the part, so "CN=a=b" gives value "a=b".
         int eq = part.indexOf('=');
         if (eq < 0) {
            throw new IOException("No '=' in name part " + part);
         }
         AttributeTypeAndValue attribute = new AttributeTypeAndValue(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
         AsnSet rdn = new AsnSet();
         rdn.addComponent(attribute);
         addComponent(rdn);
         attributes.addElement(attribute);
      }
   }

   /**
    * Decodes a name; encode() gives back these bytes unchanged.
    */
   public X500Name(byte[] encoded) throws Asn1Exception {
      decodeFrom(encoded);
      // Keeping the input bytes lets Certificate hand on an issuer that still matches byte for
      // byte.
      this.encoded = encoded;
      for (int i = 0; i < elements.size(); i++) {
         Vector rdn = ((Constructed) elements.elementAt(i)).getComponents();
         // Multi-valued RDNs are flattened into one list. equals cannot tell them from the same
         // attributes in separate RDNs.
         for (int j = 0; j < rdn.size(); j++) {
            Vector atv = ((Constructed) rdn.elementAt(j)).getComponents();
            attributes.addElement(new AttributeTypeAndValue((ObjectIdentifier) atv.elementAt(0),
                                        (Asn1Object) atv.elementAt(1)));
         }
      }
   }

   /**
    * Returns all AttributeTypeAndValue of the name, in DER order.
    */
   public Vector getAttributeTypeAndValue() {
      // This is the internal vector itself, so changing it changes the name.
      return attributes;
   }

   /**
    * Returns the parts "type=value" in DER order, separated by "; ".
    */
   public String getName() {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < attributes.size(); i++) {
         AttributeTypeAndValue attribute = (AttributeTypeAndValue) attributes.elementAt(i);
         if (i > 0) {
            sb.append(NAME_SEPARATOR);
         }
         sb.append(attribute.getType() + "=" + attribute.getValue());
      }
      return sb.toString();
   }

   /**
    * Names are equal when their types and values are, in the same order, whatever ASN.1 string
    * types hold the values.
    */
   public boolean equals(Object obj) {
      if (!(obj instanceof X500Name)) {
         return false;
      }
      Vector other = ((X500Name) obj).attributes;
      if (other.size() != attributes.size()) {
         return false;
      }
      for (int i = 0; i < attributes.size(); i++) {
         AttributeTypeAndValue a = (AttributeTypeAndValue) attributes.elementAt(i);
         AttributeTypeAndValue b = (AttributeTypeAndValue) other.elementAt(i);
         // Types compare as keyword or dotted text, and values compare case-sensitively.
         if (!a.getType().equals(b.getType()) || !a.getValue().equals(b.getValue())) {
            return false;
         }
      }
      return true;
   }

   public int hashCode() {
      // Equal names have the same types and values in order, so they give the same getName text
      // and hash.
      return getName().hashCode();
   }
}
