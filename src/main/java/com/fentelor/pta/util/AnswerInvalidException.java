/*
 * Defines the exception raised for answer checks, and three message texts callers can pass to it.
 */
package com.fentelor.pta.util;

/** Encapsulates the PTA AnswerInvalid Exception.
 */
public class AnswerInvalidException extends VerisignException {
  public static final String ANSWER_MISMATCH
    = "  are mismatched";
  public static final String OLD_ANSWER_INVALID
    = "the answer entered does not match the original answer";
  public static final String INVALID_USER
        = "User does not have valid profile.";

  
  public AnswerInvalidException(String pMessage, Exception pRootCause) {
    // Every instance carries error code 16693 whatever its message, so cases differ only by
    // message text.
    super(16693, pMessage, pRootCause);
  }
}
