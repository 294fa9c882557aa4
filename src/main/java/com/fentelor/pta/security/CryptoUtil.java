package com.fentelor.pta.security;

import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.OctetString;
import com.fentelor.pta.security.crypto.RsaCipher;
import com.fentelor.pta.security.crypto.PaddingException;
import com.fentelor.pta.security.crypto.Rc4Cipher;
import com.fentelor.pta.security.crypto.Rc2Cipher;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Properties;

/********************************************************************************

Crypto Util:  hashing, symmetric and RSA crypto functions.

********************************************************************************/

public class CryptoUtil {

	private static final Log log =
		Log.getInstance(CryptoUtil.class.getName());
	
	/** Length (in bytes) of the SHA hash */
	public static final int SHA_HASH_SIZE  = 20;
	/** Length (in bytes) of the MD5 hash */
	public static final int MD5_HASH_SIZE = 16;
	/** Length (in bytes) of the symmetric encryption key */
	public static final int SYM_KEY_SIZE = 20;
	/** Length (in bytes) of the IV used for encryption */
	public static final int SYM_IV_SIZE = 8;  

      /** Modes passed to RsaCipher.setMode() */
      private static final String PKCS1_BLOCK_TYPE_1 = "1";
      private static final String PKCS1_BLOCK_TYPE_2 = "2";

	/** Name of the SHA MessageDigest algorithm */
	public static final String SHA_HASH_ALG = "SHA";
	/** Name of the RSA signature algorithm (hash/encrypt) */
	public static final String SHA_WITH_RSA = "SHA1withRSA";
	/** Name of the MD5 MessageDigest algorithm */
	public static final String MD5_HASH_ALG  = "MD5";
	/** Name of the RSA encryption algorithm */
	public static final String RSA_ALG = "RSA";

	/** Fixed modulus */
    private static BigInteger modulus;

    
    /* Initialize the modulus */
    static {
    	int[] rsaModulusArray = {(int)214,(int)109,(int) 78,(int) 67,(int)159,
    					         (int)158,(int)243,(int) 11,(int)201,(int)178,
    					         (int)157,(int) 20,(int)  4,(int) 58,(int)246,
    					         (int) 63,(int)255,(int)101,(int)153,(int)138,
    					         (int)143,(int) 83,(int)180,(int)106,(int) 61,
    					         (int)205,(int)151,(int)157,(int) 46,(int) 62,
    					         (int)139,(int)194,(int)109,(int)100,(int) 75,
    					         (int)130,(int)200,(int)157,(int) 17,(int) 26,
    					         (int) 45,(int)219,(int) 57,(int)116,(int) 22,
    					         (int)167,(int)103,(int)188,(int)242,(int)150,
    					         (int)221,(int)181,(int)237,(int)176,(int)155,
    					         (int)197,(int) 66,(int)104,(int)197,(int)184,
    					         (int)222,(int)150,(int)242,(int) 40,(int)224,
    					         (int) 88,(int)214,(int) 41,(int) 84,(int)115,
    					         (int) 46,(int)  5,(int)214,(int)161,(int) 98,
    					         (int) 62,(int)162,(int) 71,(int)242,(int)105,
    					         (int)191,(int) 67,(int) 29,(int)137,(int)160,
    					         (int) 82,(int)174,(int)174,(int)199,(int) 56,
    					         (int)194,(int) 62,(int)188,(int)170,(int)205,
    					         (int) 59,(int) 57,(int) 23,(int)179,(int)228,
    					         (int)175,(int) 62,(int)171,(int) 30,(int)142,
    					         (int) 12,(int) 27,(int)183,(int) 66,(int) 56,
    					         (int)178,(int) 67,(int) 89,(int)172,(int)235,
    					         (int)247,(int)183,(int)238,(int)125,(int)161,
    					         (int)143,(int)243,(int)238,(int)106,(int)211,
    					         (int)178,(int)204,(int) 31};

    	byte []byteArray = new byte[rsaModulusArray.length];
    	for (int i=0; i<byteArray.length; i++) {
    		// Values above 127 wrap to negative bytes here. The signum-1 constructor below reads
    		// them back as unsigned.
    		byteArray[i] = (byte)rsaModulusArray[i];
    	}
        // Signum 1 reads the bytes as an unsigned big-endian magnitude. A leading byte of 128 or
        // more therefore does not make the modulus negative.
        modulus = new BigInteger(1, byteArray);
    }
    
	/** Returns the fixed modulus. */
    public static final BigInteger getMod() {
	// BigInteger is immutable, so callers cannot alter the shared modulus.
	return modulus;
    }

