package com.fentelor.pta.util;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Provides static utility methods for Locale-related activities.
 *
 */
public class LocaleUtil {

  /**
   * Construct a locale from the specified string.
   *
   * @param stringValue String representing locale.  A String that is
   * of the form xx_XX will be handled as being made up of 
   * <language>_<country code>.  A String that has no 
   * underscore is handled as only being a <language>.  A null or
   * zero-length String is handled as the default locale.
   *
   * @return The locale constructed from the String.
   */
  public static Locale getLocale (String stringValue) {
    Locale result;
    // A string that is only whitespace counts as empty. Otherwise the string is used untrimmed.
    if ((stringValue == null) || (stringValue.trim().length() == 0)) {
      result = Locale.getDefault();
    } else {
      int underscore = stringValue.indexOf('_');
      if (underscore == -1) {
	// no underscore, so only need to worry about language code
	result = new Locale(stringValue, "");
      } else {
	// For example, "en_US" gives language "en" and country "US". Any text after a second
	// underscore stays in the country part.
	result = new Locale(stringValue.substring(0, underscore),
			    stringValue.substring(underscore + 1));
      }
    }
    return result;
  }

  /**
   * Returns the first locale in the specified enumeration that is
   * supported, or the default locale of the JVM if none of the
   * preferred locales is supported.  The specified enumeration is
   * typically a call to request.getLocales() in an HTTP servlet.
   *
   * @param preferredLocales Java enumeration object representing the
   * list of locales prefered for the current request.  This is
   * typically from request.getLocales() in an HTTP servlet.
   *
   * @param supportedLocales Java List object with the supported locales
   *
   * @return The most preferred locale that the caller supports.  If
   * no choice is possible, return the default JVM local.
   */
  public static Locale preferredLocale(Enumeration preferredLocales,
				       List supportedLocales) {
    Locale preferredLocale = null;

    // find the most preferred locale that is supported
    while (preferredLocale == null) {
      // If the enumeration is empty, this loop exits immediately, and the default locale is used.
      if (preferredLocales.hasMoreElements() == false) {
	break;
      }
      Locale testLocale = (Locale) preferredLocales.nextElement();
      // Matching uses Locale.equals, so "en" does not match a supported "en_US".
      if (supportedLocales.contains(testLocale)) {
	preferredLocale = testLocale;
      }
    }

    if (preferredLocale == null) {
      // use default for this JVM
      preferredLocale = Locale.getDefault();
    }

    return preferredLocale;

  }

}
