/*
 * Runs a client session against several roaming servers and one storage server to derive a key
 * from a password and use it to store, fetch, verify or roll back a profile. keyInit blinds the
 * password hash with a random exponent, starts one RoamingSessionThread per roaming server, then
 * XORs the unblinded digests the threads return into clientKey and records each server's new nonce
 * and id. The later calls (keyVerify, uploadProfile, downloadEncryptedProfile, verifyDelete, the
 * rollbacks) derive per-server verifiers from clientKey, the nonces and the storage verifier.
 * reserveName or keyInit must fill nonces and the verifier before the calls that read them, and
 * setOperation must run before keyInit. The per-call scratch fields are shared with the threads
 * through the static accessors at the end.
 */
package com.fentelor.roaming;

import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.PtaSecurityException;
import com.fentelor.pta.security.RandomInversePair;
import com.fentelor.pta.util.AnswerInvalidException;
import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.pta.util.WhiteOut;

import java.math.BigInteger;

class RoamingSession
{
    private static final com.fentelor.pta.util.Log log= com.fentelor.pta.util.Log.getInstance(RoamingSession.class.getName());
    /**
     * Per-instance recorder; each outbound request in this class is bracketed by start, stop and
     * accumulate calls on it, and the worker threads reach it through getRecorder.
     */
    private com.fentelor.pta.util.SLARecorder recorder=com.fentelor.pta.util.SLARecorder.getInstance(RoamingSession.class.getName());
    /**
     * Length of the zero-filled XOR accumulators in keyInit that collect the per-server key and
     * answer parts.
     */
    private static final int  DIGEST_LENGTH = 20;
    /**
     * Number of trailing ciphertext bytes kept per server as its tag; each encryptDataWithMAC or
     * decryptDataWithMAC call for that server takes the tag left by the previous message.
     */
    private static final int  TAG_LENGTH = 8;
    private static final boolean DEBUG_ENABLED = true;
    
    
    
    /**
     * Distinct bits (1, 2, 4), so combineStatuses can OR the results of all servers into one byte
     * and test each kind separately.
     */
    private final byte FLAG_OK = 0x01;
    private final byte FLAG_MISMATCH = 0x02;
    private final byte FLAG_LOCKED = 0x04;
    private String userId;
    /**
     * Static, so it is shared by every session; written in the enroll branch of
     * keyVerifyWithServer with the nonce of the server being verified.
     */
    private static byte[] lastNonce=null;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String answer;
    private String question;
    private String version ;
    /**
     * Set only by setPassword; keyInit raises it to the secretA exponent to form the blinded
     * password.
     */
    private byte[] passwordHash;
    private RoamingServerInfo serverConfig;
    /**
     * XOR of the key parts from all roaming servers, set at the end of a successful keyInit; every
     * verifier and profile-key encryption below derives from it.
     */
    private byte[] clientKey;
    /**
     * Static field that receives the same combined array keyInit passes to setClientKey.
     */
    private static byte[] sessionKey;
    public static byte[] symmetricKey;
    /**
     * One TAG_LENGTH slot per server, first filled by wrapKeyInitMessages from the outgoing
     * ciphertext and replaced by parseMitmResponse from the incoming one.
     */
    private byte[][] responseTags;
    /**
     * One 20-byte key per server, created in wrapKeyInitMessages and sent RSA-encrypted to that
     * server; the same key decrypts its reply and encrypts later enroll verify and store messages.
     */
    private byte[][] randomKeys;
    /**
     * Per-server nonces filled by reserveName or by keyInit; a null entry makes isMissingNonces
     * report true.
     */
    private byte[][] nonces;
    /**
     * Storage-server nonce, set by reserveName, by the epd enroll upload and by
     * downloadEncryptedProfile for operations that refresh it.
     */
    private byte[] verifier;
    private String sessionTag;
    private String operation;
    private HascCoder hascCoder = new HascCoder();
    private Base64Coder base64Coder = new Base64Coder();
    /**
     * Scratch state for one keyInit call, up to effectiveOperation: allocated when keyInit starts,
     * written by the threads at their own index, and nulled in keyInit's finally block, so the
     * static accessors return null outside that call.
     */
    private RoamingRequest[] requests = null;
    private byte[][] newNonces = null;
    private byte[][] serverIds = null;
    private byte[][] clientKeyParts = null;
    private byte[][] answerParts = null;
    /**
     * Non-null only when keyInit was given a public key; the threads then also unblind a second
     * value into answerParts.
     */
    private byte[] clientPublicKey = null;
    /**
     * Exponent pair for the password blinding; threads strip the blinding from the server replies
     * with its inverse.
     */
    private RandomInversePair secretA = null;
    private RandomInversePair secretB = null;
    /**
     * One slot per server where a thread stores its VerisignException; keyInit rethrows the first
     * non-null one in index order.
     */
    private VerisignException[] errors = null;
    /**
     * operation with "epd enroll" mapped to "enroll"; threads read it through getOperationName.
     */
    private String effectiveOperation = null;

    RoamingSession(String userId, Password password, byte serverData[], byte serverKeyData[])
        throws VerisignException
    {
        // Builds RoamingServerInfo from the raw server data and key data, then runs the
        // two-argument-config constructor.
        this(userId, password, new RoamingServerInfo(serverData, serverKeyData));
    }

    /**
     * Sizes the per-server arrays by the server count: tags and random keys are preallocated so
     * setResponseTag and setRandomKey can copy into them, while each nonce entry stays null until
     * reserveName or keyInit fills it. A null password throws from setPassword after only userId
     * is set.
     */
    RoamingSession(String userId, Password password, RoamingServerInfo roamingserverinfo)
        throws VerisignException
    {
        setUserId(userId);
        setPassword(password);
        serverConfig = roamingserverinfo;
        responseTags = new byte[roamingserverinfo.getRoamingServerCount()][TAG_LENGTH];
        randomKeys = new byte[roamingserverinfo.getRoamingServerCount()][20];
        nonces = new byte[roamingserverinfo.getRoamingServerCount()][];

    }

    RoamingSession(String userId, Password password, byte serverData[], byte serverKeyData[], String version)
        throws VerisignException
    {
        this(userId, password, new RoamingServerInfo(serverData, serverKeyData), version);
    }

