package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.AsnBoolean;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.OctetString;
import com.fenlalix.security.asn1.Sequence;

/**
 * X.509 Extension: SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 */
public class Extension extends Sequence {

   public Extension(String oid, boolean critical, byte[] value) {
      addComponent(new ObjectIdentifier(oid));
      // DER leaves out a value equal to the DEFAULT
      if (critical) {
         addComponent(new AsnBoolean(true));
      }
      // The value bytes are wrapped as they are, so the caller passes the already encoded
      // extension value.
      addComponent(new OctetString(value));
   }
}
