/*
 * Sends Roaming requests to the server over HTTP and turns the reply into a ResponseMessage.
 * sendRequest serializes the request, postBytes writes it as an octet-stream POST and reads back
 * exactly the declared content length through readBody, and the reply's "version" entry is then
 * stored in the static RoamingClient.ROAMING_VERSION. Transport failures and malformed replies are
 * mapped to RoamingErrorCodes values. The operation constants are the exact strings placed on the
 * wire as operation names.
 */
package com.fentelor.roaming;

import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;

class ServerCommunication {
    static final Log log = Log.getInstance(ServerCommunication.class.getName());

    /**
     * Compared against RoamingSession.getVersion() by request builders to decide whether verifier2
     * is also sent.
     */
    static final String VERSION_6 = "+6.0";

    // These constants cannot accommodate localization.
    // They correspond directly with the Roaming Server protocol's
    // operation names.
    static final String OP_RESERVE = "reserve";

    static final String OP_RESERVE_ROLLBACK = "reserve rollback";

    static final String OP_ENROLL = "enroll";

    static final String OP_ENROLL_VERIFY = "enroll verify";

    static final String OP_ENROLL_ROLLBACK = "enroll rollback";

    static final String OP_ENROLL_ROLLBACK_VERIFIED = "enroll rollback veriifed";

    static final String OP_RECOVER = "recover";

    static final String OP_RECOVER_VERIFY = "recover verify";

    static final String OP_RECOVER_ROLLBACK = "recover rollback";

    static final String OP_CHANGE_PWD = "change pwd";

    static final String OP_CHANGE_PWD_VERIFY = "change pwd verify";

    static final String OP_CHANGE_PWD_ROLLBACK = "change pwd rollback";

    static final String OP_CHANGE_PWD_ROLLBACK_VERIFIED = "change pwd rollback verified";

    static final String OP_RESET_PWD = "reset pwd";

    static final String OP_RESET_PWD_VERIFY = "reset pwd verify";

    static final String OP_RESET_PWD_ROLLBACK = "reset pwd rollback";

    static final String OP_RESET_PWD_ROLLBACK_VERIFIED = "reset pwd rollback verified";

    static final String OP_GET_QUESTION = "get question";

    static final String OP_DELETE = "delete";

    static final String OP_DELETE_VERIFY = "delete verify";

    static final String OP_DELETE_ROLLBACK = "delete rollback";

    static final String OP_DELETE_ROLLBACK_VERIFIED = "delete rollback verified";

    static final String OP_UPDATE = "update";

    static final String OP_UPDATE_VERIFY = "update verify";

    static final String OP_UPDATE_ROLLBACK = "update rollback";

    static final String OP_UPDATE_ROLLBACK_VERIFIED = "update rollback verified";

    static final String OP_CLEAR_PENDING = "clear pending";

    static final String OP_EPD_RESERVE = "epd reserve";

    static final String OP_EPD_RESERVE_ROLLBACK = "epd reserve rollback";

    static final String OP_EPD_ENROLL = "epd enroll";

    static final String OP_EPD_ENROLL_ROLLBACK = "epd enroll rollback";

    static final String OP_EPD_RECOVER = "epd recover";

    static final String OP_EPD_DELETE = "epd delete";

    static final String OP_EPD_DELETE_VERIFY = "epd delete verify";

    static final String OP_EPD_DELETE_ROLLBACK = "epd delete rollback";

    static final String OP_EPD_DELETE_ROLLBACK_VERIFIED = "epd delete rollback verified";

    static final String OP_EPD_UPDATE = "epd update";

    static final String OP_EPD_UPDATE_UPLOAD = "epd update upload";

    static final String OP_EPD_UPDATE_ROLLBACK = "epd update rollback";

    static final String OP_EPD_UPDATE_ROLLBACK_VERIFIED = "epd update rollback verified";

    static final String OP_EPD_CHANGE_PWD = "epd change pwd";

    static final String OP_EPD_CHANGE_PWD_UPLOAD = "epd change pwd upload";

