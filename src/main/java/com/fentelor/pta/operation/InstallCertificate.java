package com.fentelor.pta.operation;

import com.fenlalix.security.asn1.TaggedObject;
import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.Asn1Object;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.crypto.RsaKeyBase;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.GUIDFactory;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
* This class installs the certificate and chain into the Certificate Database 
* and gives it the right privileges.
*/

public class InstallCertificate extends Operation {
  private static final Log log =
        Log.getInstance(InstallCertificate.class.getName());
  private static final int KEY_GEN_FLAG = 1;
  private static final int KEY_EXISTS = 1234;
  private static final int IS_EXPORTABLE = 1;
  private static final int DWORD_SIZE = 4;
  private static final int CAPI_BYTEARRAY_SIZE = 56;
  private static final int PUBKEY_BYTEARRAY_SIZE = 75;


  private SLARecorder slaRecorder = SLARecorder.getInstance(InstallCertificate.class.getName());

  /**
   * Only the first certificate in the signedData set is installed as the user's certificate, under
   * a new container name with store "MY". Later certificates not already stored are added with
   * store "CA" so the chain can be rebuilt.
   */
  public void doOp() throws VerisignException {

    try{

      slaRecorder.start();

      /*
       * get input: CertInstallList pkcs7
       */

      byte pkcs7[] = (byte[]) preferences.get("CertInstallList");
      /*
       * get preferences:
       */
      AbstractStorage storage = (AbstractStorage) 
                                preferences.get("Storage");

      if (pkcs7 == null) {
        log.error("Cert Install List pkcs7 not present");
        throw
        new VerisignException(16683);
      }

      if (storage == null) {
        throw
        new VerisignException(16682);
      }

      /*
       * Get the profile database.
       */
      ProfileDatabase profileDb = storage.getDB();

      /*
       * process input: decode the pkcs7 contentInfo
       */
      Constructed signedPKCS7 = new Sequence();

      try {
        // A decode failure is only logged. The method then continues with the empty Sequence created
        // above.
        signedPKCS7 = (Sequence) Asn1Object.decode(pkcs7);
      }
      catch (Asn1Exception e) {
        log.error("Could not ASN.1 decode the certificate install pkcs7.", e);
      }

      Vector storedCerts = 
         profileDb.getCertificates();
      Hashtable infoBlobs = 
                  profileDb.getInformationBlobs();

      /* ================ contentInfo: explicit content holding the signedData */
      TaggedObject content = (TaggedObject) signedPKCS7.getComponents().elementAt(1);
      Sequence contentInfo = (Sequence) content.getComponent();

      /* ================ signedData: version, digestAlgorithms,
                            contentInfo, certificates */
      TaggedObject certBlock = (TaggedObject) contentInfo.getComponents().elementAt(3);

      /*
       * Now enumerate through the certificates in certBlock and
       * add them to our Vector/Hashtable representation of the Certificate
       * database.
       */
      Enumeration certs = certBlock.getComponents().elements();

      int toBeInstalled = 0;
      
      while (certs.hasMoreElements()) {
        Sequence nextBlock = (Sequence) certs.nextElement();

        /* get a StoredCertificate */
        StoredCertificate sc = new StoredCertificate(nextBlock.encode());

        // The counter only tells the first certificate apart from the rest. It is never more than
        // 1.
        if(toBeInstalled==0) { //the first certificate is the one being installed
          toBeInstalled++;

          /* make sure the private key is accessible */
          if (!profileDb.isPrivateKeyAccessible(sc)) {
            throw
              new InvalidCertException(16666);     
          }
          else{
            /* check to see that we're not installing a cert already 
             * installed
             */
            if ( contains(storedCerts, sc) ) {
              // A certificate that is already installed is rejected with DuplicateCertException.
              // That exception is caught and rethrown unchanged below.
              log.warn("This certificate has already been installed in the profile.  Certificate ignored" + sc);
              
              throw
                new DuplicateCertException(16667);
            }
                    
            /* install the certificate */
            String containerName = GUIDFactory.createGUID();
            sc.setProperty("ContainerName", containerName);
    
            /* tell the application where to put the certificate */
            sc.setProperty("CertStore", "MY");
                    
    
            /* add the Certificate to our Storage in memory */
            storedCerts.addElement(sc); 
            //store this certificate into preferences as the installed
            //certificate
            preferences.set("InstalledCert", sc);

            /* write the key container information */
            RsaKeyBase pubKey = (RsaPublicKey) sc.getX509().getPublicKey();
            
            byte[] digest = null;
            try {
              // A digest failure is only logged, and the null digest is then passed to the blob
              // builder.
              digest = CryptoUtil.getDigest(pubKey.getLengthValueEncoded());
            } 
            catch (VerisignException e) {
              log.error("Could not generate hash of public key", e);
            }

            byte[] keyContainerInfo = createKeyContainerInfoBlob(KEY_GEN_FLAG, digest);
            // The info blob is keyed by the same container name stored on the certificate. That
            // shared key is what links the certificate to its key record.
            infoBlobs.put(containerName, keyContainerInfo);
          } 
        } else { //this is not the first certificate in the chain we've been given
          if ( contains(storedCerts, sc) ) {
            // Chain certificates already present are skipped quietly rather than treated as
            // duplicates.
            continue;
          }
          else{         
            /* Set the property to CA Store */
	    sc.setProperty("CertStore", "CA");
            //Add so that we can recover the chain
            storedCerts.addElement(sc); 
          }
        }
      }

      // The timing is recorded only when the whole loop finishes without an exception.
      slaRecorder.stop();
      slaRecorder.recordSLA("ATS::PTS::SLA_INSTALLCERTIFICATE");

    }
    catch(DuplicateCertException de){
      throw de; 
    }
  } /* doOp */

