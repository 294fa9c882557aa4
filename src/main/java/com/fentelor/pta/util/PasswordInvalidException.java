package com.fentelor.pta.util;

/**
 * Password Exception of Invalid Password Thrown while validating the password.
 * All Error Strings are prepared here
 */
public class PasswordInvalidException extends VerisignException{

    /**
     * Each message is a suffix after a subject supplied by the caller, hence the leading space.
     * "Length of Password::" + 5 + this reads "Length of Password::5 is less than required
     * password length".
     */
    public static final String PASSWORD_LESS_THAN_MIN_LENGTH = " is less than required password length";
    public static final String PASSWORD_MISMATCH = "  are mismatched";
    public static final String PASSWORD_NOT_NUMERIC = " is not a numeric password";
    public static final String PASSWORD_NOT_NUM_ATBEGIN = " should not contain a number at the beginning";
    public static final String PASSWORD_NOT_NUM_ATEND = " should not contain a number at the end";
    public static final String PASSWORD_NOT_NUM_ATBEGINEND = " should not contain a number at the beginning and at end";
    public static final String PASSWORD_NOT_ALPHANUMERIC_CHARACTER = " does not contain valid character";
    public static final String PASSWORD_QLTY_UNKNOWN = " No Such Password Quality Criteria Exists";
    public static final String PASSWORD_ALPHANUMERIC_QLTY_UNKNOWN = " No Such AlphaNumeric Positional Criteria Exists";
    /**
     * No leading space here; the caller supplies "password " with its trailing space.
     */
    public static final String PASSWORD_LESS_THAN_REQ_NUM_NUMERIC_DIGITS = "contains less than the req no of numericals in it";

    /**Exception Constructor
     * @param msg String which displays the error message.
     * @param cause Exception that caused this error.
     */
    public PasswordInvalidException(  String msg, Exception cause) { 
        // Every instance carries the same error code, so only msg tells the cases apart.
        super(ERR_PASSWORD_INVALID, msg, cause);
    }

    /**Constant used to indicate that the password entered does not match
     *  the old password.
     */
    public static final String OLD_PASSWORD_INVALID = "the password entered does not match the original password";
}
