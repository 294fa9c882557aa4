package com.fentelor.pta.storage;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.x509.Certificate;
import com.fenlalix.security.x509.X500Name;
import com.fenlalix.security.x509.AttributeTypeAndValue;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.util.LocaleUtil;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
A stored certificate is an arbitrary certificate blob together with some meta
data. It is expected that a stored certificate can contain an x.509 certificate.
 */
public class StoredCertificate
{
   private static final Log log = Log.getInstance(StoredCertificate.class.getName());
	
	/** Friendly name for the certificate property name */
	public final static String FRNDLY_NAME = "FrndlyName";
	
	/**
	 * Display string for the certificate.
	 */
	public final static String DISP_STRING = "DispString";

	/**
	 * <code>LOGO_URL</code> is used to store a logo URL.
	 */
	public final static String LOGO_URL = "LogoUrl";
	
	/**
	 * <code>TEXTURE_URL</code> is used to store a texture URL.
	 */
	public final static String TEXTURE_URL = "TextureUrl";

	/**
	 * <code>CONTAINER_NAME</code> is used to store the Container name.
	 */
	public final static String CONTAINER_NAME = "ContainerName";
	
	/**
	 * The <code>CERT_STORE</code> constant is used as a certificate storage
	 * property name and is expected to store one of two enumerated string values,
	 * <code>MY</code> or <code>CA</code> to indicate whether this certificate
	 * represents a certificate issued to the user, or a certificate authority.
	 */
	public final static String CERT_STORE = "CertStore";
	
	/**
	 * The number of properties stored explicitly on construction of a cert.
	 */
	// make sure to sync with constants defined below
	public static final int PROPERTY_LIST_SIZE = 8;

	/**
	 * The <code>ISSUER_DN</code> constant represents the certificate property
	 * name of the issuer DN
	 */
	public static final String ISSUER_DN = "IssuerDN";
	
	/**
	 * The <code>EXPIRY_DATE</code> constant represents the expiry date of a
	 * certificate.
	 */
	public static final String EXPIRY_DATE = "ExpiryDate";

	/**
	 * The <code>EFFECTIVE_DATE</code> constant represents the effective date of a
	 * certificate.
	 */
	public static final String EFFECTIVE_DATE = "EffectiveDate";

	/**
	 * The <code>SERIAL_NUMBER</code> constant represents the certificate property
	 * name of the certificate's serial number.
	 */
	public static final String SERIAL_NUMBER = "SerialNumber";

	/**
	 * The <code>SUBJECT_DN</code> constant represents the certificate property
	 * name of the subject DN
	 */
	public static final String SUBJECT_DN = "SubjectDN";

	/**
	 * The <code>KEY_SIZE</code> constant represents the certificate property
	 * name of the public key's key size.
	 */
	public static final String KEY_SIZE = "KeySize";

	/**
	 * The <code>MD5_HASH_PUBLIC_KEY</code> constant represents the certificate 
	 * property name of the public key hash.
	 */
	public static final String MD5_HASH_PUBLIC_KEY = "Md5HashPublicKey";
	/**
	 * The <code>SHA1_HASH_PUBLIC_KEY</code> constant represents the certificate 
	 * property name of the public key hash.
	 */
	public static final String SHA1_HASH_PUBLIC_KEY = "Sha1HashPublicKey";

	private static final String RENEWED_PROPERTY = "Renewed";

	/**
	 * The <code>END_USER_CERT_TYPE</code> constant is used to represent a string value
	 * that indicates a certificate issued to the user.
	 */
	public final static String END_USER_CERT_TYPE = "MY";
	/**
	 * The <code>CA_CERT_TYPE</code> constant is used to represent a string value
	 * that indicates a certificate authority.
	 */
	public final static String CA_CERT_TYPE = "CA";

	public final static String DATE_FORMAT_TEMPLATE = "yyyy.MM.dd G 'at' hh:mm:ss z";

	/**
	 * This list decides which names getProperty reads from the parsed certificate instead of the
	 * table. It must match the eight constants above and PROPERTY_LIST_SIZE.
	 */
	private static Vector KNOWN_PROPERTY_NAMES = new Vector(PROPERTY_LIST_SIZE);
	
	static
	{
		KNOWN_PROPERTY_NAMES.addElement(ISSUER_DN);
		KNOWN_PROPERTY_NAMES.addElement(EXPIRY_DATE);
		KNOWN_PROPERTY_NAMES.addElement(EFFECTIVE_DATE);
		KNOWN_PROPERTY_NAMES.addElement(SERIAL_NUMBER);
		KNOWN_PROPERTY_NAMES.addElement(SUBJECT_DN);
		KNOWN_PROPERTY_NAMES.addElement(KEY_SIZE);
		KNOWN_PROPERTY_NAMES.addElement(MD5_HASH_PUBLIC_KEY);
		KNOWN_PROPERTY_NAMES.addElement(SHA1_HASH_PUBLIC_KEY);
	}