  public void cleanUp() {
    preferences.clear("CertInstallList");
  }

  /**
   * Return our name.
   */
  public String getName() { return("InstallCertificate"); }


	/**
	 * Builds the 56-byte block 4 + 4 + 20 + 28. This adds up only if Tools.getBytes returns 4
	 * bytes and the hash is 20 bytes. A longer piece overflows the array and makes arraycopy
	 * throw.
	 */
	private byte[] createKeyContainerInfoBlob(int keyGenFlag, 
         byte[] publicKeyHash) {
	  
    /*
     * The key container information blob is structured as follows
     * (offsets in decimal):
     *
     * Offset  Size  Name
     * ------  ----  ----
     * 0        4    version (1234)
     * 4        4    exportable flag (1)
     * 8       20    public key hash
     * 28      28    unused (set to 0xCC)
     *
     * If the key was not generated here, the unused bytes come first.
     */

    byte[] keyHashBlob = new byte[CAPI_BYTEARRAY_SIZE];
    byte[] versionBytes = null;
    byte[] dwIsExportableBytes = null;
    byte[] pubkeyHashBytes = null;
    byte[] unused = null;

    versionBytes = Tools.getBytes(KEY_EXISTS, (byte) DWORD_SIZE);
    dwIsExportableBytes = Tools.getBytes(IS_EXPORTABLE, (byte) DWORD_SIZE);
    pubkeyHashBytes = publicKeyHash;  //size is 20 in our case
    unused = new byte[28];

    //initialize the unused byte array to 0xCC
    for(int i=0; i < unused.length; i++) unused[i] = (byte) 0xCC;
    
    //Now put all these into a byte array
    int idx = 0; //the current counter for the index into the keyHashBlob
    // Only KEY_GEN_FLAG puts the fields first (version at 0, flag at 4, hash at 8, fill at 28).
    // Any other flag puts the fill first, so the fields land at 28, 32 and 36.
    if(keyGenFlag == KEY_GEN_FLAG){//we generated the key. So we put the unused at the end
      //and insert others in the beginning
      System.arraycopy(versionBytes, 0, keyHashBlob, idx, versionBytes.length);
      idx+= versionBytes.length;
      System.arraycopy(dwIsExportableBytes, 0, keyHashBlob, idx, dwIsExportableBytes.length);
      idx += dwIsExportableBytes.length;
      System.arraycopy(pubkeyHashBytes, 0, keyHashBlob, idx, pubkeyHashBytes.length);
      idx += pubkeyHashBytes.length;
      System.arraycopy(unused, 0, keyHashBlob, idx, unused.length);
    }
    else{ //insert unused at the beginning. put the keygen only bytes at the end
      System.arraycopy(unused, 0, keyHashBlob, idx, unused.length);
      idx += unused.length;
      System.arraycopy(versionBytes, 0, keyHashBlob, idx, versionBytes.length);
      idx += versionBytes.length;
      System.arraycopy(dwIsExportableBytes, 0, keyHashBlob, idx, dwIsExportableBytes.length);
      idx += dwIsExportableBytes.length;
      System.arraycopy(pubkeyHashBytes, 0, keyHashBlob, idx, pubkeyHashBytes.length);
    }
    
    return keyHashBlob;
  }
 
  /**
   * Compares with sameAs rather than equals, and stops at the first match.
   */
  private boolean contains(Vector certificates, StoredCertificate certificate){
	  boolean foundCert = false;
	  Enumeration localCertEnum = certificates.elements();
	  while(localCertEnum.hasMoreElements() && (!foundCert)){
		  StoredCertificate nextCertInDB = (StoredCertificate)localCertEnum.nextElement();
		  if(nextCertInDB.sameAs(certificate))
			foundCert = true;
	  }
	  return foundCert;
  }

} // class InstallCertificate
