/*
 * Signals a duplicate certificate, carrying only a numeric VerisignException code.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DuplicateCertException extends VerisignException {
    public DuplicateCertException(int code) {
        super(code);
    }
}
