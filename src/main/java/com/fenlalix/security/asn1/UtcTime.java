package com.fenlalix.security.asn1;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents a 'UTC TIME' object.
 */
public class UtcTime extends Primitive {

   /**
    * Construct a UtcTime 'empty'.
    */
   public UtcTime() {
      super.tagNumber = TAG_UTC_TIME;
   }

   /**
    * Construct a UtcTime object.
    * This is made up of:
    *    YY (last 2 digits of the year)
    *    MM
    *    DD
    *    HH (24 hour)
    *    MM
    *    Z  (+10hr timezone)
    */
   public UtcTime(int testTimeOffset) {
      super.tagNumber = TAG_UTC_TIME;
      java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("AEST"));
      // testTimeOffset shifts the current time by whole hours, and a negative value moves it back.
      cal.add(java.util.Calendar.HOUR_OF_DAY, testTimeOffset);
      StringBuffer sb = new StringBuffer();
      // Keeps the last two digits of a four-digit year: 2031 gives "31".
      sb.append( String.valueOf(cal.get(java.util.Calendar.YEAR)).substring(2,4));
      appendTwoDigits(sb, cal.get(java.util.Calendar.MONTH) + 1);
      appendTwoDigits(sb, cal.get(java.util.Calendar.DATE));
      appendTwoDigits(sb, cal.get(java.util.Calendar.HOUR_OF_DAY));
      appendTwoDigits(sb, cal.get(java.util.Calendar.MINUTE));
      // No seconds are written, giving the 11-character form that getDate parses in case 11.
      sb.append("Z");
      super.content = sb.toString().getBytes();
   }

   public UtcTime(String timeStr) {
      super.tagNumber = TAG_UTC_TIME;
      super.content = timeStr.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] pos)
           throws Asn1Exception {
      Asn1Object result = new UtcTime();
      result.decodeContent(ber, pos);
      return  result;
   }

   public String getTime() {
      return new String(super.content);
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("UTC TIME ");
      System.out.println(new String(super.content));
   }

   /**
    * Retrieve the UTC time held in the UTC TIME object as a Date object.
    * See: <code>java.util.Date</code>
    *
    * @return The date contained in the UTC TIME object or null if not formatted correctly.
    */
   public Date getDate() {
      String dateStr = new String(super.content);
      Date date = null;

      // Only strings ending in Z are parsed; any other string gives null.
      if (dateStr.endsWith("Z")) {
         Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
         // Clearing zeros every field left unset, such as milliseconds, and seconds in the
         // 11-character form.
         calendar.clear();
         switch (dateStr.length()) {
         case 11: // no seconds
             // A first digit below '5' means 20xx, otherwise 19xx: "49" gives 2049 and "50" gives
             // 1950. The month has 1 subtracted because Calendar months start at 0.
             calendar.set( (dateStr.charAt(0) < '5' ? 2000 : 1900) + Integer.parseInt(dateStr.substring(0,2)),
                 Integer.parseInt(dateStr.substring(2,4)) - 1,
                 Integer.parseInt(dateStr.substring(4,6)),
                 Integer.parseInt(dateStr.substring(6,8)),
                 Integer.parseInt(dateStr.substring(8,10)));
             break;
         case 13: // with seconds
             calendar.set( (dateStr.charAt(0) < '5' ? 2000 : 1900) + Integer.parseInt(dateStr.substring(0,2)),
                 Integer.parseInt(dateStr.substring(2,4)) - 1,
                 Integer.parseInt(dateStr.substring(4,6)),
                 Integer.parseInt(dateStr.substring(6,8)),
                 Integer.parseInt(dateStr.substring(8,10)),
                 Integer.parseInt(dateStr.substring(10,12)));
             break;
         default: // not a UTC time
             return null;
         }
         date = calendar.getTime();
      }
      return date;
   }
   
   /**
    * Appends an int supplied as two decimal digits to the StringBuffer.
    * If the supplied value is less than two digits, a leading zero is inserted.
    *
    * @param sb The StringBuffer to append formatted digits to.
    * @param value The value to append.
    */
   private void appendTwoDigits( StringBuffer sb, int value)
   {
      // Pads single digits: 7 becomes "07". Values are assumed to be from 0 to 99.
      if(value < 10)
      {
         sb.append( "0" + value);
      }
      else
      {
         sb.append(value);
      }
   }

}
