/*
 * Builds or decodes an AlgorithmIdentifier, keeping its dotted object identifier for getOid.
 */
package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.AsnNull;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.Sequence;

/**
 * X.509 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters NULL }.
 */
public class AlgorithmIdentifier extends Sequence {

   private String oid;

   public AlgorithmIdentifier(String oid) {
      this.oid = oid;
      addComponent(new ObjectIdentifier(oid));
      // This constructor always writes the parameters as NULL, whatever the algorithm.
      addComponent(new AsnNull());
   }

   public AlgorithmIdentifier(byte[] encoded) throws Asn1Exception {
      decodeFrom(encoded);
      // Takes the first decoded component to be the OBJECT IDENTIFIER; any other type fails the
      // cast.
      oid = ((ObjectIdentifier) elements.elementAt(0)).getOid();
   }

   public String getOid() {
      return oid;
   }
}
