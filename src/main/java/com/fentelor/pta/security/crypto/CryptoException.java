/*
 * Carries an int error code and a cause exception, passing both unchanged to VerisignException.
 */
package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.VerisignException;

public class CryptoException extends VerisignException
{
   public CryptoException(int error, Exception exception)
   {
      super(error, exception);
   }
}
