/*
 * Signals a rollback request and carries the name of the state to return to, such as "Initial".
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class RollBackRequestedException
  extends VerisignException
{

  String rollBackState;

  public RollBackRequestedException(String rbs) {
    super (OperationErrorCodes.ROLL_BACK_REQUESTED);
    rollBackState = rbs;
  }


  public String getRollBackState()
  {
    return rollBackState;
  }
}