    /**
     * No password: passwordHash stays null, and keyInit needs it for the blinding step.
     */
    RoamingSession(String userId, RoamingServerInfo roamingserverinfo)
        throws VerisignException
    {
        setUserId(userId);
        serverConfig = roamingserverinfo;
        responseTags = new byte[roamingserverinfo.getRoamingServerCount()][TAG_LENGTH];
        randomKeys = new byte[roamingserverinfo.getRoamingServerCount()][20];
        nonces = new byte[roamingserverinfo.getRoamingServerCount()][];

    }

    RoamingSession(String userId, Password password, byte serverData[], byte serverKeyData[], String firstName, String lastName, 
                   String emailAddress, String question, Password password1, String version, String answer)
        throws VerisignException
    {
        this(userId, password, new RoamingServerInfo(serverData, serverKeyData), firstName, lastName, emailAddress, question, password1, version, answer);
    }

    /**
     * Besides the profile fields, setVersion here also writes the static
     * RoamingClient.ROAMING_VERSION.
     */
    RoamingSession(String userId, Password password, RoamingServerInfo roamingserverinfo, String firstName, String lastName, 
                   String emailAddress, String question, Password password1, String version, String answer)
        throws VerisignException
    {
        setUserId(userId);
        setPassword(password);
        setFirstName(firstName);
        setLastName(lastName);
        setEmailAddress(emailAddress);
        setQuestion(question);
        setVersion(version);
        setAnswer(answer);
        serverConfig = roamingserverinfo;
        responseTags = new byte[roamingserverinfo.getRoamingServerCount()][TAG_LENGTH];
        randomKeys = new byte[roamingserverinfo.getRoamingServerCount()][20];
        nonces = new byte[roamingserverinfo.getRoamingServerCount()][];

    }

    RoamingSession(String userId, Password password, RoamingServerInfo roamingserverinfo, String version)
        throws VerisignException
    {
        setUserId(userId);
        setPassword(password);
        setVersion(version);
        serverConfig = roamingserverinfo;
        responseTags = new byte[roamingserverinfo.getRoamingServerCount()][TAG_LENGTH];
        randomKeys = new byte[roamingserverinfo.getRoamingServerCount()][20];
        nonces = new byte[roamingserverinfo.getRoamingServerCount()][];

    }

    private void setUserId(String s)
    {
        userId = s;
    }

    String getUserId()
    {
        return userId;
    }

    /**
     * Keeps only the UTF8 hash from the Password; a null password is logged and rejected with
     * ERR_INVALID_PASSWORD.
     */
    void setPassword(Password password)
        throws VerisignException
    {
        if(password == null)
        {
            PtaSecurityException ptasecurityexception = new PtaSecurityException(VerisignException.ERR_INVALID_PASSWORD, "Invalid Password Input");
            log.error("Error: Invalid Password Input", ptasecurityexception);
            throw ptasecurityexception;
        } else
        {
            passwordHash = password.getPasswordHash(Password.UTF8_HASH);
            return;
        }
    }

    byte[] getPasswordHash()
    {
        return passwordHash;
    }

    RoamingServerInfo getServerConfig()
    {
        return serverConfig;
    }

    String getSessionTag()
    {
        return sessionTag;
    }

    void setOperation(String s)
    {
        operation = s;
    }

    String getOperation()
    {
        return operation;
    }

    /**
     * Copies into the preallocated TAG_LENGTH slot; callers pass exactly TAG_LENGTH bytes, and a
     * longer array would make System.arraycopy throw.
     */
    private void setResponseTag(byte tag[], int i)
    {
        System.arraycopy(tag, 0, responseTags[i], 0, tag.length);
    }

    /**
     * Copies into the preallocated 20-byte slot; the only caller passes 20 generated bytes.
     */
    private void setRandomKey(byte key[], int i)
    {
        System.arraycopy(key, 0, randomKeys[i], 0, key.length);
    }

    /**
     * The previous key is passed to WhiteOut.clear before the new one replaces it.
     */
    private void setClientKey(byte key[])
    {
        WhiteOut.clear(clientKey);
        clientKey = Tools.deepCopy(key);
    }

    byte[] getClientKey()
    {
        return clientKey;
    }

    /**
     * Same clear-then-replace order as setClientKey, applied to one server's nonce slot.
     */
    private void setNonce(byte nonce[], int i)
    {
        WhiteOut.clear(nonces[i]);
        nonces[i] = Tools.deepCopy(nonce);
    }

    private void setVerifier(byte value[])
    {
        WhiteOut.clear(verifier);
        verifier = Tools.deepCopy(value);
    }

    /**
     * True when the storage verifier is null or any roaming server's nonce is null; the loop stops
     * at the first null. With three servers and nonces[1] null, it returns true after checking
     * index 1.
     */
    private boolean isMissingNonces()
    {
        boolean flag = verifier == null;
        for(int i = 0; i < serverConfig.getRoamingServerCount() && !flag; i++)
            flag = flag || nonces[i] == null;

        return flag;
    }

    /**
     * Eight random bytes, encoded with hascCoder; no other method here assigns sessionTag.
     */
    void generateSessionTag()
    {
        byte randomBytes[] = CryptoUtil.generateRandomBytes(8);
        sessionTag = new String(hascCoder.encode(randomBytes));
    }
   
    /**
     * Returns digest(digest(key, serverId), nonce), so the result changes with the key, the server
     * id and the nonce; a fresh nonce therefore gives a fresh verifier for the same key and
     * server.
     */
    private byte[] computeDynamicVerifier(byte key[], byte nonce[], byte serverId[])
        throws VerisignException
    {
        byte keyDigest[] = CryptoUtil.getDigest(key, serverId);
        HascCoder coder=new HascCoder();
        log.debug("**** computeDynamicVerifier ID-->"+new String(coder.encode(serverId)));
        return CryptoUtil.getDigest(keyDigest, nonce);
    } 
    

