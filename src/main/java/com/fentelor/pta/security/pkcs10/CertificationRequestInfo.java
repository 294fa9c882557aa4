/*
 * Builds and parses an ASN.1 sequence of a version, a subject name, subject public key info and an
 * optional set of attributes. The building constructor fixes the version at 0 and appends the
 * attribute set, retagged as context-specific [0], only when a vector is given. The parsing
 * constructor decodes bytes and re-encodes each of the first three elements to rebuild typed
 * objects. It treats a fourth element, if present, as the attribute set and parses each of its
 * components as an Attribute.
 */
package com.fentelor.pta.security.pkcs10;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.AsnSet;
import com.fenlalix.security.provider.AlgorithmTable;
import com.fenlalix.security.x509.Attribute;
import com.fenlalix.security.x509.SubjectPublicKeyInfo;
import com.fenlalix.security.x509.X500Name;

import java.util.Enumeration;
import java.util.Vector;

public class CertificationRequestInfo extends Sequence
{
   // expect version to be v1(0)
   private int version;

   private X500Name subject;

   private SubjectPublicKeyInfo subjectPublicKeyInfo; 
   
   private Vector signedAttributes;  

   public CertificationRequestInfo(X500Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo, Vector signedAttributes)
   {
      // version
      this.version = 0;
      addComponent(new AsnInteger(0));

      // subject 
      this.subject = subject;
      addComponent(this.subject);

      //subjectPublicKeyInformation
      this.subjectPublicKeyInfo = subjectPublicKeyInfo;
      addComponent(this.subjectPublicKeyInfo);

      // signedAttributes
      this.signedAttributes = signedAttributes;
      
      // A null vector adds no fourth component. An empty vector still adds an empty [0] set, which
      // decodes back to an empty vector rather than null.
      if (this.signedAttributes != null)
      {
         AsnSet myAttr = new AsnSet();
         Enumeration enumeration = this.signedAttributes.elements();
         while(enumeration.hasMoreElements())
         {
            // Every element must be an Attribute, or the cast throws ClassCastException.
            myAttr.addComponent((Attribute)enumeration.nextElement());
         }
         // context-specific tag [0]
         myAttr.setTagClass(Asn1Object.TAG_CLASS_CONTEXT);
         myAttr.setTagNumber(0);
         addComponent(myAttr);
      }
   }


   public CertificationRequestInfo(byte[] encoded) throws Asn1Exception
   {
      decodeFrom(encoded);

      int index = 0;
      this.version = ((AsnInteger)elements.elementAt(index++)).getInt();

      this.subject = new X500Name((((Asn1Object)this.elements.elementAt(index++)).encode()));

      this.subjectPublicKeyInfo = new SubjectPublicKeyInfo(((Asn1Object)this.elements.elementAt(index++)).encode());

      // After three reads index is 3, so a sequence of exactly three elements returns here and
      // leaves signedAttributes null. The post-increment then makes index 4, which is why the set
      // is fetched at index - 1.
      if (this.elements.size() == index++)
         return;

      this.signedAttributes = new Vector();
         
      Vector components = ((Constructed)this.elements.elementAt(index-1)).getComponents();
      for (int i = 0; i < components.size(); i++)
      {
         this.signedAttributes.addElement(new Attribute(((Asn1Object)components.elementAt(i)).encode()));
      }
   }

   public X500Name getSubject()
   {
      return subject;
   }

   public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
   {
      return subjectPublicKeyInfo;
   }

   public String getKeyAlgName()
   {
      // Looks up a name for the OID of the public key's algorithm identifier through
      // AlgorithmTable.
      return AlgorithmTable.getAlgName(getSubjectPublicKeyInfo().getAlgorithmId().getOid());  
   }

   public Vector getSignedAttributes()
   {
      return signedAttributes;
   }
}
