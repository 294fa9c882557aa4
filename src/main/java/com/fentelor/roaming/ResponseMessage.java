package com.fentelor.roaming;

import com.fentelor.pta.util.Tools;

/*
 * A special Roaming message for Responses from the Server.
 */
class ResponseMessage extends RoamingMessage {
    ResponseMessage(byte[] message) {
	int offset = 0;
	int entries = 0;

	// Layout: a 4-byte status, a 2-byte entry count, then that many name value pairs back to back.
	status = Tools.getInt(message, offset, STATUS_LENGTH);

	offset += STATUS_LENGTH;

	entries = Tools.getInt(message, offset, COUNT_LENGTH);

	offset += COUNT_LENGTH;
	for (int entry = 0; entry < entries; entry++) {
	    NameValuePair nvPair = new NameValuePair(message, offset);

	    addEntry(nvPair);
	    // Advances by the pair's encoded size; this matches the bytes consumed only when the name
	    // is one byte per char.
	    offset += nvPair.getEncodedLength();
	}
    }

    /*
     * Returns the status code read from the response.
     */
    int getResultCode() {
	return status;
    }

    /*
     * Returns the named value as a string; like getString, it fails when the name is absent.
     */
    String getValue(String name) {
	return getString(name);
    }

    /*
     * Returns the named value, or null when the response has no such name.
     */
    byte[] getBytes(String name) {
	return findValue(name);
    }
}
