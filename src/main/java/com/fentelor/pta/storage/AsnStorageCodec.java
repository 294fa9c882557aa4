package com.fentelor.pta.storage;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.OctetString;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements subset of StorageCodec, using the ASN.1 format
 */
public class AsnStorageCodec extends StorageCodec {

    private static final Log logger =
            Log.getInstance(AsnStorageCodec.class.getName());

    private static final int KEY_TYPE_BYTES = 1;
    private static final int KEY_TYPE_STRING = 2;
    private static final int FLAG_4 = 4;

    private FormatVersion formatVersion = null;

    public AsnStorageCodec(ProfileDatabase database) {

        super(database);
    }


    public void decode(byte saved[]) throws StorageDecodeException,
            CryptoStorageException {
        Sequence savedAppInfoASN = new Sequence();
        Sequence savedCertificatesASN = new Sequence();
        Sequence encryptedDataASN = null;
        Sequence sequenceASN;
        if (saved == null)
            throw new StorageDecodeException(16659, new NullPointerException());
        try {
            encryptedDataASN = (Sequence) Asn1Object.decode(saved);
        } catch (Asn1Exception ex) {
            throw new StorageDecodeException(16659, ex);
        }
        // Get plaintext section

        sequenceASN = (Sequence) encryptedDataASN.getComponents().elementAt(0);

        // ProfileVersion SEQUENCE
        Sequence profileVersionSequenceASN = (Sequence) sequenceASN.getComponents().elementAt( 1 );
        // get the major version
        int major = ( ( AsnInteger ) profileVersionSequenceASN.getComponents().elementAt(0)).getInt();
        // get the minor version
        int minor = ( ( AsnInteger ) profileVersionSequenceASN.getComponents().elementAt(1)).getInt();
        // get the revision
        int revision = ( ( AsnInteger ) profileVersionSequenceASN.getComponents().elementAt(2)).getInt();
        // get the build
        int build = ( ( AsnInteger ) profileVersionSequenceASN.getComponents().elementAt(3)).getInt();
        // set the internal formatVersion to match the formatVersion we process
        formatVersion = new FormatVersion( major, 
                minor,
                revision,
                build );

        //Certificate SEQUENCE
        savedCertificatesASN = ( Sequence ) sequenceASN.getComponents().elementAt(4);
        Vector certificateData = readCertificates( savedCertificatesASN );

	super.profile.setCertificates(certificateData);

        // ApplicationInfo SEQUENCE marker:
        savedAppInfoASN = (Sequence) sequenceASN.getComponents().elementAt(5);
        Vector appInfos = readApplicationInfos(savedAppInfoASN, false);
        super.profile.setApplicationInfo(appInfos, false);

        // get the encrypted section
        encryptedDataASN = (Sequence) encryptedDataASN.getComponents().elementAt(1);
        
        if ( this.profile.isVersionSupported( this.formatVersion ) ) {
		sequenceASN = ( Sequence ) encryptedDataASN.getComponents().elementAt( 0 );
		byte[] salt = null;
                if ( this.formatVersion.getMajor() > 2 ) {
			salt = ( ( OctetString ) sequenceASN.getComponents().elementAt( 0 ) ).getBytes();
                }
                else
		{
			salt = Tools.reverse( ( ( OctetString ) sequenceASN.getComponents().elementAt( 0 ) ).getBytes() );
                }
		int iterationCount = ( ( AsnInteger ) sequenceASN.getComponents().elementAt( 1 ) ).getInt();
                super.profile.doSalt( true );
                super.profile.setSalt( salt, iterationCount );
	}
	else
	{
                super.profile.doSalt( false );
	}
        
        
        OctetString encryptedData = (OctetString) encryptedDataASN.getComponents().elementAt(1);
        byte decrypted[] = null;
        if ( this.formatVersion.getMajor() > 2 ) {
		decrypted = super.profile.decrypt( encryptedData.getBytes() );
        }
        else
	{
		decrypted = super.profile.decrypt( Tools.reverse( encryptedData.getBytes() ) );
        }
        
        try {
            encryptedDataASN = (Sequence) Asn1Object.decode( decrypted );
        } catch (Asn1Exception ex) {
            throw new StorageDecodeException(16659, ex);
        }
    
        // The Private Key Set is stored in the elements of the sequence.
        // Get the private Key Sequence Vector's elements.
        sequenceASN = (Sequence) encryptedDataASN.getComponents().elementAt(1);
        Hashtable c = new Hashtable();
        if (sequenceASN.getComponents().size() > 1)
            c = readKeyValueMap(
                    (Sequence) sequenceASN.getComponents().elementAt(1), KEY_TYPE_BYTES);
        super.profile.setPrivateKeys(c);

        //Do protected Application Info
        savedAppInfoASN = (Sequence) encryptedDataASN.getComponents().elementAt(2);
        appInfos = readApplicationInfos(savedAppInfoASN, true);
        super.profile.setApplicationInfo(appInfos, true);

        // now do the User Data
        savedAppInfoASN = (Sequence) encryptedDataASN.getComponents().elementAt(3);
        c = new Hashtable();
        if (savedAppInfoASN.getComponents().size() > 1)
            c = readKeyValueMap((Sequence) savedAppInfoASN.getComponents().elementAt(
                    1), KEY_TYPE_BYTES);
        super.profile.setInformationBlobs(c);


    }


