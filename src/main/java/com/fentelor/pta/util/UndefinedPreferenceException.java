/*
 * Exception raised with code 0x7000 and a message naming the preference that has no defined value.
 */
package com.fentelor.pta.util;

public class UndefinedPreferenceException extends VerisignException {

	private static int errCode = 0x7000;


	/**
	 *Constructor for the UndefinedPreferenceException object
	 */
	public UndefinedPreferenceException(String prefName) {
		super(errCode, "undefined preference for " + prefName);
	}
}
