/*
 * A checked exception that carries an integer error code, a message and an optional initiating
 * exception, with a static table that maps codes to default messages. Constructors that take only
 * a code look up their message and fall back to a generic text when the code has no entry;
 * constructors given a message use that instead. The initiating exception is kept in its own
 * field, not as the Throwable cause: log prints it next to this trace, and toHTML follows the
 * chain down to its innermost exception. toHTML renders the code, the message and that stack trace
 * as HTML, with markup characters escaped.
 */
package com.fentelor.pta.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public class VerisignException extends Exception {
	private static final Log log = Log
			.getInstance(VerisignException.class.getName());
	private static final boolean displayErrCode = true;
	/**
	 * Constant switch read by log; while it is true, log prints stack traces.
	 */
	private static final boolean displayStackTrace = true;

	/**
	 * Codes run consecutively from 16640 (0x4100), so ERR_UNKNOWN is shown as 4101 by toHTML.
	 */
	public static final int ERR_BASE = 16640;
	public static final int ERR_UNKNOWN = ERR_BASE + 1;
	public static final int ERR_RESUBMITTED_OPERATION = ERR_BASE + 2;
	public static final int ERR_ROAM_PROFILE_NONEXISTANT = ERR_BASE + 3;
	public static final int ERR_ROAM_PROFILE_UNRECOVERABLE = ERR_BASE + 4;
	public static final int ERR_STORAGE_DECODE_OCTET_STRING = ERR_BASE + 5;
	public static final int ERR_STORAGE_ENCODE_OCTET_STRING = ERR_BASE + 6;
	public static final int ERR_PASSWORD_INVALID = ERR_BASE + 7;
	public static final int ERR_KEY_SPEC_CANNOT_CONVERT = ERR_BASE + 8;
	public static final int ERR_KEY_SPEC_NOT_RSA = ERR_BASE + 9;
	public static final int ERR_KEY_SPEC_BAD = ERR_BASE + 10;
	public static final int ERR_CRYPTO_BAD_BLOCK_TYPE = ERR_BASE + 11;
	public static final int ERR_CRYPTO_SIGNATURE_INCORRECT = ERR_BASE + 12;
	public static final int ERR_ROAM_UPLOAD = ERR_BASE + 13;
	public static final int ERR_ROAM_RECOVER = ERR_BASE + 14;
	public static final int ERR_ROAM_DELETE = ERR_BASE + 15;
	public static final int ERR_ROAM_CHANGE_PASSWORD = ERR_BASE + 16;
	public static final int ERR_ROAM_THREAD = ERR_BASE + 17;
	public static final int ERR_INVALID_PASSWORD = ERR_BASE + 18;
	public static final int ERR_STORAGE_ASN1_DECODE = ERR_BASE + 19;
	public static final int ERR_STORAGE_FILE_NOT_FOUND = ERR_BASE + 20;
	public static final int ERR_STORAGE_ACCESS_FILE = ERR_BASE + 21;
	public static final int ERR_SET_PROP_NO_CERT = ERR_BASE + 22;
	public static final int ERR_SET_PROP_INVALID_CRITERIA = ERR_BASE + 23;
	public static final int ERR_SET_PROP_NO_APP = ERR_BASE + 24;
	public static final int ERR_ROAM_PROFILE_EXISTS = ERR_BASE + 25;
	public static final int ERR_INVALID_CERT = ERR_BASE + 26;
	public static final int ERR_DUPLICATE_CERT = ERR_BASE + 27;
	public static final int ERR_ROAM_CONNECT = ERR_BASE + 28;
	public static final int ERR_ROAM_PROTOCOL = ERR_BASE + 29;
	public static final int ERR_ROAM_MAX_ATTEMPTS_EXCEEDED = ERR_BASE + 30;
	public static final int ERR_ROAM_RESERVE = ERR_BASE + 31;
	public static final int ERR_ROAM_ENCODE = ERR_BASE + 32;
	public static final int ERR_ROAM_CRYPTO = ERR_BASE + 33;
	public static final int ERR_ROAM_COMMON = ERR_BASE + 34;
	public static final int ERR_BAD_FORMAT_SERVER_INFO = ERR_BASE + 35;
	public static final int ERR_SERVER_INFO_MISS_DATA = ERR_BASE + 36;
	public static final int ERR_SERVER_INFO_SIG_MISMATCH = ERR_BASE + 37;
	public static final int ERR_COMPUTE_DIGEST = ERR_BASE + 38;
	public static final int ERR_BAD_RSA_KEY_BUFFER = ERR_BASE + 39;
	public static final int ERR_PROFILE_DATA_CORRUPTED = ERR_BASE + 40;
	public static final int ERR_CHANGE_SAME_PASSWORD = ERR_BASE + 41;
	public static final int ERR_INTERNAL_PREF_MISS = ERR_BASE + 42;
	public static final int ERR_USER_PREF_MISS = ERR_BASE + 43;
	public static final int ERR_SERVLET_SESSION_TIMED_OUT = ERR_BASE + 44;
	public static final int ERR_INVALID_OPERATION = ERR_BASE + 45;
	public static final int ERR_TRHTML_PARSE = ERR_BASE + 46;
	public static final int ERR_TRHTML_INVALID_TAG = ERR_BASE + 47;
	public static final int ERR_TRHTML_INVALID_ATTR = ERR_BASE + 48;
	public static final int ERR_TRHTML_INVALID_COLOR = ERR_BASE + 49;
	public static final int ERR_INVALID_INPUT = ERR_BASE + 50;
	public static final int ERR_ANSWER_INVALID = ERR_BASE + 51;
	public static final int ERR_INVALID_ANSWER = ERR_BASE + 52;
	public static final int ERR_ROAM_RESET_PASSWORD = ERR_BASE +53;
	private static final String DEFAULT_ERR_MSG = "An error has occured.";
	/**
	 * Maps boxed codes to default messages; not every code above has an entry, and the code-only
	 * constructors use DEFAULT_ERR_MSG for the ones without.
	 */
	private static Hashtable errMsgs = new Hashtable();

	// Initialize the errMsgs Hashtable.
	static {
		errMsgs.put(new Integer(ERR_RESUBMITTED_OPERATION),
				"The Personal Trust Service has already performed the specified operation.");
		errMsgs.put(new Integer(ERR_ROAM_PROFILE_NONEXISTANT),
				"The requested user profile does not exist.");
		errMsgs.put(
				new Integer(ERR_ROAM_PROFILE_UNRECOVERABLE),
				"The Personal Trust Service cannot recover your profile at this time, please try again later.");
		errMsgs.put(
				new Integer(ERR_ROAM_PROFILE_EXISTS),
				"A profile with this name already exists, either open the existing profile or create a new one.");
		errMsgs.put(new Integer(ERR_STORAGE_DECODE_OCTET_STRING),
				"Can't decode octet string to Unicode text.");
		errMsgs.put(new Integer(ERR_STORAGE_ENCODE_OCTET_STRING),
				"Can't encode Unicode text as an octet string.");
		errMsgs.put(new Integer(ERR_KEY_SPEC_CANNOT_CONVERT),
				"Cannot convert to this key spec.");
		errMsgs.put(new Integer(ERR_KEY_SPEC_NOT_RSA), "Not an RSA key.");
		errMsgs.put(new Integer(ERR_KEY_SPEC_BAD), "Bad key spec.");
		errMsgs.put(new Integer(ERR_KEY_SPEC_BAD), "Bad key spec.");
		errMsgs.put(new Integer(ERR_CRYPTO_BAD_BLOCK_TYPE), "Bad block type.");
		errMsgs.put(new Integer(ERR_CRYPTO_SIGNATURE_INCORRECT),
				"The signature of the data is incorrect.");
		errMsgs.put(new Integer(ERR_ROAM_UPLOAD),
				"Could not upload roaming data.");
		errMsgs.put(new Integer(ERR_ROAM_RECOVER),
				"Could not recover roaming data.");
		errMsgs.put(new Integer(ERR_ROAM_DELETE),
				"Could not delete roaming data.");
		errMsgs.put(new Integer(ERR_ROAM_CHANGE_PASSWORD),
				"Could not change roaming password.");		
		errMsgs.put(new Integer(ERR_ROAM_THREAD), "Roaming code threads.");
		errMsgs.put(new Integer(ERR_INVALID_PASSWORD),
				"The specified password is incorrect.");
		errMsgs.put(new Integer(ERR_ROAM_RESET_PASSWORD), 
        		"Could not reset roaming password.");  
		errMsgs.put(new Integer(ERR_INVALID_ANSWER),
				"The specified answer is incorrect.");				
		errMsgs.put(new Integer(ERR_STORAGE_ASN1_DECODE),
				"Could not ASN.1 decode the storage database.");
		errMsgs.put(new Integer(ERR_STORAGE_FILE_NOT_FOUND),
				"Storage file not found.");
		errMsgs.put(new Integer(ERR_STORAGE_ACCESS_FILE),
				"Error reading storage from file.");
		errMsgs.put(
				new Integer(ERR_SET_PROP_NO_CERT),
				"No certificate found to set properties.");
		errMsgs.put(new Integer(ERR_SET_PROP_INVALID_CRITERIA),
				"Trying to set cert properties but CertficiateSerialNo or IssuerDN is empty or invalid.");
		errMsgs.put(new Integer(ERR_SET_PROP_NO_APP),
				"No such Application found to set properties.");
		errMsgs.put(new Integer(ERR_INVALID_CERT),
				"The certificate is not valid for this profile.");
		errMsgs.put(new Integer(ERR_DUPLICATE_CERT),
				"The certificate already exists in this profile.");
		errMsgs.put(new Integer(ERR_ROAM_CONNECT),
				"Could not connect to the roaming servers.");
		errMsgs.put(new Integer(ERR_ROAM_PROTOCOL),
				"Error while communicating with the roaming servers.");
		errMsgs.put(new Integer(ERR_BAD_FORMAT_SERVER_INFO),
				"The format of the roaming server info blob is bad.");
		errMsgs.put(new Integer(ERR_SERVER_INFO_SIG_MISMATCH),
				"The server info and server info sig roaming blobs do not match.");
		errMsgs.put(new Integer(ERR_PROFILE_DATA_CORRUPTED),
				"The encypted profile data is corrupted.");
		errMsgs.put(new Integer(ERR_SERVLET_SESSION_TIMED_OUT),
				"The sevlet session has timed out.");
		errMsgs.put(new Integer(ERR_TRHTML_PARSE),
				"Error parsing HTML transaction.");
		errMsgs.put(new Integer(ERR_TRHTML_INVALID_TAG),
				"Invalid transaction HTML. Invalid Tag.");
		errMsgs.put(new Integer(ERR_TRHTML_INVALID_ATTR),
				"Invalid transaction HTML. Invalid Attribute.");
		errMsgs.put(new Integer(ERR_TRHTML_INVALID_COLOR),
				"Invalid transaction HTML. Invalid color.");
	}

	/**
	 * Replaces the message returned by getErrMsg and shown by toHTML; Throwable's getMessage is
	 * not affected.
	 */
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	private Exception initiatingException;
	/**
	 * Every constructor overwrites this default.
	 */
	private int errCode = ERR_UNKNOWN;
	private String errMsg = "";

	/**
	 * Leaves Throwable's message null, so the text lives only in errMsg; e.g. ERR_INVALID_PASSWORD
	 * gets its table text, while ERR_UNKNOWN has no entry and gets the default.
	 */
	public VerisignException(int errCode) {
		this.errCode = errCode;
		errMsg = (String) errMsgs.get(new Integer(errCode));
		if (errMsg == null) {
			errMsg = DEFAULT_ERR_MSG;
		}
	}

	/**
	 * The boolean has no effect, so the result matches the code-only constructor.
	 */
	public VerisignException(int errCode, boolean log) {
		this.errCode = errCode;
		errMsg = (String) errMsgs.get(new Integer(errCode));
		if (errMsg == null) {
			errMsg = DEFAULT_ERR_MSG;
		}
	}

	/**
	 * The only constructor that hands the message to Exception, so getMessage returns it; a null
	 * message is stored as it is.
	 */
	public VerisignException(int errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	/**
	 * The cause goes only into initiatingException, not into Throwable's cause chain, so this
	 * object's printStackTrace leaves it out; log prints it separately.
	 */
	public VerisignException(int errCode, Exception e) {
		this(errCode);
		initiatingException = e;
	}

	/**
	 * The message first comes from the table, then is replaced by the given text.
	 */
	public VerisignException(int errCode, String errMsg, Exception e) {
		this(errCode, e);
		this.errMsg = errMsg;
	}

	/**
	 * Copies code and message, and keeps the original as the initiating exception, so getHTMLStack
	 * can reach past it.
	 */
	public VerisignException(VerisignException e) {
		this(e.getErrCode(), e.getErrMsg());
		initiatingException = e;
	}

	public Exception getInitiatingException() {
		return initiatingException;
	}

	/**
	 * Prints this trace, then the trace of the direct initiating exception; deeper levels show
	 * only as far as that exception's own printStackTrace shows them.
	 */
	public void log() {
		if (displayStackTrace) {
			printStackTrace();
			if (initiatingException != null) {
				initiatingException.printStackTrace();
			}
		}
	}

	 public int getErrCode() {
		 return errCode;
	 }

	 public String getErrMsg() {
		 return errMsg;
	 }

	private String getHTMLStack() {
		// Walk down to the innermost initiating exception
		Exception e = this;
		// Stops at the first exception of another type, or at one with no initiating exception, so
		// the trace shown is the deepest recorded one, which may be this object itself.
		while ((e instanceof VerisignException)
				&& (((VerisignException) e).getInitiatingException() != null)) {
			e = ((VerisignException) e).getInitiatingException();
		}

		StringWriter s = new StringWriter();
		PrintWriter p = new PrintWriter(s);
		e.printStackTrace(p);

		StringBuffer stackTrace = s.getBuffer();
		StringBuffer html = new StringBuffer();
		// The first line of a printed trace is the exception's toString; it becomes the italic
		// heading, and the remaining lines become the indented stack.
		int chr = new String(stackTrace).indexOf("\n");
		if (chr == -1)
			chr = stackTrace.length();
		String message = escape(stackTrace.toString().substring(0, chr));
		String stack = escape(stackTrace.toString().substring(chr + 1,
				stackTrace.length()));
		html.append("<i>" + message + "</i>");
		html.append("<blockquote>" + stack + "</blockquote>");
		// Errors on close are ignored, since the text has already been copied out.
		try {
			s.close();
			p.close();
		} catch (Exception ex) {
		}
		return html.toString();
	}

	public String toHTML() {
		StringBuffer result = new StringBuffer("");
		// The code is shown in lowercase hex, e.g. 16641 as 4101.
		result.append("<p><strong>Error Code:    </strong> ").append(
				Integer.toHexString(errCode)).append("</p>");
		// errMsg is escaped like the stack text.
		result.append("<p><strong>Error Message: </strong> ").append(escape(errMsg))
				.append("</p>");
		result.append(
				"<p><strong>Stack Trace:   </strong> ").append(
				getHTMLStack());
		return result.toString();
	}

	/**
	 * Ampersands are replaced first, so the entities added for angle brackets are not escaped
	 * again: "<" becomes "&lt;", not "&amp;lt;".
	 */
	private static String escape(String in) {
		in = in.replace("&", "&amp;");
		in = in.replace("<", "&lt;");
		in = in.replace(">", "&gt;");
		return in;
	}

}
