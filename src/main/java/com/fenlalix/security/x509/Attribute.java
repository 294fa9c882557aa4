/*
 * PKCS#10 Attribute built around a single Extensions value, or decoded from its DER bytes.
 */
package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.AsnSet;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.Sequence;

/**
 * PKCS#10 Attribute: SEQUENCE { type OBJECT IDENTIFIER, values SET OF value }.
 */
public class Attribute extends Sequence {

   public Attribute(String oid, Extensions value) {
      addComponent(new ObjectIdentifier(oid));
      // The lone value still goes inside a SET, as the SET OF structure requires.
      AsnSet values = new AsnSet();
      values.addComponent(value);
      addComponent(values);
   }

   public Attribute(byte[] encoded) throws Asn1Exception {
      decodeFrom(encoded);
   }
}