    byte[] keyInit(byte publicKey[])
        throws VerisignException
    {
	log.debug("Session.keyinit -- start"+publicKey);
        // operation must be set before this call, since compareTo on a null operation throws
        // NullPointerException.
        effectiveOperation = operation;
        if(operation.compareTo("epd enroll") == 0)
            effectiveOperation = "enroll";
	int serverCount = serverConfig.getRoamingServerCount();
        // One slot per server; each thread writes only its own index, so the threads need no
        // locking on these arrays.
        requests = new RoamingRequest[serverCount];
        newNonces = new byte[serverCount][];
        serverIds = new byte[serverCount][];
        clientKeyParts = new byte[serverCount][];
        answerParts = new byte[serverCount][];
        errors = new VerisignException[serverCount];
	// Zero-filled so the first XOR copies the first part; with two servers the key becomes 0 XOR
	// P0 XOR P1.
	byte combinedKey[] = new byte[DIGEST_LENGTH];
        byte combinedNewKey[] = new byte[DIGEST_LENGTH];
        clientPublicKey = publicKey;
        secretA = new RandomInversePair(20);
        // Blinds the password hash as hash^a mod the CryptoUtil modulus; each server works on this
        // value, and the threads raise the reply to a's inverse to remove the blinding.
        byte blindedPassword[] = Tools.getBytes((new BigInteger(1, passwordHash)).modPow(secretA.getValue(), CryptoUtil.getMod()));
        byte blindedKey[] = null;
        secretB = null;
        // A second blinded value is built only for a caller-supplied public key;
        // keyInitWithoutPeer passes null, so secretB stays null and no answer parts are collected.
        if(publicKey != null)
        {
            secretB = new RandomInversePair(20);
            blindedKey = Tools.getBytes((new BigInteger(1, publicKey)).modPow(secretB.getValue(), CryptoUtil.getMod()));
            log.debug("New Client Key"+blindedKey);
        }
        // Enrollment with every nonce and the verifier already known (after reserveName returned
        // NEW) gives each server its own request carrying its nonce; otherwise every server gets
        // the same request object.
        if(effectiveOperation.compareTo("enroll") == 0 && !isMissingNonces())
        { 
            for(int k = 0; k < serverCount; k++)
            {
                ProfileUploadRequest profileuploadrequest = new ProfileUploadRequest(effectiveOperation, this, nonces[k], blindedPassword, blindedKey);
                log.debug("initialized with nonce" + profileuploadrequest);
                requests[k] = profileuploadrequest;
            }               
        } else
        {
            ProfileUploadRequest sharedRequest = new ProfileUploadRequest(effectiveOperation, this, blindedPassword, blindedKey);
	    log.debug("initialized without nonce");
            for(int j = 0; j < serverCount; j++)
            {
                requests[j] = sharedRequest;
                log.debug("initialized with nonce"+sharedRequest);
            }

        }
        // Cleared only after every request has been built from them.
        WhiteOut.clear(blindedPassword);
        WhiteOut.clear(blindedKey);
        // For enrollment, each request is encrypted for its server, which also fills responseTags
        // and randomKeys for parsing the replies; nonces[0] is passed as the nonce for every
        // wrapped request.
        if(effectiveOperation.compareTo("enroll") == 0)
            requests = wrapKeyInitMessages(requests, nonces[0]);
        log.debug("clientKeyInitMessage --->"+requests[0]);
        RoamingSessionThread threads[] = new RoamingSessionThread[serverCount];
        try
        {
            // one thread per roaming server, so that all servers are contacted concurrently
            for(int l = 0; l < serverCount; l++)
            {
                threads[l] = new RoamingSessionThread(this, Integer.toString(l), Thread.currentThread().getName());
                log.debug("they talk to the roaming servers concurrently.");
		log.debug("Session:keyinit -- Thread "+l+" starting");				
		threads[l].start();
            }

            // Joins in index order; the index advances only after a join returns, and an interrupt
            // aborts keyInit with ERR_ROAM_THREAD while the finally block still runs.
            int i1 = 0;
            while(i1 < serverCount) 
                try
                {
                    threads[i1].join();
                    i1++;
                }
                catch(InterruptedException interruptedexception)
                {
                    throw new VerisignException(VerisignException.ERR_ROAM_THREAD, interruptedexception);
                }
		
	    log.debug("Session.keyinit -- threads joined");
            // Only the first failure by index is thrown; errors from higher-indexed servers are
            // dropped.
            for(int j1 = 0; j1 < serverCount; j1++)
            {
                if(errors[j1] != null)
                {
		    log.debug("Session.keyinit -- throwing exception status = "+errors[j1].getErrCode());
		    log.debug("Session.keyinit -- throwing exception status = "+errors[j1].getErrCode());
                    throw errors[j1];
                }
            }

            for(int k1 = 0; k1 < serverCount; k1++)
            {
                combinedKey = Tools.xor(combinedKey, clientKeyParts[k1]);
                WhiteOut.clear(clientKeyParts[k1]);
            }
            // Answer parts are combined only when a public key was given; otherwise the method
            // returns the 20 zero bytes it started with.
            if(publicKey != null)
            {
                for(int l1 = 0; l1 < serverCount; l1++)
                {
                    combinedNewKey = Tools.xor(combinedNewKey, answerParts[l1]);
                    WhiteOut.clear(answerParts[l1]);
                }

            }
		sessionKey = combinedKey;
             
		setClientKey(combinedKey);

            // New nonces and server ids are stored only after every server succeeded, so a failed
            // keyInit leaves the previous nonces in place.
            for(int i2 = 0; i2 < serverCount; i2++)
            {
                setNonce(newNonces[i2], i2);
                log.debug("newNonce: "+ i2 +" : "+ newNonces[i2]);
                serverConfig.setRoamingServerId(serverIds[i2], i2);
                log.debug("after Server ID"+new String(serverIds[i2]));
                

            }

            log.debug("Session.keyInit -- exit");
        }
        catch(VerisignException e)
        {
            // On failure the received new nonces are cleared; entries for servers that did not
            // answer may be null.
            for(int j2 = 0; j2 < serverCount; j2++)
                WhiteOut.clear(newNonces[j2]);

            throw e;
        }
        finally
        {
            // Runs on success and failure alike, so the thread accessors never see scratch state
            // left over from a finished call.
            clientKeyParts = null;
            answerParts = null;
            newNonces = null;
            serverIds = null;
            requests = null;
            secretA = null;
            secretB = null;
            effectiveOperation = null;
            clientPublicKey = null;
        }
        return combinedNewKey;
    }

    void keyInitWithoutPeer()
        throws VerisignException
    {
        keyInit(null);
    }

