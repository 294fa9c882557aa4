package com.fenlalix.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a group (sequence) of objects.
 */
public class Constructed extends Asn1Object {

   protected Vector elements;
   protected String label = "";
   
   public Constructed() {
      elements = new Vector();
   }

   /**
    * Allows object type to be determined and instantiated automatically.
    * Will do  a bit more than the associated decodeContent methods.
    *  It will instantiate AsnSet, Sequence, Constructed or TaggedObject based on the
    * what is found in the encoded data.
    */
   public static Asn1Object decode(byte[] ber, int[] offsets) throws Asn1Exception
   {
       // The top two bits give the class and the low five bits the tag number. Every non-universal
       // class, application or private included, goes to TaggedObject.
       byte tagClass = (byte) (ber[offsets[0]] & Asn1Object.MASK_CLASS);
       
       byte tagNumber = (byte) (ber[offsets[0]] & TAG_EXTENDED);
       if ( tagClass == Asn1Object.TAG_CLASS_UNIVERSAL )
       {
           if ( tagNumber == TAG_SEQUENCE )
           {
               return Sequence.decode( ber, offsets );
           }
           else if ( tagNumber == TAG_SET )
           {
               return AsnSet.decode( ber, offsets );
           }
           else
           {
               Constructed result = new Constructed();
               result.decodeContent(ber, offsets);
               return  result;
           }
       }
       else
       {
           return TaggedObject.decode(ber, offsets);
       }

   }

   public Vector getComponents() {
      return elements;
   }

   protected void writeTag(byte[] buffer) {
      // The constructed flag is always set. tagNumber must stay below 31 so it does not spill into
      // the flag or class bits.
      buffer[0] = (byte) (tagNumber | Asn1Object.FLAG_CONSTRUCTED | tagClass);
   }

   public void addComponent(Asn1Object o) {
      elements.addElement(o);
      encoded = null;
   }

   /**
    * Loads all the components into content and returns it.
    */
   protected byte[] encodeContent() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Asn1Object o;
      for (int i=0; i<elements.size(); i++) {
         o = (Asn1Object) elements.elementAt(i);
         // Each child reuses its own cached encoding when present.
         baos.write(o.encode());
      }
      return baos.toByteArray();
   }

   /**
    * Fills the Object Vector from the encoded data.
    * Note: All elements are saved as type Asn1Object.
    * If a specific type is required, use a typecast.
    *
    */
   protected void decodeContent(byte[] ber, int[] offsets)
           throws Asn1Exception {
      // localOffsets walk the children one by one. offsets[1], set by decodeLength, marks the end
      // of the definite-length content.
      int localOffsets[] = new int[2];
      localOffsets[0] = decodeLength(ber, offsets);

      // Zero-length content leaves the element list empty.
      if (localOffsets[0] < 0) return;
      // The loop ends at the definite-length end or at a 00 00 end-of-contents pair.
      do {
         elements.addElement(Asn1Object.decode(ber, localOffsets));
         localOffsets[0] = localOffsets[1];
         // The next child would start at or past the content end, so the definite-length content
         // is complete.
         if (localOffsets[0] >= offsets[1]) return;
      } while (!((ber[localOffsets[0]] == 0) & (ber[localOffsets[0] + 1] == 0)));
      // skip the end-of-contents marker of an indefinite length encoding
      offsets[1] = localOffsets[0] + 2;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.println(label + " {");
      for (int i=0; i<elements.size(); i++) {
         ((Asn1Object) elements.elementAt(i)).info(indentLevel);
      }
      printIndent();
      System.out.println("}");
   }
}