	/** Hash a byte array with the given algorithm.
	@param stuffToHash byte array to hash.
	@param hashAlg algorithm to use.
	@return byte[] hashedBytes.
	*/
	public static final byte[] getDigest(byte[] stuffToHash, String hashAlg) throws VerisignException
	{
		byte[] digest =  null;
		try
		{
		  // A new MessageDigest per call keeps calls independent. "SHA" is the standard JCA name
		  // for SHA-1, which gives the 20-byte SHA_HASH_SIZE.
		  MessageDigest hasher = MessageDigest.getInstance(hashAlg);
		  digest = hasher.digest(stuffToHash);
		}
		catch(NoSuchAlgorithmException nsae) {
                        PtaSecurityException pse =  new PtaSecurityException(
                            16678,
                            "Hash algorithm " + hashAlg + " unavailable."
                        );
	              	log.error("Serious Error: Hash algorithm " + hashAlg + " unavailable." , pse);
                        throw pse;
		}
		
		if (2 > log.getDebugLevel()){
		}
		return digest;
	}

	/** Hash a byte array with SHA1
	@param stuffToHash byte array to hash with SHA.
	@return byte[] SHAHash.
	*/
	public static final byte[] getDigest(byte[] stuffToHash) throws VerisignException
	{
		return getDigest(stuffToHash, SHA_HASH_ALG);
	}


	/** Hash a byte array with MD5
	@param stuffToHash byte array to hash with MD5.
	@return byte[] MD5Hash.
	*/
	public static final byte[] getMd5Digest(byte[] stuffToHash)
	throws VerisignException {
		return getDigest(stuffToHash, MD5_HASH_ALG);
	}


        /** Hash two byte arrays, one after the other, with SHA1
	@param data first bytes to hash.
	@param predigest bytes hashed after data.
	@return byte[] SHAHash.
	*/
	public static final byte[] getDigest(byte[] data, byte[] predigest) throws VerisignException
	{
		byte[] digest =  null;
		try
		{
		  // Order matters: data is hashed before predigest, so swapping the arguments gives a
		  // different digest.
		  MessageDigest messageDigest = MessageDigest.getInstance(SHA_HASH_ALG);
		  messageDigest.update(data);
		  messageDigest.update(predigest);
		  digest = messageDigest.digest();
		}
		catch(NoSuchAlgorithmException nsae) {
                        PtaSecurityException pse =  new PtaSecurityException(
                           16678,
                            "Hash algorithm " + SHA_HASH_ALG + " unavailable."
                        );
	              	log.error("Serious Error: Hash algorithm " + SHA_HASH_ALG + " unavailable." , pse);
                        throw pse;
		}

		if (2 > log.getDebugLevel()){
		}
		return digest;
	}


	/** Encrypt with the symmetric cipher keyed by symmetricKey.
	@param stuffToEncrypt
	@return byte[] encryptedStuff.
	*/
	public static final byte[] encrypt(byte[] stuffToEncrypt, byte[] symmetricKey)
	{
	  // A fresh RC4 instance restarts the keystream. Encryption and decryption are the same
	  // operation, which is why decrypt() mirrors this exactly.
	  Rc4Cipher vcipher = new Rc4Cipher();
	  vcipher.init(symmetricKey);
	  byte[] ciphertext = vcipher.doFinal(stuffToEncrypt);
	  if (2 > log.getDebugLevel()){
	  }
	  return ciphertext;
	}


	/** Encrypt with the key and IV, using all key bits as effective bits.
	@param stuffToEncrypt
	@return byte[] encryptedStuff.
	*/
	public static final byte[] encrypt(byte[] stuffToEncrypt, byte[] symmetricKey, byte[] iv)
	{
	  Rc2Cipher ecipher = new Rc2Cipher();
	  // Every key bit counts as effective, so a SYM_KEY_SIZE (20-byte) key gives 160 effective
	  // bits. Decryption must set the same count.
	  ecipher.setNumEffectiveKeyBits(symmetricKey.length * 8);
	  // mode 1: encrypt
	  ecipher.init(Rc2Cipher.ENCRYPT_MODE, symmetricKey, iv);
	  byte[] ciphertext =  ecipher.doFinal(stuffToEncrypt);
	  if (2 > log.getDebugLevel()){
	  }
	  return ciphertext;
	}