    static final String OP_EPD_RESET_PWD = "epd reset pwd";

    static final String OP_EPD_RESET_PWD_UPLOAD = "epd reset pwd upload";

    // Sets the appropriate content types for server communciatons.
    static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    static final String ACCEPT_TYPES = "text/*," + CONTENT_TYPE_OCTET_STREAM;

    private HascCoder hascCoder = new HascCoder();

    private Base64Coder base64Coder = new Base64Coder();

    static ResponseMessage sendRequest(RoamingRequest request, URL url) throws VerisignException {
	ResponseMessage reply = null;

	try {
	    // IOException here covers connection failures and also a missing content length or
	    // truncated body from readBody; all of them are reported as ERR_CONNECT.
	    byte[] replyBytes = postBytes(url, request.serialize());
	    reply = new ResponseMessage(replyBytes);

	} catch (IOException e) {
	    RoamingErrorCodes.reportError(RoamingErrorCodes.ERR_CONNECT);
	} catch (ArrayIndexOutOfBoundsException e) {
	    // ArrayIndexOutOfBoundsException is thrown when "reply" does not have enough bytes to construct the response
	    RoamingErrorCodes.reportError(RoamingErrorCodes.ERR_CONVERT_RESPONSE_TO_NV);
	}

	// The reply's version string overwrites a static field, so the most recent reply decides the
	// value seen by later code.
	RoamingClient.ROAMING_VERSION = reply.getString("version");
	log.info("*** In Communication.java: RoamingClient.ROAMING_VERSION " + RoamingClient.ROAMING_VERSION);

	return reply;
    }

    private static byte[] postBytes(URL url, byte[] data) throws IOException {
	HttpURLConnection con = (HttpURLConnection) url.openConnection();
	con.setRequestMethod("POST");
	// Sets the appropriate content types for server communciatons.
	con.setRequestProperty("Accept", ACCEPT_TYPES);
	con.setRequestProperty("Content-type", CONTENT_TYPE_OCTET_STREAM);
	con.setRequestProperty("Content-length", new Integer(data.length).toString());
	con.setDoOutput(true);
	DataOutputStream os = null;

	// The output stream is opened through AccessController.doPrivileged so it uses this code's
	// permissions even when less privileged callers are on the stack.
	try {
	    // Opens the output stream inside a privileged block
	    os = (DataOutputStream) AccessController.doPrivileged(new ConnectionOutputAction(con));

	} catch (PrivilegedActionException pae) {
	    // On failure the trace is printed and os stays null, so the request body is skipped and
	    // the code still goes on to read a response.
	    pae.printStackTrace();
	}

	if (os != null) {
	    os.write(data);
	}

	// getInputStream completes the request and waits for the reply; the body length comes from the
	// Content-Length header.
	DataInputStream inputstream = new DataInputStream(new BufferedInputStream(con.getInputStream()));
	byte[] rtnBytes = readBody(inputstream, con.getContentLength());

	// The output stream is closed only after the reply has been read.
	if (os != null) {
	    os.close();
	}

	inputstream.close();
	return rtnBytes;
    }

    private static byte[] readBody(DataInputStream in, int length) throws IOException {
	// getContentLength() returns -1 when the header is absent, so a reply without a usable length
	// is rejected as an IOException.
	if (length < 0) {
	    throw new IOException("Missing or invalid content length: " + length);
	}
	// Initial capacity is capped at 8192 so a large declared length does not allocate everything
	// up front.
	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
	byte[] buffer = new byte[8192];
	int remaining = length;
	while (remaining > 0) {
	    // Each read asks for at most the bytes still owed; with length 20000 the loop reads up to
	    // 8192, 8192, then 3616, and loops more often if the stream returns short reads.
	    int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
	    // End of stream before all declared bytes arrived means a truncated body.
	    if (n < 0) {
		throw new EOFException();
	    }
	    out.write(buffer, 0, n);
	    remaining -= n;
	}
	// A zero length skips the loop and yields an empty array.
	return out.toByteArray();
    }
}
