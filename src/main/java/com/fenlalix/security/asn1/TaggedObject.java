package com.fenlalix.security.asn1;

/**
 * Represents a 'tagged object'.
 */
public class TaggedObject extends Constructed {

   public TaggedObject() {
   }

   /**
    * tagNum must fit in the low five bits, because writeTag ORs it with the class and the
    * constructed flag.
    */
   public TaggedObject(byte tagClass, int tagNum) {
      super.tagNumber = tagNum;
      super.tagClass = tagClass;
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      TaggedObject result = new TaggedObject();
      result.decodeContent(ber, offsets);
      result.tagNumber = ber[offsets[0]] & TAG_EXTENDED;
      result.tagClass = (byte) (ber[offsets[0]] & MASK_CLASS);
      return  result;
   }

   /**
    * Returns the first component in sequence.
    * NOTE: that although itself a component (inherited from <code>Constructed</code>) it
    * returns what is wrapped by this tag.
    * Usually the first is the only one, although it is possible for a TaggedObject to
    * contain more than one object. Care should be taken if this is the case.
    */
   public Asn1Object getComponent() {
      // Vector.elementAt throws when nothing was decoded or added.
      return (Asn1Object) getComponents().elementAt(0);
   }

   protected void decodeContent(byte[] ber, int[] offsets) 
   throws Asn1Exception {
      super.decodeContent(ber,offsets);
      // Class and number are read from the identifier byte after the children, replacing the
      // constructor defaults.
      tagClass = (byte) (ber[offsets[0]] & Asn1Object.MASK_CLASS);
      tagNumber = ber[offsets[0]] & TAG_EXTENDED;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      // Only the application, context-specific and universal classes print a header.
      if (tagClass == TAG_CLASS_APPLICATION) {
         System.out.println("[APPLICATION " + tagNumber + "] {");
      }
      else if (tagClass == TAG_CLASS_CONTEXT) {
         System.out.println("[CONTEXT-SPECIFIC " + tagNumber + "] {");
      }
      else if (tagClass == TAG_CLASS_UNIVERSAL)
      {
          System.out.println("[" + tagNumber + "] {");
      }

      for (int i=0; i<elements.size(); i++) {
         ((Asn1Object) elements.elementAt(i)).info(indentLevel);
      }
      printIndent();
      System.out.println("}");
   }

}