    /**
     * One IV serves all servers, but each server gets a fresh 20-byte key encrypted with its RSA
     * public key; the request is encrypted with a MAC under that key, and the key and the
     * ciphertext's last TAG_LENGTH bytes are kept per server for its reply.
     */
    private RoamingRequest[] wrapKeyInitMessages(RoamingRequest messages[], byte nonce[])
        throws VerisignException
    {
        int serverCount = serverConfig.getRoamingServerCount();
        byte iv[] = CryptoUtil.generateRandomBytes(8);
        byte tag[] = new byte[TAG_LENGTH];
        EnrollRequest enrollRequests[] = new EnrollRequest[serverCount];
        for(int j = 0; j < serverConfig.getRoamingServerCount(); j++)
        {
            byte randomKey[] = CryptoUtil.generateRandomBytes(20);
            byte encryptedKey[] = CryptoUtil.rsaEncrypt(randomKey, serverConfig.getRoamingServerPublicKey(j));
            byte encryptedMessage[] = CryptoUtil.encryptDataWithMAC(messages[j].serialize(), randomKey, iv);
            // The trailing TAG_LENGTH bytes of this ciphertext become the tag that
            // parseMitmResponse passes when decrypting this server's reply.
            System.arraycopy(encryptedMessage, encryptedMessage.length - TAG_LENGTH, tag, 0, TAG_LENGTH);
            setResponseTag(tag, j);
            setRandomKey(randomKey, j);
            enrollRequests[j] = new EnrollRequest(this, encryptedKey, iv, encryptedMessage, nonce);
            WhiteOut.clear(encryptedMessage);
            WhiteOut.clear(encryptedKey);
            WhiteOut.clear(randomKey);
        }

        WhiteOut.clear(iv);
        return enrollRequests;
    }

    /**
     * Decodes the reply, decrypts it with server i's random key and current tag, then stores the
     * reply's own last TAG_LENGTH bytes as the new tag, which the next encrypted message to that
     * server (enroll verify or store) uses. Threads call it through the static wrapper, each only
     * for its own index.
     */
    private ResponseMessage parseMitmResponse(int i, byte encodedData[])
        throws VerisignException
    {
        byte data[] = hascCoder.decode(encodedData);
        byte plain[] = CryptoUtil.decryptDataWithMAC(data, randomKeys[i], responseTags[i]);
        ResponseMessage responsemessage = new ResponseMessage(plain);
        log.debug("mitmEncryptionInitParseResponse --->" + responsemessage);
        byte tag[] = new byte[TAG_LENGTH];
        System.arraycopy(data, data.length - TAG_LENGTH, tag, 0, TAG_LENGTH);
        setResponseTag(tag, i);
        return responsemessage;
    }

    int uploadProfile(byte data[], byte profileKey[], byte newKey[])
        throws VerisignException
    {
        int i = 0;
        log.debug("Operation is "  + operation);
        // Without a supplied profile key a random 20-byte one is used; the profile data is
        // encrypted under it and the key itself is encrypted under clientKey or newKey.
        if(profileKey == null)
            profileKey = CryptoUtil.generateRandomBytes(20);
        byte secondKey[] = null;
        byte encryptedProfileKey[];
       
        // With a new key and version "+6.0", only change pwd and reset pwd wrap the profile key
        // under newKey and other operations use clientKey; for other versions newKey is used
        // whenever it is given. version must be non-null on this path.
        if(newKey!= null) {
	    if (version.equals("+6.0")) {
	    	if (operation.equals("change pwd") || operation.equals("reset pwd")) {
        	    encryptedProfileKey = CryptoUtil.encryptDataWithMAC(profileKey, newKey);
	    	} else {
		    encryptedProfileKey = CryptoUtil.encryptDataWithMAC(profileKey, clientKey);
	    	}
	    } else {
            	encryptedProfileKey = CryptoUtil.encryptDataWithMAC(profileKey, newKey);
	    }
        } else {
            encryptedProfileKey = CryptoUtil.encryptDataWithMAC(profileKey, clientKey);
        }
        byte encryptedData[] = CryptoUtil.encryptDataWithMAC(data, profileKey);
        // The storage server id must be computed before the digests below read it.
        serverConfig.computeStorageServerId();
        // Enrollment: the verifier digest is the client key hashed with the storage id. The store
        // request goes through the shared roaming server's random key and tag, so an enroll
        // keyInit must have run to set them.
        if(operation.compareTo("epd enroll") == 0)
        {
            byte verifierDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getStorageServerId());
            ResponseMessage storeResponse;
      			RoamingRequest encryptedkeyrequest;
            // Without nonces the request omits the verifier; with them, version "+6.0" also sends
            // the profile key wrapped under newKey and a digest of newKey, so newKey must be
            // non-null there.
            if(isMissingNonces())
        		    encryptedkeyrequest = new EncryptedKeyRequest("epd enroll", this, verifierDigest, encryptedProfileKey, encryptedData);
            else
	        		if (version.equals("+6.0"))
                    {
                        byte newVerifierDigest[] = CryptoUtil.getDigest(newKey, serverConfig.getStorageServerId());
                        byte newEncryptedProfileKey[] = CryptoUtil.encryptDataWithMAC(profileKey, newKey);

                        encryptedkeyrequest = new EncryptedKeyRequest("epd enroll", this, verifier, verifierDigest, encryptedProfileKey, newEncryptedProfileKey, encryptedData, false, newVerifierDigest);

                    } else {

                        encryptedkeyrequest = new EncryptedKeyRequest("epd enroll", this, verifier, verifierDigest, encryptedProfileKey, encryptedData, false, null);

            }

            log.debug("**** In Session.java: OP_STORE storeMsg: " + encryptedkeyrequest);
            int j = serverConfig.getSharedRoamingServerIndex();
            byte encryptedRequest[] = CryptoUtil.encryptDataWithMAC(encryptedkeyrequest.serialize(), randomKeys[j], responseTags[j]);
            EncryptedDataRequest encrypteddatamessage = new EncryptedDataRequest("epd enroll", this, encryptedRequest, base64Coder);
           recorder.start_extern_com_sthread();
            storeResponse = ServerCommunication.sendRequest(encrypteddatamessage, serverConfig.getStorageServerURL());
            log.debug("**** In Session.java: upload() OP_STORE responseMsg: " + storeResponse);
             recorder.stop_extern_com_sthread();
                    recorder.accumulate_extern_com_sthread();
            i = storeResponse.getResultCode();
            // The storage server's returned nonce becomes the verifier used by later verify,
            // update and delete calls.
            setVerifier(storeResponse.getNonce());
            WhiteOut.clear(verifierDigest);
        } else
        {
            byte dynamicVerifier[] = computeDynamicVerifier(clientKey, verifier, serverConfig.getStorageServerId());
            byte encryptedNewVerifier[] = null;
            String uploadOp=null;
            if(newKey != null)
            {		byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getStorageServerId());
		encryptedNewVerifier = CryptoUtil.encryptDataWithMAC(CryptoUtil.getDigest(newKey, serverConfig.getStorageServerId()), keyDigest);
                if(operation.compareTo("reset pwd") == 0){
                   uploadOp="epd reset pwd upload";
                }
                else
                {
                    uploadOp="epd change pwd upload";
                }
            }
            else
                    uploadOp="epd update upload";

