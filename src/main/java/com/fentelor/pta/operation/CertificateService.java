package com.fentelor.pta.operation;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.BitString;
import com.fenlalix.security.provider.AlgorithmTable;
import com.fenlalix.security.x509.Extensions;
import com.fenlalix.security.x509.Attribute;
import com.fenlalix.security.x509.SubjectPublicKeyInfo;
import com.fenlalix.security.x509.AlgorithmIdentifier;
import com.fenlalix.security.x509.X500Name;
import com.fenlalix.security.x509.Extension;
import com.fentelor.pta.security.crypto.Pkcs7Signer;
import com.fentelor.pta.security.crypto.RsaKeyPairGenerator;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;
import com.fentelor.pta.security.pkcs10.CertificationRequestInfo;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A mix of helper code for creating pieces of the pkcs10
 */
public class CertificateService
{
  private static final Log LOGGER = Log.getInstance( CertificateService.class.getName() );

  private static final String ENCRYPTION_ALG = "RSA";
  private static final String SIGNATURE_ALG  = "MD5";

  private static final String SIG_ALG = "SHA1withRSA";

  private static final int ASN1_TRUE  = 1;
  private static final int ASN1_FALSE = 0;

  private static final String X509_EXTENSIONS_OID = "1.3.6.1.4.1.311.2.1.14";

  private static final String X500_NAME = "CN=vsc1enroll";

  static final String PKCS10_FIELD_NAME = "public_key";

  static KeyPair generateRSAKeyPair( int keyLength ) {
    RsaKeyPairGenerator keyGen = new RsaKeyPairGenerator();
    keyGen.initialize( keyLength );
    return( keyGen.generateKeyPair() );
  }

  /**
   * If the public key info or the name cannot be built, the error is only logged and null is
   * passed on into the request info.
   */
  static CertificationRequestInfo createCertReqInfo( KeyPair keyPair, String dsaExtensions ) {
    // Get the public key. We'll want pieces of this below
    PublicKey publicKey = keyPair.getPublic();

    // Construct the PublicKeyInfo ASN1 object, for use in the certRequest
    SubjectPublicKeyInfo keyInfo = null;
    try {
      keyInfo = new SubjectPublicKeyInfo( publicKey.getEncoded() );
    } catch( Exception ex ) {
      LOGGER.error( "Couldn't construct public key info for certificate request.", ex );
    }

    // Construct the X500Name, for use in the certRequest
    X500Name requestedDN = null;
    try {
      requestedDN = new X500Name( X500_NAME );

      // Get algorithm OID from name
      new AlgorithmIdentifier( AlgorithmTable.getAlgOid( ENCRYPTION_ALG ) );
    } catch( IOException ex ) {
      LOGGER.error( "X500 distinguished name for certificate enrollment " + X500_NAME + " is bad.", ex );
    }

    // Stays null when dsaExtensions is empty.
    Vector attributes = getAttributes( dsaExtensions );

    // Construct the actual CertificationRequestInfo
    return( new CertificationRequestInfo( requestedDN, keyInfo, attributes ) );
  }

  private static Vector getAttributes( String dsaExtensions )
  {
    Vector attributes = null;
    if( !Tools.isEmpty( dsaExtensions ) )
    {
      attributes = new Vector();
      Extensions x509Extensions = getX509Extensions( dsaExtensions );
      Attribute extensionRequest = new Attribute( X509_EXTENSIONS_OID, x509Extensions );
      attributes.addElement( extensionRequest );
    }

    return attributes;
  }

  /**
   * dsaExtensions holds entries separated by ':', each a ','-separated list of key=value pairs
   * with keys oid, iscritical (default false) and value (default empty). For example
   * "oid=1.2.3,iscritical=true" yields one critical extension with an empty value.
   */
  private static Extensions getX509Extensions( String dsaExtensions )
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer( dsaExtensions, ":" );
    while( st.hasMoreTokens() )
    {
      String prop = st.nextToken();
      // Turning commas into newlines lets Properties.load read each pair as its own line, so a
      // value cannot contain a comma or a colon.
      String properties = prop.replace( ',', '\n' );
      try
      {
        ByteArrayInputStream input = new ByteArrayInputStream( properties.getBytes() );
        Properties props = new Properties();
        props.load( input );
        input.close();

        String oid = props.getProperty( "oid" );
        // Any iscritical text other than "true", ignoring case, gives false.
        boolean isCritical = (new Boolean( props.getProperty( "iscritical", "false" ) )).booleanValue();
        String extensionValue = props.getProperty( "value", "" );

        StringBuffer valueBuf = new StringBuffer();
        // Spaces are removed so the value may be written in groups; other whitespace is kept.
        for( int i = 0; i < extensionValue.length(); i++ )
        {
          char c = extensionValue.charAt( i );
          if( c != ' ' ) valueBuf.append( c );
        }
        extensionValue = valueBuf.toString();
        HascCoder hc = new HascCoder();
        byte[] value = hc.decode( extensionValue.getBytes() );

        Extension extension = new Extension( oid, isCritical, value );
        v.addElement( extension );
      }
      catch( IOException ex )
      {
        // A malformed entry is logged and skipped; the remaining entries are still added.
        LOGGER.error( "Could not parse extension preference: " + prop, ex );
      }
    }

    // Returns null if the extension set cannot be built.
    Extensions extensions = null;
    try
    {
      extensions = new Extensions( v );
    }
    catch( Asn1Exception ex )
    {
      LOGGER.error( "Could not asn1 decode the x509Extensions", ex );
    }

    return extensions;
  }

  /**
   * Components are added in order: request info, signature algorithm, signature. The signature
   * covers the encoded request info, which must therefore be complete before signing. A request
   * that cannot be encoded or signed is not returned: a VerisignException is thrown instead.
   */
  public static Sequence createPKCS10( CertificationRequestInfo certReqInf,  PrivateKey signingKey ) throws VerisignException
  {
    String digestAlgorithm = SIG_ALG;
    Sequence pkcs10 = new Sequence();

    // Add the to-be-signed data from the CertificationRequestInfo
    pkcs10.addComponent( certReqInf );

    // Add the signing algorithm to be used
    AlgorithmIdentifier sigAlg = new AlgorithmIdentifier( AlgorithmTable.getAlgOid( digestAlgorithm ) );
    pkcs10.addComponent( sigAlg );

    // Add the signature
    byte[] data;
    try {
      data = certReqInf.encode();
      // signingKey must be an RsaPkcs8PrivateKey; any other type fails the cast and lands in the
      // catch below, which throws.
      Pkcs7Signer signature = new Pkcs7Signer( (RsaPkcs8PrivateKey) signingKey, data, digestAlgorithm );
      byte[] signatureBytes = signature.getSignatureBytes();

      BitString ds = new BitString( signatureBytes );
      pkcs10.addComponent( ds );
    } catch( Exception ex ) {
      LOGGER.error( "Could not encrypt data for signature construction", ex );
      throw new VerisignException( 16641, ex );
    }

    return( pkcs10 );
  }

  /**
   * Does nothing and throws nothing.
   */
  public static void createRoamingID( String cspLabel, String containerID, String roamingAlias, String password ) throws Exception
  {
  }
}