    public byte[] encode() throws StorageEncodeException {
        Sequence profileRepresentation = new Sequence();
        Sequence c = null;

        //
        // Unencrypted Section
        //
        Sequence plainTextASN = new Sequence();
        profileRepresentation.addComponent(plainTextASN);
        //
        // Generator comment... don't muck with the generator comment
        plainTextASN.addComponent(encodeString("This file is generated by Example Corp. Do NOT edit."));
        //
        // Storage Version(Sequence of Integers)
        c = new Sequence();
        plainTextASN.addComponent(c);
        c.addComponent(new AsnInteger(ProfileDatabase.STORAGE_VERSION.getMajor(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.STORAGE_VERSION.getMinor(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.STORAGE_VERSION.getRevision(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.STORAGE_VERSION.getBuild(), 4));
        //
        // PTA Version(Sequence of Integers)
        c = new Sequence();
        plainTextASN.addComponent(c);
        c.addComponent(new AsnInteger(ProfileDatabase.PTA_VERSION.getMajor(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.PTA_VERSION.getMinor(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.PTA_VERSION.getRevision(), 4));
        c.addComponent(new AsnInteger(ProfileDatabase.PTA_VERSION.getBuild(), 4));
        //
        // Password strength, an integer of 4 bytes length
        plainTextASN.addComponent(new AsnInteger(ProfileDatabase.PASSWORD_STRENGTH, 4));

        // Certificates
        // Certificates(Sequence of TrustedCertificates)
        c = new Sequence();
  
	writeCertificates( super.profile.getCertificates(), c );

        plainTextASN.addComponent(c);

        c = new Sequence();
        writeApplicationInfos(super.profile.getApplicationInfo(false), c,
                false);
        plainTextASN.addComponent(c);

        //
        // Encrypted Section
        //
        Sequence encryptedASN = new Sequence();
        profileRepresentation.addComponent(encryptedASN);
	Sequence saltASN = new Sequence();
	encryptedASN.addComponent( saltASN );

	//
        // Plaintext
        //
        plainTextASN = new Sequence();
        // Generator comment - Decrypted
        plainTextASN.addComponent(encodeString(
                "This file is generated by Example Corp. Do NOT edit."));
       
        // Private Key Set(Sequence)
        c = new Sequence();
	Hashtable privateKeys = super.profile.getPrivateKeys();
	c.addComponent( new AsnInteger( privateKeys.size(), 4 ) );
        c.addComponent(writeKeyValueMap(privateKeys));
        plainTextASN.addComponent(c);

        //
        // Protected Section
        c = new Sequence();
        writeApplicationInfos(super.profile.getApplicationInfo(true), c, true);
        plainTextASN.addComponent(c);

        //
        // Information blobs(Sequence)
        //
        c = new Sequence();
        Hashtable infoBlobs = super.profile.getInformationBlobs();
        c.addComponent(new AsnInteger(infoBlobs.size(), 4));
        c.addComponent(writeKeyValueMap(infoBlobs));
        plainTextASN.addComponent(c);

        //
        // Encrypt ASN and add it to the overall database
        //
        super.profile.doSalt( true );
        byte[] ciphertext = super.profile.encrypt(plainTextASN.encode());
        //Salt
        saltASN.addComponent(new OctetString(super.profile.getSalt()));
        saltASN.addComponent(new AsnInteger(super.profile.getIterationCount(), 4));
        //Encrypted data
        encryptedASN.addComponent(new OctetString(ciphertext));


        return profileRepresentation.encode();
    }


    //
    // Helper to write the certificates into asn.1
    //
    private void writeCertificates( Vector certificates, Sequence parentASN ) 
	    throws StorageEncodeException {
	    
	//Number of certificates
	parentASN.addComponent(new AsnInteger( certificates.size(), 4 ) );

	Sequence certificateASN = new Sequence();
	parentASN.addComponent(certificateASN);


	//Add each individual certificate
	for (int i =0; i < certificates.size(); i++) {

		Sequence c = new Sequence();

		StoredCertificate tcd = (StoredCertificate) 
			certificates.elementAt(i);

		//Raw certificate
		c.addComponent(new OctetString(tcd.getRawEncoded()));

		//Properties set for this certificate
		Hashtable properties = tcd.getProperties();
		c.addComponent( new AsnInteger( properties.size(), 4 ) );
		if (!properties.isEmpty())
		c.addComponent(writeKeyValueMap(properties));

		certificateASN.addComponent(c);

	} //for
    }


    //
    // Helper to write the application information
    //
    private void writeApplicationInfos( Vector appInfos, Sequence parentASN, boolean doProtected )
            throws StorageEncodeException {
	    //Number of applications
        parentASN.addComponent(new AsnInteger(appInfos.size(), 4));
        Sequence appsASN = new Sequence();
        parentASN.addComponent(appsASN);
        //For each application
        for (int i = 0; i < appInfos.size(); i++) {
            Sequence c = new Sequence();

            AppStorage app = (AppStorage) appInfos.elementAt(i);
            OctetString name = encodeString(app.getName());
            OctetString hostname = encodeString(app.getHostName());
            c.addComponent(name);
            c.addComponent(hostname);
            if (doProtected) {
                c.addComponent(encodeString(app.getHostWildCard()));
                String domains[] = app.getReadOKDomains();
                //Number of allowed read domains
                c.addComponent(new AsnInteger(domains.length, 4));
                String domainList = AppStorage.getStringFromArray(domains,
                        domains.length, ",");
                c.addComponent(encodeString(domainList));

                domains = app.getWriteOKDomains();
                //Number of allowed write domains
                c.addComponent(new AsnInteger(domains.length, 4));
                domainList = AppStorage.getStringFromArray(domains,
                        domains.length, ",");
                c.addComponent(encodeString(domainList));

            }
            Hashtable properties = app.getProperties();
            c.addComponent(new AsnInteger(properties.size(), 4));
            //Map of values.
            c.addComponent(writeKeyValueMap(properties));

            appsASN.addComponent(c);

        }

    }


    private Vector readCertificates(Sequence savedASN) throws StorageDecodeException {
	// get the sequence of certificates
	if ( savedASN.getComponents().size() == 1) return new Vector();
	Constructed trustedCertificateSequenceASN = 
		(Sequence)savedASN.getComponents().elementAt(1);

	Vector certificates = new Vector();
	for (int i = 0; i < trustedCertificateSequenceASN.getComponents().size();
		i++) {
		
		//get the ith trusted certificate
		Sequence trustedCertificateASN = (Sequence) trustedCertificateSequenceASN.getComponents().elementAt( i );
		//convert the OCTET STRING into bytes
		byte[] encodedCertificate = null;
		//get the encoded certificate
		OctetString encodedCertificateASN = (OctetString) trustedCertificateASN.getComponents().elementAt( 0 );
		//get the encoded certificate bytes
		if ( this.formatVersion.getMajor() > 2 ) {
			encodedCertificate = encodedCertificateASN.getBytes();
                }
                else
		{
			encodedCertificate = Tools.reverse( encodedCertificateASN.getBytes() );
                }
		//get the certificate properties
		Hashtable properties = new Hashtable();
		if ( trustedCertificateASN.getComponents().size() > 2 ) {
			properties = readKeyValueMap( (Sequence) trustedCertificateASN.getComponents().elementAt(2), KEY_TYPE_STRING );
                }
		//build the certificate
		StoredCertificate trustedCertificate = new StoredCertificate( encodedCertificate, properties );
      		//add to certificate to collection of certificates
		certificates.addElement(trustedCertificate);
	} //end for
	return certificates;
    } //end readCertificates

    
    private Vector readApplicationInfos(Sequence savedInfo, boolean protectedData) 
	    throws StorageDecodeException {
	    //If there are no applications, return an empty set.
	    if (savedInfo.getComponents().size() == 1) return new Vector();

	    //There are applications!  Let's find them.
	    
	    Constructed appInfoSequence = (Sequence) savedInfo.getComponents().elementAt(1);
	    Vector appInfos = new Vector();
	    //For each set of application information:
	    for (int i = 0; i < appInfoSequence.getComponents().size(); i++) {
		    Constructed currentSequence =
		    	(Sequence)appInfoSequence.getComponents().elementAt(i);

		    //This must match as is written to file
		    int index = 0;

		    //GET APPLICATION NAME
		    OctetString savedStru = (OctetString)
			    currentSequence.getComponents().elementAt(index++);	
		    String appName = decodeString(savedStru);

		    //GET HOST NAME
		    savedStru = (OctetString)
			    currentSequence.getComponents().elementAt(index++);	
		    String hostName = decodeString(savedStru);

		    //GET WILDCARD
		    String wildCard = null;
		    //GET READ DOMAIN WILDCARD COUNT
		    int readDomainCount = 0;
		    //GET READ DOMAINS
		    String readDomains = null;
		    //GET WRITE DOMAIN WILDCARD COUNT
		    int writeDomainCount = 0;
		    //GET WRITE DOMAINS
		    String writeDomains = null;
		    if (protectedData && this.formatVersion.getMajor() > 3) {
			    savedStru = (OctetString) 
				    currentSequence.getComponents().elementAt(index++);
			    wildCard = decodeString(savedStru);

			    //GET INT
			    readDomainCount =
				    ((AsnInteger) currentSequence.getComponents().
				    	elementAt(index++)).getInt();
			    
			    savedStru = (OctetString) 
				    currentSequence.getComponents().elementAt(index++);
			    readDomains = decodeString(savedStru);

			    writeDomainCount =
				    ((AsnInteger) currentSequence.getComponents().
				    	elementAt(index++)).getInt();
			    
			    savedStru = (OctetString) 
				    currentSequence.getComponents().elementAt(index++);
			    writeDomains = decodeString(savedStru);
		    }
		    
		    //SKIP SIZE
		    index++;
		    Hashtable c = null;
		    if(currentSequence.getComponents().size() <= index) {
			    c = new Hashtable();
		    } else {
			    c = readKeyValueMap(
				(Sequence) currentSequence.getComponents().elementAt(index++),
				KEY_TYPE_STRING);
		    }
		    AppStorage appInfo = null;
		    if (protectedData && this.formatVersion.getMajor() > 3) {
			    appInfo =
			    new AppStorage(appName, hostName, 
					    wildCard, 
					    readDomainCount, readDomains, 
					    writeDomainCount, writeDomains,
					    c);
		    } else {
			    appInfo = new AppStorage(appName, hostName, c);
		    }

		    appInfos.addElement(appInfo);
	    }//for
	    return appInfos;
	    
    }
    


    private Hashtable readKeyValueMap(Sequence savedData, int keyType)
            throws StorageDecodeException {
        Hashtable c = new Hashtable();
        //for each key/value
        for (int i = 0; i < savedData.getComponents().size(); i++) {

            Sequence savedCompositeDatum = (Sequence) savedData.getComponents().elementAt(i);

            //This *must* match as is written.
            //GET KEY
            OctetString savedStru = (OctetString) savedCompositeDatum.getComponents().elementAt(0);
            //GET VALUE
            OctetString value = (OctetString) savedCompositeDatum.getComponents().elementAt(1);

            Object key = null;
            // raw byte key
            if (keyType == KEY_TYPE_BYTES) {
                if (this.formatVersion.getMajor() > 2) {
			key = savedStru.getBytes();
                }
                else
		{
			key = Tools.reverse( savedStru.getBytes() );
                }
            // string key
            } else if (keyType == KEY_TYPE_STRING) {
                key = decodeString(savedStru);
            }
            
            byte[] readValue = null;
            // newer formats store the value as is
	    if ( this.formatVersion.getMajor() > 2 ) {
		    readValue = value.getBytes();
            } // otherwise, reverse the bytes
	    else
            {
		    readValue = Tools.reverse( value.getBytes() );
            }
            c.put(key, readValue);
        }
	return c;
    }
    

    private Sequence writeKeyValueMap(Hashtable data) throws StorageEncodeException {
        Sequence s = new Sequence();
        for (Enumeration e =
                data.keys(); e.hasMoreElements();) {
            Sequence c = new Sequence();

            Object key = e.nextElement();
            OctetString encodedKey = null;
            if (key instanceof String) {
                encodedKey = encodeString((String) key);
            } else {
                encodedKey = new OctetString(
                        (byte[]) key);
            }
	    byte[] values = (byte[]) data.get(key);
	    OctetString encodedValue = new OctetString(values);

            c.addComponent(encodedKey);
            c.addComponent(encodedValue);
            s.addComponent(c);

        }
        return s;
    }


    // Converts raw bytes into encoded strings
    private String decodeString(OctetString savedStru) throws StorageDecodeException {
        if ( this.formatVersion.getMajor() > 2 ) {
		return Tools.storageBytesToUnicode(savedStru.getBytes());
        }
        else
        {
		return Tools.storageBytesToUnicode(Tools.reverse(savedStru.getBytes()));
        }
    }

    // encode strings as bytes
    private OctetString encodeString(String name) throws StorageEncodeException {
        return new OctetString(Tools.unicodeToStorageBytes(name));
    }

}
