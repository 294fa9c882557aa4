package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/*
* Thrown when the question and answer UI must be shown and user input is awaited.
*/
public class InputQAUIException extends VerisignException{
  
    /**
     * Error code passed to the base exception for the "wait for question and answer input" case.
     */
    private static int errCode = OperationErrorCodes.INPUT_QA_UI;

  public InputQAUIException(){
    super(errCode, "Input question and answer UI. Wait for user input.");
  }
  
}