	private static final BigInteger ONE = new BigInteger("1");

	/** DER-encoded certificate */
	private byte[] encoded;

	/** certificate object */
	private Certificate certificate;

	/** properties for the certificate (includes the Frindlyname) */
	private Hashtable properties;

	/** Short date pattern */
	private static final String SHORT_DATE_PATTERN = "M/d/yyyy";
		
	private static final int DATE_STYLE = DateFormat.SHORT;
	private DateFormat dateFormat;

	public StoredCertificate(byte[] encodedCertificate)
	{
		// The two-argument constructor already sets dateFormat, so this assignment repeats that
		// work.
		this(encodedCertificate, new Hashtable());
		//By default, the property "dateFormat" is internationalized to an string of SHORT length 
		//by default
        // use the Preference driven locale as default
        dateFormat = DateFormat.getDateInstance(DATE_STYLE,
                                                LocaleUtil.getLocale(PtaResourceUtil.getPreferences().getString("Locale")));
	}

	public StoredCertificate(byte[] encodedCertificate, Hashtable properties)
	{
		this.encoded = encodedCertificate;
		this.properties = properties;
		//By default, the property "dateFormat" is internationalized to an string of SHORT length 
		//by default
        // use the Preference driven locale as default
        dateFormat = DateFormat.getDateInstance(DATE_STYLE,
                                                LocaleUtil.getLocale(PtaResourceUtil.getPreferences().getString("Locale")));
	}
	
	/**
	 * This method checks a flag to decide whether or not a certificate is one
	 * that was renewed.
	 * @return A boolean value set to true if this certificate was renewed, else
	 * false.
	 */
	public boolean isRenewed()
	{
		String str = getProperty(RENEWED_PROPERTY);
		if(str != null)
		{
			// The flag is stored as decimal text and only exactly 1 counts as renewed; text that
			// is not a number throws NumberFormatException.
			BigInteger bi = new BigInteger(str);
			return bi.equals(ONE);
		}
		return false;
	}
	
	/**
	 * Returns the digest of the DER-encoded certificate in the 'encoded' member.
	 */
	public byte[] getHash() throws com.fentelor.pta.util.VerisignException
	{
	   return CryptoUtil.getDigest(encoded);
	}
	   

	/**
	 * Stores a property in the hashtable of properties for the certificate.
	 *
	 * @param name String
	 * @param value String
	 */
	public void setProperty(String name, String value)
	{		
		try
		{	
			properties.put(name, Tools.unicodeToStorageBytes(value));
		}
		catch(StorageEncodeException sde)
		{
			log.error("Error encoding certificate property value: "  + value, sde);
		}
	}
	
