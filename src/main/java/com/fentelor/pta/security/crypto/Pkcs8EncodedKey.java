/*
 * Holds encoded key bytes through AbstractEncodedKeySpec, delegates getEncoded to it and always
 * reports the format string "PKCS#8".
 */
package com.fentelor.pta.security.crypto;

public class Pkcs8EncodedKey extends AbstractEncodedKeySpec
{

   public Pkcs8EncodedKey(byte[] encodedKey)
   {      
      super(encodedKey);  
   }
  
   public byte[] getEncoded() throws CloneNotSupportedException
   {
      return super.getEncoded();
   }
   
   public final String getFormat()
   {
      return "PKCS#8";
   }   
}
