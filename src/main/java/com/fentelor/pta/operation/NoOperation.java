/*
 * An operation whose doOp and cleanUp do nothing; getName returns the NoOperation name, which
 * Operation.create can load by reflection.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

public class NoOperation extends Operation {

    private static final Log log = 
        Log.getInstance(NoOperation.class.getName());

    public void doOp() throws VerisignException {
    }

    public void cleanUp() {
    }

    public String getName() {
        return NO_OPERATION;
    }
}