	/**
	 * Get a property value by name, or the specified default value if no property matches the name.
	 *
	 * @param name property name
	 * @param defaultValue default value to return if property is not found
	 * @return property value, or the defaultValue if no property matches
	 */
	public String getProperty(String name, String defaultValue)
	{
		String value = getProperty(name);
		if(value == null)
		{
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Returns a property stored in the hashtable associated with this
	 * certificate.
	 *
	 * @param name String Name of the property to be retrieved.
	 * @return String
	 */
	public String getProperty(String name)
	{
		String retString = null;

		if(KNOWN_PROPERTY_NAMES.contains(name))
		{
			// Reads the certificate field directly, so anything put under one of these names with
			// setProperty is ignored.
			retString = getCertProperty(name);
		}
		else
		{
			try
			{
				Object obj = properties.get(name);
				if(obj != null)
				{
					retString = Tools.storageBytesToUnicode((byte[])obj);
				}
			}
			catch(StorageDecodeException sde)
			{
				log.error("Error decoding certificate property value: "  + retString, sde);
			}
		}
		return retString;
	}
	
	private String getCertProperty(String name)
	{
		// The certificate is parsed lazily, so getX509 runs before its fields are read.
		getX509();
		String retString = null;
		try
		{
			if(name.equals(ISSUER_DN))
			{
				retString = certificate.getIssuerDN().getName();
			}
			else if(name.equals(EXPIRY_DATE))
			{
				retString = certificate.getNotAfter().toString();
			}
			else if(name.equals(EFFECTIVE_DATE))
			{
				retString = certificate.getNotBefore().toString();
			}
			else if(name.equals(SERIAL_NUMBER))
			{
				// Returns the serial number's two's-complement bytes as hex text.
				retString = Tools.hexDump(certificate.getSerialNumber().toByteArray(), true);
			}
			else if(name.equals(SUBJECT_DN))
			{
				retString = certificate.getSubjectDN().getName();
			}
			else if(name.equals(KEY_SIZE))
			{
				retString = new Integer(((RsaPublicKey)certificate.getPublicKey()).getKeySize()).toString();
			}
			else if(name.compareTo(MD5_HASH_PUBLIC_KEY) == 0)
			{
				// The MD5 and SHA-1 digests are returned as hex text, as the serial number is.
				retString = Tools.hexDump(CryptoUtil.getMd5Digest(((RsaPublicKey)certificate.getPublicKey()).getLengthValueEncoded()), true);
			}
			else if(name.compareTo(SHA1_HASH_PUBLIC_KEY) == 0)
			{
				retString = Tools.hexDump(CryptoUtil.getDigest(((RsaPublicKey)certificate.getPublicKey()).getLengthValueEncoded()), true);
			}
		}
		catch(VerisignException ex)
		{
			log.error("Could not extract the value of property " + name + " from an x509 certificate.",
					  ex);
		}
		
		return retString;
	}

	/**
	 * Accessor method for the properties
	 *
	 * @return Hashtable
	 */
	public Hashtable getProperties()
	{
		return properties;
	}

	/**
	 * Return a short description of the certificate. Currently, this
	 * description contains the common name of the certificate subject, the
	 * frindly name of the certificate, and the certificate's expiry date.
	 */
	public String getShortDescription()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getCertName());
		sb.append(", ");
		sb.append(this.getProperty(FRNDLY_NAME));
		sb.append(", Expiry: ");
		sb.append(dateFormat.format(this.getX509().getNotAfter()));		
		return sb.toString();
	}

	/**
	 * Return the value of the CN (common name) attribute of the certificate's
	 * DN (distinguished name).
	 */
	public String getCertName()
	{
		AttributeTypeAndValue attr;
		String retString = "";
		// Assumes the subject DN is an X500Name instance; the certificate is parsed by getX509 first.
		getX509();
		Enumeration attrEnum = ((X500Name)certificate.getSubjectDN()).getAttributeTypeAndValue().elements();
		boolean found = false;

		// Stops at the first CN; returns an empty string if there is none.
		while(attrEnum.hasMoreElements() && !found)
		{
			attr = (AttributeTypeAndValue)attrEnum.nextElement();

			if(null != attr.getType())
			{
				if(attr.getType().equals("CN"))
				{
					retString = attr.getValue();
					found = true;
				}
			}
			else
			{
				log.error("Unexpected! attr.getType() is null for " + attr.getValue());
			}
		}

		return retString;
	}

	/**
	 * Return the X.509 certificate wrapped by this stored certificate.
	 */
	public Certificate getX509()
	{
		if(certificate == null)
		{
			try
			{
				// Parsed lazily and cached. A parse failure is swallowed and leaves certificate
				// null, so the next call tries again and callers get null.
				certificate = new Certificate(encoded);
			}
			catch(Asn1Exception e)
			{
			}
		}

		return certificate;
	}

	/**
	 * Returns a copy of the certificate bytes.
	 */
	public byte[] getEncoded()
	{
		return encoded.clone();
	}

	/**
	 * Returns the shared array without copying, for package use only, such as sameAs.
	 */
	byte[] getRawEncoded()
	{
		return encoded;
	}

	/**
	 * Sets the date format used to format the string representation of the
	 * certificate's not-before and not-after dates.
	 * @param pattern The date format pattern.
	 */
	public void setDateFormat(String pattern)
	{
        Locale loc = LocaleUtil.getLocale(PtaResourceUtil.getPreferences().getString("Locale"));
		dateFormat = new SimpleDateFormat(pattern, loc);
		// A constructor result is never null, so this fallback never runs.
		if(dateFormat == null)
		{
			dateFormat = new SimpleDateFormat(pattern);
		}
	}
	
	/**
	 * Return the 'not before', or effective date of the certiifcate.
	 */
	public String getNotBefore()
	{
		return dateFormat.format(getX509().getNotBefore());
	}

	/**
	 * Return the 'not after', or expiry date of the certiifcate.
	 */
	public String getNotAfter()
	{
		return dateFormat.format(getX509().getNotAfter());
	}

	/**
	 * Return true if the specified StoredCertificate is the same as this
	 * StoredCertificate.
	 */
	public boolean sameAs(StoredCertificate cert)
	{
		return Tools.areEqual(encoded, cert.getRawEncoded());
	}

	public String toString()
	{
		return super.toString();		
	}

}
