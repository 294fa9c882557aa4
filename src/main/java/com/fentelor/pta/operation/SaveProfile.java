package com.fentelor.pta.operation;

import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

/**
 * This class implements the operation to save the profile to
 * persistent storage.
 **/

public class SaveProfile extends Operation
{
  private static final Log log = Log.getInstance(SaveProfile.class.getName());
  private SLARecorder slaRecorder = SLARecorder.getInstance(SaveProfile.class.getName());

  /**
   * Executes the SaveProfile operation to save the user profile.
   *
   * @exception VerisignException if the storage cannot be found
   or there is a problem saving the profile.
   */

  public void doOp()
    throws VerisignException
  {
    slaRecorder.start();
    AbstractStorage storage = (AbstractStorage) preferences.get("Storage");

    // Without a storage there is nothing to save, so the call fails before any timing is recorded.
    if (storage == null) {
      throw new VerisignException(16682);
    }

    // Save any changes to the profile.
    storage.save();

    // The total time is recorded first; adjustDelta then runs before the SLA figure is recorded.
    slaRecorder.stop();
    slaRecorder.recordSLA("ATS::PTS::TOTAL_SAVEPROFILE");
    slaRecorder.adjustDelta();
    slaRecorder.recordSLA("ATS::PTS::SLA_SAVEPROFILE");
  }

  /**
   * Gets the operation name.
   *
   * @return The name of this operation
   */

  public String getName()
  {
    return "SaveProfile";
  }
}
