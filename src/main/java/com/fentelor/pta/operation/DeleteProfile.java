/*
 * Deletes the profile storage held under "Storage" in the shared preferences.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.util.VerisignException;

public class DeleteProfile extends Operation {

    public DeleteProfile() {
    }

    public void doOp() throws VerisignException {
        // delete the stored profile
        AbstractStorage profile =
	    (AbstractStorage) preferences.get("Storage");
	// With no stored profile there is nothing to delete, so it throws 16682.
	if (profile == null)
	    throw new VerisignException(16682);
	profile.delete();
    }

    public String getName() {
        return "DeleteProfile";
    }
}