	/** Prepend a SHA hash to the data and encrypt it.
	@param stuffToEncrypt
	@return byte[] encryptedStuff.
	*/
	public static final byte[] encryptDataWithMAC(byte[] stuffToEncrypt,
		byte[] symmetricKey)
	throws VerisignException {
		// Result is RC4 over hash(20 bytes) followed by the data. decryptDataWithMAC decrypts with
		// RC2 and an IV, so it does not undo this form.
		byte[] dataWithMAC = addHash(stuffToEncrypt);
		return encrypt(dataWithMAC, symmetricKey);
	}


	/**
	 * Layout is SHA-1 hash (20 bytes) followed by the data, then RC2-encrypted with the IV. This
	 * is the form decryptDataWithMAC expects; the two-argument version uses RC4 and does not pair
	 * with it.
	 */
	public static final byte[] encryptDataWithMAC(byte[] stuffToEncrypt,
                  byte[] symmetricKey, byte[] iv)
	throws VerisignException {
		byte[] dataWithMAC = addHash(stuffToEncrypt);
		return encrypt(dataWithMAC, symmetricKey, iv);
	}


/**
   * RSA-encrypt data with the given key.
   *
   * @param dataToEncrypt
   * @param key
   * @return byte[]
   */
  public static final byte[] rsaEncrypt(byte[] dataToEncrypt, Key key)
  throws VerisignException {
	RsaCipher cipher = new RsaCipher();

	byte[] cipherText = null;
	try {
		// PKCS#1 v1.5 uses block type 2 for public-key encryption and block type 1 for private-key
		// operations (signatures). For any other Key type, no mode is set.
		if (key instanceof RsaPublicKey) {
			cipher.setMode(PKCS1_BLOCK_TYPE_2);
		}
		else if (key instanceof RsaPkcs8PrivateKey) {
			cipher.setMode(PKCS1_BLOCK_TYPE_1);
		}
		// mode 1: encrypt
		cipher.init(RsaCipher.ENCRYPT_MODE, key);
		cipherText = cipher.doFinal(dataToEncrypt);
	} catch (InvalidKeyException ike) {
		PtaSecurityException pse = new PtaSecurityException(
                   16679,
                   "Invalid public key provided for RSA encryption"
                );
              	log.error("Serious Error: Invalid public key provided for RSA encryption", pse);
                throw pse;
	} catch (PaddingException bpe) {
		PtaSecurityException pse = new PtaSecurityException(
                   16679,
                   "Padding for RSA encryption was bad"
                );
              	log.error("Serious Error: Padding for RSA encryption was bad", pse);
                throw pse;
	}
	if (2 > log.getDebugLevel()){
	}
    return cipherText;
  }

  /**
   * RSA-decrypt data with the given key.
   *
   * @param cipherText  data to decrypt
   * @param privKey  the key to decrypt with
   * @return      decrypted data
   */
    public static final byte[] rsaDecrypt(byte[] cipherText, Key privKey)
    throws 
    PaddingException, VerisignException {
	RsaCipher cipher = new RsaCipher();

	byte[] plainText = null;
	try {
		// The modes are the reverse of rsaEncrypt's. A public key undoes a private-key block type
		// 1 operation (signature verification), and a private key undoes public-key block type 2
		// encryption. For any other Key type, no mode is set.
		if (privKey instanceof RsaPublicKey) {
			cipher.setMode(PKCS1_BLOCK_TYPE_1);
		}
		else if (privKey instanceof RsaPkcs8PrivateKey) {
			cipher.setMode(PKCS1_BLOCK_TYPE_2);
		}
		// mode 0: decrypt
		cipher.init(RsaCipher.DECRYPT_MODE, privKey);
		plainText = cipher.doFinal(cipherText);
	} catch (InvalidKeyException ike) {
		PtaSecurityException pse = new PtaSecurityException(
                   16679,
                   "Invalid public key provided for RSA encryption"
                );
              	log.error("Serious Error: Invalid public key provided for RSA encryption", pse);
                throw pse;
	} 
 	if (2 > log.getDebugLevel()){
	}
		
    return plainText ;
  }



