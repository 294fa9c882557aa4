package com.fenlalix.security.provider;

/**
 * Table of algorithm names and their object identifiers.
 */
public class AlgorithmTable {

   /**
    * Several names share one identifier. getAlgName returns the first listed, so "1.3.14.3.2.26"
    * maps back to "SHA", not "SHA1" or "SHA-1".
    */
   private static final String[][] ALGORITHMS = {
      { "RSA",           "1.2.840.113549.1.1.1" },
      { "MD2",           "1.2.840.113549.2.2" },
      { "MD5",           "1.2.840.113549.2.5" },
      { "SHA",           "1.3.14.3.2.26" },
      { "SHA1",          "1.3.14.3.2.26" },
      { "SHA-1",         "1.3.14.3.2.26" },
      { "MD5withRSA",    "1.2.840.113549.1.1.4" },
      { "SHA1withRSA",   "1.2.840.113549.1.1.5" },
      { "id-data",       "1.2.840.113549.1.7.1" },
      { "id-signedData", "1.2.840.113549.1.7.2" }
   };

   /**
    * Returns the object identifier of the named algorithm, the name matched without regard to
    * case, or null for an unknown name.
    */
   public static String getAlgOid(String name) {
      for (int i = 0; i < ALGORITHMS.length; i++) {
         // equalsIgnoreCase(null) is false, so a null name matches nothing and returns null.
         if (ALGORITHMS[i][0].equalsIgnoreCase(name)) {
            return ALGORITHMS[i][1];
         }
      }
      return null;
   }

   /**
    * Returns the first name listed for the object identifier, or null for an unknown one.
    */
   public static String getAlgName(String oid) {
      for (int i = 0; i < ALGORITHMS.length; i++) {
         // Identifiers compare as exact text with no normalising, so a leading zero in an arc does
         // not match.
         if (ALGORITHMS[i][1].equals(oid)) {
            return ALGORITHMS[i][0];
         }
      }
      return null;
   }
}
