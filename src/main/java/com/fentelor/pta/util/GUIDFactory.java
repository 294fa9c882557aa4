package com.fentelor.pta.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Random;

/**
 * This is a utility class that generates GUIDs (Globally Unique Identifier)
 * String.
 * GUID is defined as:
 * 128-bits, 36 characters long which includes hyphens, and  example
 * would be '6F9619FF-8B86-D011-B42D-00C04FC964FF'.
 */
public class GUIDFactory {
  static private final Log LOG = Log.getInstance(GUIDFactory.class.getName());


  /** 36 Characters long */
  private static final int GUID_STR_LEN = 36;
  private static final int GUID_HYPHEN_NUM = 4;

  /** hyphens used */
  private static final char Hyphen = '-';

  /**
   * These offsets are for the 32-character digest. Each insert shifts the later positions by one,
   * so i is added, giving 8-4-4-4-12.
   */
  private static final int[] hyphenLocs = {8, 12, 16, 20};


  /**
   * Do not instantiate, use static methods instead
   */
  private GUIDFactory() {
  }

  /**
   * Generates a GUID (Global Unique Identifier) string.
   *
   * @return Returns a Guid String
   */
  public static String createGUID() {
    PrivilidgedCreateGUID guid = new PrivilidgedCreateGUID();

    // The host lookups and the socket opened below run inside a privileged action.
    String guidStr = (String)AccessController.doPrivileged(guid);

    return guidStr;
  }


  public static class PrivilidgedCreateGUID implements PrivilegedAction {

     @Override
     public Object run() {

        long time = new Date().getTime();
        // Random generator
        long randNum = new Random().nextLong();

        // This adds the time and the random number as longs, so the sum may overflow and wrap
        // around.
        String date = new Long(time + randNum).toString();

        String localHost = "";

        try {

           localHost = java.net.InetAddress.getLocalHost().toString();

        } catch (java.net.UnknownHostException unknownhostexp) {

           localHost = "";

        }

        String socketStr = "";

        try {

           InetAddress.getLocalHost();

           // A connection is attempted to port 80 on the local host, and any failure just leaves
           // this part empty. Only the socket's text is used, so it is closed again.
           Socket socket = new Socket(InetAddress.getLocalHost(), 80);
           socketStr = socket.toString();
           socket.close();

        } catch (java.net.UnknownHostException unknownhostexp) {

           socketStr = "";

        } catch (java.io.IOException ioexp) {

           socketStr = "";

        }

        UID uid = new UID();

        String guid = date+localHost+socketStr+uid.toString();

        StringBuffer result = null;

        try {

           MessageDigest digest = MessageDigest.getInstance("MD5");

           byte[] buf = digest.digest(guid.getBytes());

           HascCoder hashcoder = new HascCoder();

           String hexDigest = new String(hashcoder.encode(buf)).toUpperCase();

           result = new StringBuffer(hexDigest);

           for (int i=0; i<hyphenLocs.length; i++) {
              result.insert(hyphenLocs[i] + i, Hyphen);
           }

        } catch (java.security.NoSuchAlgorithmException nosuchexp) {
        }

        // If MD5 is not available, result stays null, and this line throws NullPointerException.
        return result.toString();
     }
  }



  public static void main (String[] args) {
  }
}