	/** Decrypt with the symmetric cipher keyed by symmetricKey.
	@param stuffToDecrypt
	@return byte[] decipherText.
	*/
	public static final byte[] decrypt(byte[] stuffToDecrypt, byte[] symmetricKey)
	{
	  Rc4Cipher vcipher = new Rc4Cipher();
	  vcipher.init(symmetricKey);
	  byte[] plaintext = vcipher.doFinal(stuffToDecrypt);
	  if (2 > log.getDebugLevel()){
	  }
	  return plaintext;
	}

	
	/** Decrypt with the key and IV, using all key bits as effective bits.
	@param data
	@return byte[] decipherText.
	*/
	public static final byte[] decrypt(byte[] data, byte[] symmetricKey, byte[] iv
	)
	{
	  Rc2Cipher dcipher =  new Rc2Cipher();
	  // Must match the effective-bit count used in encrypt, so both derive it from the key length.
	  dcipher.setNumEffectiveKeyBits(symmetricKey.length * 8);
	  // mode 0: decrypt
	  dcipher.init(Rc2Cipher.DECRYPT_MODE, symmetricKey,iv);
	  byte[] plaintext = dcipher.doFinal(data);
	  if (2 > log.getDebugLevel()){
	  }
	  return plaintext;
	}

	/** Decrypt, check the embedded hash and strip it.
	@returns byte[] decoded data.
	*/
	public static final byte[] decryptDataWithMAC(byte []header, byte[] password, byte[] ivBytes
	)
	throws VerisignException
	{
		// Must use the same key and IV as encryptDataWithMAC's three-argument form. Error code
		// 16652 is thrown if the embedded hash does not match.
		byte[] unhashed = decrypt(header, password, ivBytes);
		if (integrityOK(unhashed)) {
			return stripHash(unhashed);
		}
		else {
			throw new VerisignException(16652);
		}
	}
	
	
	/** Generate some random bytes.
		@param numberOfBytes How many bytes to generate.
		@return byte[]  The Randomness.
	*/
	public static final byte[] generateRandomBytes(int numberOfBytes)
	{
	  /*Create a buffer and populate 'er*/
	  SecureRandom secRandom = new SecureRandom();
	  // Zero gives an empty array; a negative count throws NegativeArraySizeException.
	  byte[] buffer = new byte[numberOfBytes];
	  secRandom.nextBytes(buffer);

	  if (2 > log.getDebugLevel()){
	  }
	  return buffer;
	}

	/** Check the integrity of the data by validating the embedded hash.

	@returns boolean  The results of the comparison of actual to derived hash
	*/
	public static final boolean integrityOK(byte[] testBytes) throws VerisignException {
          byte[] embeddedHash = new byte[CryptoUtil.SHA_HASH_SIZE];
	  byte[] derivedHash;

	  // testBytes must be at least SHA_HASH_SIZE (20) bytes long, or arraycopy throws. With
	  // exactly 20 bytes, the hash is checked against the digest of empty data.
	  System.arraycopy(testBytes, 0, embeddedHash, 0, CryptoUtil.SHA_HASH_SIZE);
	  derivedHash = getDigest(stripHash(testBytes));
	  
	  boolean valid = Tools.areEqual(embeddedHash, derivedHash);
	  
	  if (2 > log.getDebugLevel()){
	  }
	  
	  return valid;
	}


	/** Add an integrity hash to a byte array.
	@param toHash byte array to add hash to
	@return byte array with hash at front
	*/
	public static final byte[] addHash(byte[] toHash) throws VerisignException{
		// Example: a 5-byte input yields 25 bytes, with the SHA-1 digest at 0–19 and the input at
		// 20–24.
		byte[] derivedHash = getDigest(toHash);
		byte[] hashedData = new byte[toHash.length +  derivedHash.length];
		System.arraycopy(derivedHash, 0, hashedData ,0,  derivedHash.length);
		System.arraycopy(toHash, 0, hashedData , derivedHash.length, toHash.length);
		return hashedData;
	}

	/** Remove the integrity hash from a byte array.
	@param toStrip byte array to remove  hash from
	@return modified array
	*/
	public static final byte[] stripHash(byte[] toStrip) {
		// Input shorter than 20 bytes gives a negative size and NegativeArraySizeException.
		byte[] strippedBytes = new byte[toStrip.length - SHA_HASH_SIZE];
		System.arraycopy(toStrip, SHA_HASH_SIZE, strippedBytes, 0, strippedBytes.length);
		return strippedBytes;
	}


