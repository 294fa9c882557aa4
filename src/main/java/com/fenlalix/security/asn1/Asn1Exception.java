package com.fenlalix.security.asn1;

/**
 * Checked exception thrown when BER input carries a tag number or class this package has no
 * decoder for.
 */
public class Asn1Exception extends Exception
{
   public Asn1Exception()
   {
   }

   /**
    * Constructs an Asn1 Exception with exception message
    */
   public Asn1Exception(String msg)
   {
      super(msg);
   }

}
