/*
 * Worker that keyInit starts once per roaming server and then joins. Each thread sends the
 * session's request for its index, checks the status, decrypts wrapped replies, and writes the
 * server's new nonce, server id, unblinded key part and, when a public key was given, answer part
 * into that index of the session's scratch arrays. A VerisignException is stored in the session's
 * error slot instead of being thrown, so keyInit decides the outcome after all threads finish.
 */
package com.fentelor.roaming;

import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.math.BigInteger;

class RoamingSessionThread extends Thread
{
    /**
     * Passed to accumulate_extern_com_mthread so the timing is recorded for the thread that
     * started the workers.
     */
    private String parentThreadName;
    private final RoamingSession session;

    public RoamingSessionThread(RoamingSession roamingsession, String serverIndex, String parentThreadName)
    {
        // The thread name is the server index as a string; run parses it back to pick its request
        // and slots.
        super(serverIndex);
        session = roamingsession;
        this.parentThreadName = parentThreadName;
    }

    public void run()
    {
        // the thread name carries the index of the roaming server to contact
        int i = Integer.parseInt(getName());
       	com.fentelor.roaming.RoamingSession.getLog().debug("concsession Thread run index = "+i);
        try
        {
	    com.fentelor.roaming.RoamingSession.getRecorder(session).start_extern_com_mthread();
            ResponseMessage responsemessage = ServerCommunication.sendRequest(RoamingSession.getRequests(session)[i], RoamingSession.getServerConfig(session).getRoamingServerURL(i));
            com.fentelor.roaming.RoamingSession.getLog().debug("***** In Session.java: run() response "+responsemessage);
	    com.fentelor.roaming.RoamingSession.getRecorder(session).stop_extern_com_mthread();
            com.fentelor.roaming.RoamingSession.getRecorder(session).accumulate_extern_com_mthread(parentThreadName);
            int j = responsemessage.getResultCode();
	    // A non-zero status first sends clear-pending requests to every server holding a nonce,
	    // then passes the code to RoamingErrorCodes.reportError; a VerisignException from either
	    // ends up in this server's error slot.
	    if (j != 0 )
            {
               session.reportErrorToServers(com.fentelor.roaming.RoamingSession.getOperationName(session), new VerisignException(j));
               com.fentelor.roaming.RoamingSession.getLog().info("This is the server status --> "+j);
               RoamingErrorCodes.reportError(j);
		   
            }
            byte mitmData[] = responsemessage.getBytes("encrypted_data");
            com.fentelor.roaming.RoamingSession.getLog().debug("***** In Session.java: run() MITMData "+mitmData);
            // Only replies carrying "encrypted_data" are decrypted, with this server's key and
            // tag, and the decrypted message then replaces the response for every read below.
            if(mitmData != null)
                responsemessage = com.fentelor.roaming.RoamingSession.parseMitmResponse(session, i, mitmData);
            com.fentelor.roaming.RoamingSession.getLog().debug("***** In Session.java: run() MITMData "+responsemessage);
            RoamingSession.getNewNonces(session)[i] = responsemessage.getNonce();
            RoamingSession.getServerIds(session)[i] = responsemessage.getBytes("server_id");
            if(RoamingSession.getServerIds(session)[i] == null)
                {
                RoamingErrorCodes.reportError(RoamingErrorCodes.ERR_SERVER_ID_MISSING);
            }
            byte data[] = responsemessage.getBytes("data");
            byte decodedData[] = RoamingSession.getHascCoder(session).decode(data);
            // Removes the blinding by raising the reply to secretA's inverse; the digest of the
            // result is this server's key part, later XORed into clientKey.
            byte unblinded[] = Tools.getBytes((new BigInteger(1, decodedData)).modPow(RoamingSession.getSecretA(session).getInverse(), CryptoUtil.getMod()));
            RoamingSession.getClientKeyParts(session)[i] = CryptoUtil.getDigest(unblinded);
            if(RoamingSession.getClientPublicKey(session) != null)
            {
	  	  com.fentelor.roaming.RoamingSession.getLog().debug("Here is the response -->"+responsemessage);
		  com.fentelor.roaming.RoamingSession.getLog().debug("Session.this.keyInitOp : "+ RoamingSession.getOperationName(session));
		  com.fentelor.roaming.RoamingSession.getLog().debug("version : "+ RoamingSession.getVersion(session));
                  byte newData[]=null;
		  // For version "+6.0", change pwd and reset pwd read "new_data" and other operations
		  // "data2", with a fallback to "new_data" if that read throws; other versions always read
		  // "new_data".
		  if ( RoamingSession.getVersion(session).equals("+6.0")) {
			  try {
			  	if ( RoamingSession.getOperationName(session).equals("reset pwd")|| RoamingSession.getOperationName(session).equals("change pwd") ) 
				newData=responsemessage.getBytes("new_data");
				else 
				newData=responsemessage.getBytes("data2"); 
			  } catch(Exception e) {
			 	 com.fentelor.roaming.RoamingSession.getLog().debug("Catch exception -->");
				 newData=responsemessage.getBytes("new_data");   
			  }
		   } else {
		   	newData=responsemessage.getBytes("new_data");
		   }
		  byte decodedNewData[] = RoamingSession.getHascCoder(session).decode(newData);
		   byte unblindedNew[] = null;
                unblindedNew = Tools.getBytes((new BigInteger(1, decodedNewData)).modPow(RoamingSession.getSecretB(session).getInverse(), CryptoUtil.getMod()));
                RoamingSession.getAnswerParts(session)[i] = CryptoUtil.getDigest(unblindedNew);
            }
        }
        catch(VerisignException e)
        {
            // Only VerisignException is recorded here; keyInit checks this array after joining.
            RoamingSession.getErrors(session)[i] = e;
        }

    }

}