	/**
	* Verifies an RSA signature.
	* <p>The decrypted signature is either a bare MD5 digest or a structure holding
	* the digest OID and the digest; in the latter case the OID determines the hash type.
	* @param signedBytes
	* @param signature
	* @param publicKey
	* @return boolean
	*/
	public static final boolean verifySignature(byte[] signedBytes,
	 byte[] signature, PublicKey publicKey) throws VerisignException {
	    
	    boolean validSignature = false;
	    
        try {
            // Step 1: Decrypt the digest and compute the corresponding digest
	        byte[] decryptedDigest = rsaDecrypt(signature, publicKey);
			// This MD5 is compared only on the bare-digest path below. The structured path
			// computes its own digest from the OID.
			byte[] computedDigest = getMd5Digest(signedBytes);
	    
            // Step 2: Extract the ASN.1 signature object 
	        if (decryptedDigest.length > MD5_HASH_SIZE) {
	        	// It's a valid object. Hence, extract the object identifier
	            Sequence digestObj = (Sequence)Asn1Object.decode(decryptedDigest);
	    
	            // Step 3: Extract the digest OID
                ObjectIdentifier digestOid =  (ObjectIdentifier)
                		((Sequence)digestObj.getComponents().elementAt(0)).getComponents().elementAt(0);
                String oid = digestOid.getOid();
            
	            // Step 4: Extract the reported digest
                OctetString digestOctets = (OctetString)digestObj.getComponents().elementAt(1);
                byte[] reportedDigest = digestOctets.getBytes();

                // Step 5: Compute the corresponding digest, based on the OID        
                byte[] algoDigest = null;
                
                // Only the MD5 and SHA-1 OIDs are accepted. The signed bytes are re-hashed with
                // the algorithm the signature names, not with the MD5 computed earlier.
                if (oid.equals("1.2.840.113549.2.5")) {
                	// Derive MD5 Digest value
                	algoDigest = getDigest(signedBytes, MD5_HASH_ALG);
                } else if (oid.equals("1.3.14.3.2.26")) {
                	// Derive SHA1 Digest value
                    algoDigest = getDigest(signedBytes, SHA_HASH_ALG);
                } else {
                	// Only MD5 and SHA1 digests are supported
		            PtaSecurityException pse =  new PtaSecurityException(
		                16652,
		                "Cannot Verify Signature"
		            ) ;
                  	log.error("Error: Cannot Verify Signature", pse);
		            throw pse;
                }

                // Step 6: Compare the two digests
                validSignature = Tools.areEqual(algoDigest, reportedDigest);
	        } else {
	           // No ASN.1 object was detected, so use the MD5 digest directly
               validSignature = Tools.areEqual(computedDigest, decryptedDigest);
	        }
        } catch (PaddingException bpe) {
        	// Although we decrypted the signature, the padding was incorrect
        	validSignature = false;        	
        } catch (Exception ioe) {
        	// Generic catch
        	PtaSecurityException pse =  new PtaSecurityException(
                16652,
                "Cannot Verify Signature"
            );
          	log.error("Error: Cannot Verify Signature", pse);
            throw pse;
        }
	    
	    if (2 > log.getDebugLevel()) {
	    	
	    }
	    
	    return validSignature;	
	}    

    /**
     * Read failures are printed and rethrown to the caller.
     */
    private static Properties loadProperties(InputStream is) throws IOException
    {
        Properties props = new Properties();

        // Load
        try
        {
            System.out.println( "Loading preferences from an input stream." );
            props.load( is );
        }
        catch ( IOException ioe )
        {
            System.out.println( "Couldn't read the preferences from an input " +
                        "stream." );
            ioe.printStackTrace();
            throw ioe;
        }
        // Return
        return (props);
    }

  /**
   * args[0] names a properties file supplying decimal Modulus and Exponent strings and a Data
   * string. Data is decoded by HascCoder, then RSA-encrypted with block type 2.
   */
  public static void main(String[] args)
  {
    Properties fileProperties = null;
    File file = null;

    file = new File("C:\\work\\concurrency\\testdata\\" + args[0]);
    try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
    {
        fileProperties = loadProperties(in);
    }
    catch (IOException ioe)
    {
        System.out.println("Couldn't read preferences from file: " + file.getAbsolutePath());
        return;
    }

    String modulus = fileProperties.getProperty("Modulus");
    String publicExponent = fileProperties.getProperty("Exponent");

    String data = fileProperties.getProperty("Data");
    byte[] rawData = data.getBytes();

    BigInteger mod = new BigInteger(modulus);
    BigInteger pubEx = new BigInteger(publicExponent);
    RsaPublicKey pubKey = new RsaPublicKey(mod,pubEx);
    HascCoder coder = new HascCoder();

    byte[] codedData = coder.decode(rawData);

    byte[] encData = null;
    try
    {
        encData = rsaEncrypt(codedData, pubKey);
    }
    catch( VerisignException ve )
    {
        ve.printStackTrace();
    }

    System.out.println("Encrypted Data = \n" + Tools.wrap(Tools.hexDump(encData, (byte) 1, true), 48));
  }


}
