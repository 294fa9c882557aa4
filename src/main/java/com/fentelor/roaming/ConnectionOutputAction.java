package com.fentelor.roaming;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivilegedExceptionAction;

/*
 * Privileged action that opens the output stream of an HTTP connection, used for POST operations.
 */
public class ConnectionOutputAction implements PrivilegedExceptionAction {
    private HttpURLConnection connection;

    public ConnectionOutputAction(HttpURLConnection connection) {
	this.connection = connection;
    }

    /*
     * Wraps the connection's output stream in a DataOutputStream.
     */
    public Object run() throws IOException {
	// Runs inside AccessController.doPrivileged, and an IOException from getOutputStream comes
	// back wrapped in PrivilegedActionException.
	return new DataOutputStream(connection.getOutputStream());
    }
}