	// secondKey is still null here, so the request carries no second encrypted key.
	EncryptedKeyRequest updateRequest = new EncryptedKeyRequest(uploadOp, this, verifier, dynamicVerifier, encryptedProfileKey, secondKey, encryptedData, true, encryptedNewVerifier);
            log.debug("**** In Session.java: upload() - storeUpdateMsg: " + updateRequest);
            recorder.start_extern_com_sthread();
            ResponseMessage updateResponse = ServerCommunication.sendRequest(updateRequest, serverConfig.getStorageServerURL());
            log.debug("responseMsg: "+ updateResponse);
            recorder.stop_extern_com_sthread();
            recorder.accumulate_extern_com_sthread();
            i = updateResponse.getResultCode();
            WhiteOut.clear(dynamicVerifier);
            WhiteOut.clear(encryptedNewVerifier);
        }
        log.debug("In Upload data status check"+i+"=="+0);
        // The server's result code is returned as-is; a non-zero code is not thrown here.
        return i;
    }

    int uploadProfile(byte data[])
        throws VerisignException
    {
        return uploadProfile(data, null, null);
    }

    int keyVerify()
        throws VerisignException
    {
        return keyVerify(null);
    }

    /**
     * Verifies servers in index order, and the last non-zero status wins. Any exception rolls back
     * servers 0 to j-1, where j is the failing index, then throws ERR_ROAM_PROTOCOL in place of
     * the original exception. With three servers failing at index 2, servers 0 and 1 are rolled
     * back. Operations not listed, such as recover or update, get no rollback.
     */
    int keyVerify(byte newKey[])
        throws VerisignException
    {
        int i = 0;
	log.debug("keyVerify: "+operation);
        int j = 0;
        try
        {   
            for(j = 0; j < serverConfig.getRoamingServerCount(); j++)
            {
		int l = keyVerifyWithServer(j, newKey);
                if(l != 0)
                    i = l;
            }

        }
        catch(Exception exception)
        {
            // undo the verification on the servers that already succeeded
            if(operation.compareTo("epd enroll") == 0)
            {
                for(int i1 = 0; i1 < j; i1++)
                    rollbackServer(i1, exception, "enroll rollback veriifed");

            } else
	    if(operation.compareTo("change pwd") == 0)
            {
                for(int j1 = 0; j1 < j; j1++)
			rollbackServer(j1, exception, "change pwd rollback verified",newKey);

            } else
	    if(operation.compareTo("reset pwd") == 0)
            {
                for(int j1 = 0; j1 < j; j1++)
                    rollbackServer(j1, exception, "reset pwd rollback verified", newKey);

            } else
            if(operation.compareTo("delete") == 0)
            {
                for(int k1 = 0; k1 < j; k1++)
                    rollbackServer(k1, exception, "delete rollback verified");

            }
            throw new VerisignException(VerisignException.ERR_ROAM_PROTOCOL);
        }
        log.debug("status in keyVerify(): "+i);
        return i;
    }

    /**
     * Maps the session operation to its verify operation; an unlisted operation leaves verifyOp
     * null, which fails at getBytes in the non-enroll branch.
     */
    private int keyVerifyWithServer(int j,byte[] newKey)
        throws VerisignException
    {
        int i = 0;
    String verifyOp=null;
	if(operation.compareTo("epd enroll") == 0)
        {
            verifyOp="enroll verify";

        } else
        if(operation.compareTo("recover") == 0)
        {
            verifyOp="recover verify";
        } else
        if(operation.compareTo("update") == 0)
        {
            verifyOp="update verify";
        } else
        if(operation.compareTo("delete") == 0)
        {
            verifyOp="delete verify";
        } else
            if(operation.compareTo("change pwd") == 0)
            {
		verifyOp="change pwd verify";
            }else
            if(operation.compareTo("reset pwd") == 0)
            {
		verifyOp="reset pwd verify";
            }

	HascCoder hascCoder = new HascCoder();

        // Enrollment: the verifier digest uses the storage id for version "+6.0" and this server's
        // id otherwise, and the request is encrypted under this server's random key and tag from
        // keyInit.
        if(operation.compareTo("epd enroll") == 0)
        {
	log.debug("**** In Session.java: keyVerifyWithServer() - in keyVerifyWithServer " + j);
            byte verifierDigest[] = null;
	    if (getVersion().equals("+6.0")) {
            	verifierDigest = CryptoUtil.getDigest(clientKey, serverConfig.getStorageServerId());
	    }else{
            	verifierDigest = CryptoUtil.getDigest(clientKey, serverConfig.getRoamingServerId(j));
	    }

            byte newVerifierDigest[] = null;
            log.debug("**** In Session.java: Client Key us not encoded-->"+new String(serverConfig.getRoamingServerId(j)));
            log.debug("**** In Session.java: Server ID us -->"+new String(hascCoder.encode(serverConfig.getStorageServerId())));
            if (newKey != null) {
              newVerifierDigest =  CryptoUtil.getDigest(newKey, serverConfig.getStorageServerId());
            }
		lastNonce=nonces[j];
	        RoamingRequest verifiermessage = new VerifyRequest(verifyOp, this, nonces[j], verifierDigest, null,newVerifierDigest);
            log.debug("**** In Session.java: keyVerifyWithServer() - after VerifierMessage " + verifiermessage);
            byte encryptedMessage[] = CryptoUtil.encryptDataWithMAC(verifiermessage.serialize(), randomKeys[j], responseTags[j]);
            EncryptedDataRequest encrypteddatamessage = new EncryptedDataRequest(verifyOp, this, encryptedMessage, this.hascCoder);
            recorder.start_extern_com_sthread();
            ResponseMessage verifyResponse = ServerCommunication.sendRequest(encrypteddatamessage, serverConfig.getRoamingServerURL(j));
            recorder.stop_extern_com_sthread();
            recorder.accumulate_extern_com_sthread();
            log.debug("**** In Session.java: keyVerifyWithServer() - after responseMsg. " + verifyResponse);
            i = verifyResponse.getResultCode();
            log.debug("**** In Session.java: keyVerifyWithServer() - status " + i);
        } else
        {
	    log.debug("**** In Session.java: keyVerifyWithServer() - index "+j);
	    log.debug("**** In Session.java: keyVerifyWithServer() - ServerID "+serverConfig.getRoamingServerId(j));
            log.debug("**** In Session.java: Server ID us -->"+new String(hascCoder.encode(serverConfig.getRoamingServerId(j))));
            log.debug("**** In Session.java: Server ID us -->"+new String(hascCoder.encode(serverConfig.getStorageServerId())));
	    byte clientVerifier[] = computeDynamicVerifier(clientKey, nonces[j], serverConfig.getRoamingServerId(j)); 
    	    byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getRoamingServerId(j));
            byte encryptedOperation[] = CryptoUtil.encrypt(verifyOp.getBytes(), Tools.xor(keyDigest, nonces[j]));
            byte encryptedNewVerifier[] = null;
            if (newKey != null) {
             // The new key's digest for this server, encrypted under the old key's digest, so the
             // request still depends on the old key.
             encryptedNewVerifier =  CryptoUtil.encryptDataWithMAC(CryptoUtil.getDigest(newKey, serverConfig.getRoamingServerId(j)), keyDigest);
            log.debug("Inside the new verifier for Answer");
            }
            VerifyRequest verifiermessage = new VerifyRequest(verifyOp, this, nonces[j], clientVerifier, encryptedOperation,encryptedNewVerifier);
            log.debug("**** test nonce 1 -->"+new String(nonces[j]));
            log.debug("**** In Session.java: keyVerifyWithServer() - keyVerifierMsg " + verifiermessage);
            recorder.start_extern_com_sthread();
            ResponseMessage responsemessage = ServerCommunication.sendRequest(verifiermessage, serverConfig.getRoamingServerURL(j));
            log.debug("**** In Session.java: keyVerifyWithServer() - responseMsg " + responsemessage);
            recorder.stop_extern_com_sthread();
            recorder.accumulate_extern_com_sthread();
            i = responsemessage.getResultCode();
            WhiteOut.clear(keyDigest);
            WhiteOut.clear(encryptedOperation);
        }
        return i;
    }


    /**
     * Same proof scheme as the non-enroll verify branch, but against the storage server, with the
     * storage verifier in place of a roaming nonce and the fixed operation "epd delete verify".
     */
    int verifyDelete()
        throws VerisignException
    {
        int i = 0;
        serverConfig.computeStorageServerId();
        byte clientVerifier[] = computeDynamicVerifier( clientKey, verifier, serverConfig.getStorageServerId());
        byte operationBytes[] = "epd delete verify".getBytes();
        byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getStorageServerId());
        byte encryptedOperation[] = CryptoUtil.encrypt(operationBytes, Tools.xor(keyDigest, verifier));
        VerifyRequest verifiermessage = new VerifyRequest("epd delete verify", this, verifier, clientVerifier, encryptedOperation, null);
        recorder.start_extern_com_sthread();
        ResponseMessage responsemessage = ServerCommunication.sendRequest(verifiermessage, serverConfig.getStorageServerURL());
         recorder.stop_extern_com_sthread();
                    recorder.accumulate_extern_com_sthread();
        i = responsemessage.getResultCode();
        WhiteOut.clear(keyDigest);
        WhiteOut.clear(encryptedOperation);
        return i;
    }

    /**
     * Picks the download operation and the key field from the session operation; refreshVerifier
     * is 1 for operations that must later prove the key, so only those refresh the verifier.
     */
    ProfileDecryptor downloadEncryptedProfile()
        throws VerisignException
    {
	int refreshVerifier = 0;
        log.debug("**** In Session.java: downloadEncryptedProfile() - In the download()");
        RoamingRequest request = null;
        String downloadOp = null;
        String keyField = "encrypted_key";
	// Only reset pwd reads the "encrypted_key2" field; every listed operation except recover
	// refreshes the verifier.
	if(operation.compareTo("recover") == 0 )
        {
            log.debug("**** In Session.java: downloadEncryptedProfile() - In the recover");
            downloadOp = "epd recover";
            refreshVerifier = 0;
        } else if(operation.compareTo("change pwd") == 0)
        {
            downloadOp = "epd change pwd";
            keyField = "encrypted_key";
            refreshVerifier = 1;
        } else if(operation.compareTo("reset pwd") == 0)
        {
            downloadOp = "epd reset pwd";
            keyField = "encrypted_key2";
            refreshVerifier = 1;
        }
	 else if(operation.compareTo("update") == 0)
        {
	   downloadOp = "epd update";
           refreshVerifier = 1;
        } else if(operation.compareTo("delete") == 0)
        {
           downloadOp = "epd delete";
           refreshVerifier = 1;
        } 
	
		log.debug("**** In Session.java: downloadEncryptedProfile() - downloadOp "+downloadOp);
        	request = new RoamingRequest(downloadOp, this);
	        log.debug("**** In Session.java: downloadEncryptedProfile() - request -->"+request);
        	recorder.start_extern_com_sthread();
		RoamingMessage roamingmessage = ServerCommunication.sendRequest(request, serverConfig.getStorageServerURL());
        	log.debug("**** In Session.java: downloadEncryptedProfile() - response -->"+roamingmessage);
        	 recorder.stop_extern_com_sthread();
                    recorder.accumulate_extern_com_sthread();

        	// Both fields are decoded with base64Coder before ProfileDecryptor receives them.
        	ProfileDecryptor profiledecryptor = new ProfileDecryptor(roamingmessage.getDecoded(keyField, base64Coder), roamingmessage.getDecoded("encrypted_data", base64Coder));

        	// Refreshing the verifier from this response keeps it current for the verify or upload
        	// that follows.
        	if(refreshVerifier != 0)
            	setVerifier(roamingmessage.getNonce());
        	return profiledecryptor;
	
    }

       /**
        * Asks each roaming server in turn; the stored question is the last server's answer. Any
        * failure sets the question to an empty string and throws AnswerInvalidException without
        * the original cause.
        */
       public String getUserQuestion()
         throws VerisignException {

	String question = null;
         RoamingRequest request = new RoamingRequest("get question", this);

	 ResponseMessage[] roamingResponse = new ResponseMessage[serverConfig.getRoamingServerCount()];
        try {
		log.info("*** In Session.java: sending request to server.");
		for (int i = 0; i < serverConfig.getRoamingServerCount(); i++) {
			roamingResponse[i] = ServerCommunication.sendRequest(request, serverConfig.getRoamingServerURL(i));
                        log.info("roamingResponse[i]: " + roamingResponse[i]);
			question = roamingResponse[i].getValue("question");
		}
		log.info("Question: " + question);
        } catch (Exception exception) {
		setQuestion("");
		throw new AnswerInvalidException("User does not have valid profile.", new Exception());
	}
    	setQuestion(question);
        return question;
      }


 
    /**
     * Queries each roaming server with "reserve" and the storage server with "epd reserve", then
     * combines the statuses. Only a NEW result stores the returned nonces and verifier, which
     * makes isMissingNonces false and lets an enroll keyInit send per-nonce requests.
     */
    int reserveName()
        throws VerisignException
    {
        RoamingRequest request = new RoamingRequest("reserve", this);
        RoamingRequest request2 = new RoamingRequest("epd reserve", this);
        ResponseMessage[] roamingResponses = new ResponseMessage[serverConfig.getRoamingServerCount()];
        log.debug("nameQueryMessage: "+ request);
        log.debug("nameQueryStoreMessage: "+ request2);
        recorder.start_extern_com_sthread();
        for(int i = 0; i < serverConfig.getRoamingServerCount(); i++)
        {
            roamingResponses[i] = ServerCommunication.sendRequest(request, serverConfig.getRoamingServerURL(i));
            log.debug("roamingResponse[i]: " + roamingResponses[i]);
        }

        ResponseMessage responsemessage = ServerCommunication.sendRequest(request2, serverConfig.getStorageServerURL());
        log.debug("storageResponse: " + responsemessage);
         recorder.stop_extern_com_sthread();
                    recorder.accumulate_extern_com_sthread();
        int j = combineStatuses(roamingResponses, responsemessage);
        if(j == RoamingClient.USERNAME_STATUS_NEW)
        {
            for(int k = 0; k < serverConfig.getRoamingServerCount(); k++)
                setNonce(roamingResponses[k].getNonce(), k);

            setVerifier(responsemessage.getNonce());
        }
        return j;
    }

    /**
     * Precedence: any OK flag gives UNKNOWN; otherwise MISMATCH plus LOCKED gives PARTIALLY_USED,
     * LOCKED alone NEW, MISMATCH alone RECOVERABLE. Example: two servers returning 0 and storage
     * returning 0 give flags 0x04, so NEW; one server returning ERR_USER_ALREADY_EXISTS turns that
     * into 0x06, so PARTIALLY_USED.
     */
    private int combineStatuses(ResponseMessage roamingResponses[], ResponseMessage storageResponse)
    {
        byte flags = 0;
        int j = 0;
        for(int k = 0; k < serverConfig.getRoamingServerCount(); k++)
        {
            int i = roamingResponses[k].getResultCode();
            flags |= mapStatusToFlag(i);
        }

        int i = storageResponse.getResultCode();
        flags |= mapStatusToFlag(i);
        // The storage response always adds a non-zero flag, so one of these branches is always
        // taken and the initial 0 is never returned.
        if((flags & FLAG_OK) != 0)
            j = RoamingClient.USERNAME_STATUS_UNKNOWN;
        else
        if((flags & FLAG_MISMATCH) != 0 && (flags & FLAG_LOCKED) != 0)
            j = RoamingClient.USERNAME_STATUS_PARTIALLY_USED;
        else
        if((flags & FLAG_LOCKED) != 0)
            j = RoamingClient.USERNAME_STATUS_NEW;
        else
        if((flags & FLAG_MISMATCH) != 0)
            j = RoamingClient.USERNAME_STATUS_RECOVERABLE;
        return j;
    }

    /**
     * Status 0 maps to FLAG_LOCKED, ERR_USER_ALREADY_EXISTS to FLAG_MISMATCH and every other code
     * to FLAG_OK; the default label's position does not affect which case matches.
     */
    private byte mapStatusToFlag(int i)
    {
        switch(i)
        {
        case 0:
            return FLAG_LOCKED;

        default:
            return FLAG_OK;
            
        case RoamingErrorCodes.ERR_USER_ALREADY_EXISTS: 
          return FLAG_MISMATCH;
            
        }
            
    }

    /**
     * Sends ClearPendingRequest only to servers that hold a nonce; a send that throws stops the
     * loop, and the remaining servers are not contacted. The worker threads call this on a
     * non-zero status.
     */
    void reportErrorToServers(String originalOp, Exception exception)
        throws VerisignException
    {
        for(int i = 0; i < serverConfig.getRoamingServerCount(); i++)
        {
            if(nonces[i] != null)
            {
                ClearPendingRequest clearpendingmessage = new ClearPendingRequest(this, nonces[i], originalOp, exception);
                ServerCommunication.sendRequest(clearpendingmessage, serverConfig.getRoamingServerURL(i));
            }
        }

    }

    private int rollbackServer(int j, Exception exception, String rollbackOp)
        throws VerisignException
    {
	return rollbackServer(j, exception, rollbackOp, null);
    }

    /**
     * Change pwd and reset pwd prove the new key: the operation is encrypted under the new key's
     * digest XOR nonce and the verifier uses newKey, while the old key's digest is also sent. They
     * differ only in VerifierRequest versus Verifier2Request. Other operations use clientKey
     * exactly like a non-enroll verify. Server responses are ignored and 0 is returned.
     */
    private int rollbackServer(int j, Exception exception, String rollbackOp, byte newKey[])
        throws VerisignException

    {
	if(rollbackOp.compareTo("change pwd rollback verified")== 0){ 
		byte newKeyDigest[] = CryptoUtil.getDigest(newKey, serverConfig.getRoamingServerId(j));
            	byte encryptedOperation[] = CryptoUtil.encrypt(rollbackOp.getBytes(), Tools.xor(newKeyDigest, nonces[j]));
    		byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getRoamingServerId(j));
		byte clientVerifier[] = computeDynamicVerifier(newKey, nonces[j], serverConfig.getRoamingServerId(j));
       	 	ServerCommunication.sendRequest(new VerifierRequest(rollbackOp, this, keyDigest, nonces[j], clientVerifier, encryptedOperation), serverConfig.getRoamingServerURL(j));	
		WhiteOut.clear(newKeyDigest);
            	WhiteOut.clear(encryptedOperation);
	} else if( rollbackOp.compareTo("reset pwd rollback verified") == 0){    
            byte newKeyDigest[] = CryptoUtil.getDigest(newKey, serverConfig.getRoamingServerId(j));
            byte encryptedOperation[] = CryptoUtil.encrypt(rollbackOp.getBytes(), Tools.xor(newKeyDigest, nonces[j]));
            byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getRoamingServerId(j));
            byte clientVerifier[] = computeDynamicVerifier(newKey, nonces[j], serverConfig.getRoamingServerId(j));
            ServerCommunication.sendRequest(new Verifier2Request(rollbackOp, this, keyDigest, nonces[j], clientVerifier, encryptedOperation), serverConfig.getRoamingServerURL(j));
            WhiteOut.clear(newKeyDigest);
            WhiteOut.clear(encryptedOperation);	
    } else{
            byte clientVerifier[] = computeDynamicVerifier(clientKey, nonces[j], serverConfig.getRoamingServerId(j));
            byte keyDigest[] = CryptoUtil.getDigest(clientKey, serverConfig.getRoamingServerId(j));
            byte encryptedOperation[] = CryptoUtil.encrypt(rollbackOp.getBytes(), Tools.xor(keyDigest, nonces[j]));
            ServerCommunication.sendRequest(new VerifyRequest(rollbackOp, this, nonces[j], clientVerifier, encryptedOperation, null), serverConfig.getRoamingServerURL(j));
            WhiteOut.clear(keyDigest);
            WhiteOut.clear(encryptedOperation);
	}
        return 0;
    }

    int rollbackAll(Exception exception,String rollbackOp)
        throws VerisignException
    {
        return rollbackAll(exception,rollbackOp, null);
    }

    /**
     * rollbackServer returns 0 on every path, so this also always returns 0 once all servers have
     * been contacted.
     */
    int rollbackAll(Exception exception,String rollbackOp, byte newKey[])
        throws VerisignException
    {
        int i = 0;
        for(int j = 0; j < serverConfig.getRoamingServerCount(); j++)
        {
            int k = rollbackServer(j, exception,rollbackOp,newKey);
            if(k != 0)
                i = k;
        }

        return i;
    }

    /**
     * Proves the key to the storage server with a dynamic verifier over the storage verifier; the
     * result code is read and discarded, and 0 is returned.
     */
    int rollbackEnroll(Exception exception)
        throws VerisignException
    {
        int i = 0;
        serverConfig.computeStorageServerId();
        byte clientVerifier[] = computeDynamicVerifier(clientKey, verifier, serverConfig.getStorageServerId());
        ServerCommunication.sendRequest(new VerifyRequest("epd enroll rollback", this, verifier, clientVerifier, null, null), serverConfig.getStorageServerURL()).getResultCode();
        WhiteOut.clear(clientVerifier);
        return i;
    }

    /**
     * Clears clientKey and each server's tag, random key and nonce; the verifier, passwordHash and
     * the static sessionKey are not touched here.
     */
    void clearSecrets()
    {
        WhiteOut.clear(clientKey);
        for(int i = 0; i < serverConfig.getRoamingServerCount(); i++)
        {
            WhiteOut.clear(responseTags[i]);
            WhiteOut.clear(randomKeys[i]);
            WhiteOut.clear(nonces[i]);
        }

    }

    void clearSession()
    {
        clearSecrets();
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setEmailAddress(String s)
    {
        emailAddress = s;
    }

    public void setFirstName(String s)
    {
        firstName = s;
    }

    public void setLastName(String s)
    {
        lastName = s;
    }

    public String getAnswer()
    {
        return answer;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setAnswer(String s)
    {
        answer = s;
    }

    public void setQuestion(String string) {
            question = string;
    }

    public String getVersion()
    {
                return version;
    }

    /**
     * Also writes the static RoamingClient.ROAMING_VERSION, so the version of the last session
     * that set it applies there.
     */
    public void setVersion(String string) {
        RoamingClient.ROAMING_VERSION = string;
        version = string;
    }

    static Log getLog()
    {
        return log;
    }

    static SLARecorder getRecorder(RoamingSession roamingsession)
    {
        return roamingsession.recorder;
    }

    /**
     * These static accessors let RoamingSessionThread read the session's private state; the
     * keyInit scratch ones return null outside a keyInit call.
     */
    static RoamingRequest[] getRequests(RoamingSession roamingsession)
    {
        return roamingsession.requests;
    }

    static RoamingServerInfo getServerConfig(RoamingSession roamingsession)
    {
        return roamingsession.serverConfig;
    }

    static String getOperationName(RoamingSession roamingsession)
    {
        return roamingsession.effectiveOperation;
    }

    static ResponseMessage parseMitmResponse(RoamingSession roamingsession, int i, byte data[])
        throws VerisignException
    {
        return roamingsession.parseMitmResponse(i, data);
    }

    static byte[][] getNewNonces(RoamingSession roamingsession)
    {
        return roamingsession.newNonces;
    }

    static byte[][] getServerIds(RoamingSession roamingsession)
    {
        return roamingsession.serverIds;
    }

    static HascCoder getHascCoder(RoamingSession roamingsession)
    {
        return roamingsession.hascCoder;
    }

    static RandomInversePair getSecretA(RoamingSession roamingsession)
    {
        return roamingsession.secretA;
    }

    static byte[][] getClientKeyParts(RoamingSession roamingsession)
    {
        return roamingsession.clientKeyParts;
    }

    static byte[] getClientPublicKey(RoamingSession roamingsession)
    {
        return roamingsession.clientPublicKey;
    }

    static String getVersion(RoamingSession roamingsession)
    {
        return roamingsession.version;
    }

    static RandomInversePair getSecretB(RoamingSession roamingsession)
    {
        return roamingsession.secretB;
    }

    static byte[][] getAnswerParts(RoamingSession roamingsession)
    {
        return roamingsession.answerParts;
    }

    static VerisignException[] getErrors(RoamingSession roamingsession)
    {
        return roamingsession.errors;
    }
}
