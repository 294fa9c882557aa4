package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.Sequence;

import java.util.Vector;

/**
 * X.509 Extensions: SEQUENCE OF Extension.
 */
public class Extensions extends Sequence {

   /**
    * @param extensions Vector of Extension, in the order they are encoded.
    */
   public Extensions(Vector extensions) throws Asn1Exception {
      for (int i = 0; i < extensions.size(); i++) {
         // Each element must be an Asn1Object, or the cast throws. An empty vector gives an empty
         // SEQUENCE.
         addComponent((Asn1Object) extensions.elementAt(i));
      }
   }
}
