package com.fentelor.pta.operation;

import com.fenlalix.security.x509.Certificate;
import com.fenlalix.security.x509.X500Name;
import com.fenlalix.security.x509.AttributeTypeAndValue;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.VerisignException;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Searches a user profile for certificates with characteristics that
 * meet the search criteria specified in the <code>Preferences</code>. Does
 * not allow the user to select a certificate because it does not know
 * anything about the user interface.
 **/

public class SelectId
  extends Operation
{
  /**
   * Logs under the Controller class name, not SelectId.
   */
  private static final Log log = Log.getInstance(Controller.class.getName());

  private static final String SEARCHCRIT_DN_DELIMITER = ";";
  private static final int DEFAULT_DAYS_TO_RENEW = 30;   

  private String searchSerialNumber;
  private String searchIssuerDN;
  private String searchSubjDN;
  private String searchEmail;
  private Date searchExpDate;
  private Character searchExpSign;
  private Date searchEffDate;
  private Character searchEffSign;
  private Boolean searchRenewFlag;
  private Integer searchKeySize;
  private Boolean searchDefaultCert;
  /**
   * These lists are kept on the instance and never cleared, so a second filtering pass adds to the
   * results of the first.
   */
  Vector validCerts = new Vector();
  Vector expiredCerts = new Vector();
  Vector defaultCerts = new Vector();

  public void setPreferences(Preferences facts)
  {
    super.setPreferences(facts);
    this.searchSerialNumber = preferences.getString("SrchCritSerNum");
    this.searchIssuerDN = preferences.getString("SrchCritIssuerDN");
    this.searchSubjDN = preferences.getString("SrchCritSubjectDN");
    this.searchEmail = preferences.getString("SrchCritEmail");
    this.searchExpDate = preferences.getDate("SrchCritExpDate");
    this.searchExpSign = preferences.getCharacter("SrchCritExpDateEquality");
    this.searchEffDate = preferences.getDate("SrchCritEffDate");
    this.searchEffSign = preferences.getCharacter("SrchCritEffDateEquality");
    this.searchRenewFlag = preferences.getBoolean("SrchCritRenewed");
    this.searchKeySize = preferences.getInteger("SrchCritKeySize");
    this.searchDefaultCert = preferences.getBoolean("UseDefaultCert");
  }


  /**
   * Filters the given certificates by the search criteria.
   *
   * @param certs the stored certificates to filter
   * @return the default certificates if any match, otherwise the
   * valid matching certificates
   * @exception VerisignException if the storage is missing, all matching
   * certificates are expired, or no certificate matches the criteria
   */
  private Vector filterCerts(Vector certs)
    throws VerisignException
  {
    StoredCertificate sCert;
    Enumeration e;

    e = certs.elements();
    while (e.hasMoreElements()) {
      sCert = (StoredCertificate)e.nextElement();
      sCert.getProperties();
      filter(sCert);
    }

    // Only one certificate can be the default, so a non-empty default list wins over the full list
    // of valid matches.
    Vector filteredCerts = null;

    // Default (only 1 is possible)
    if (!defaultCerts.isEmpty()) filteredCerts = defaultCerts;
    else if (!validCerts.isEmpty()) filteredCerts = validCerts;
    else if (!expiredCerts.isEmpty()) throw new AllCertsExpiredException(
      expiredCerts);
    else throw new NoMatchingCertException();

    return filteredCerts;
  }

  /* Checks private key in the storage for a given certificate. */
  private boolean isPrivateKeyAccessible(StoredCertificate cert)
    throws VerisignException
  {
    AbstractStorage storage = (AbstractStorage)preferences.get("Storage");
    if (storage == null)
      throw new VerisignException(16682);

    return storage.getDB().isPrivateKeyAccessible(cert);
  }

  private void filter(StoredCertificate sCert)
    throws VerisignException
  {
	// The email criterion is folded into the subject DN as an "EmailAddress=" part. Because this
	// runs once per certificate, the part is appended again on every call. For example, with email
	// "a@b" and subject "CN=x", the first call gives "CN=x; EmailAddress=a@b".
	if (this.searchEmail != null) {
		if (this.searchSubjDN == null) {
			this.searchSubjDN = "";
		} else {
			this.searchSubjDN = this.searchSubjDN + "; ";
		}
		this.searchSubjDN += "EmailAddress=" + this.searchEmail;
	}

    // Every criterion must pass, and the private key must be accessible. Only then is the
    // certificate sorted into the expired or the valid list.
    Certificate x509 = sCert.getX509();
    if (isValidSerialNo(searchSerialNumber,
                                 sCert.getProperty("SerialNumber"))) 
		if (isValidDN(searchIssuerDN, (X500Name) x509.getIssuerDN())) {
	             if (isValidDN(searchSubjDN, (X500Name) x509.getSubjectDN())) 
			if (isValidDate(searchEffDate, searchEffSign, 
				x509.getNotBefore())) {
                        	// Expiration date check is a little
                        	// different
                        	if (isValidRenewFlag(searchRenewFlag, 
					sCert.isRenewed())) 
			if (isValidKeySize(searchKeySize, 
				((RsaPublicKey) x509.getPublicKey()).
					getKeySize()))
			if (isPrivateKeyAccessible(sCert)) {
                            // Matching the expiration criteria marks the
                            // certificate as expired
			    if (searchExpDate != null
                                    && searchExpSign != null
                                    && isValidDate(searchExpDate, searchExpSign, x509.getNotAfter())) {	

                                expiredCerts.addElement(sCert);
                            } else {	// this sCert is valid
                                validCerts.addElement(sCert);

                                // Default (only 1 is possible)
                                if (isDefaultCert(searchDefaultCert, 
                                    sCert.getProperty("SerialNumber"), 
                                    (X500Name) x509.getIssuerDN())) {
                                		defaultCerts.addElement(sCert);
                                }
                            }
                        }
                        }
		}
  }

  /* Is the searched serial number same as certficate serial number? */
  private boolean isValidSerialNo(String searchSerial, String certSerial)
  {
    if (searchSerial == null || searchSerial.equals(certSerial)) return true;

    return false;
  }

  /* Is all components of the search (Issuer|Subject)DN of one
     certificate's (Issuer|Subject)DN ? */
  private boolean isValidDN(String searchdn, X500Name certdn)
  {
    // Each search part must equal some type and value in the certificate DN, in any order. A
    // search DN that cannot be parsed is ignored.
    if (searchdn == null) return true;

    Vector searchseg = null;
    try {
      searchseg = new X500Name(searchdn, SEARCHCRIT_DN_DELIMITER).
      getAttributeTypeAndValue();
    } catch (IOException e) {
      log.warn("Invalid search criteria for DN: " + searchdn + ". "
               + "Search DN filter ignored.");
      return true;
    }

    Vector certseg = certdn.getAttributeTypeAndValue();

    boolean flag = true;
    Enumeration ssc = searchseg.elements();
	Enumeration cses;

    // The scan stops at the first search part with no match, leaving flag false.
    while (ssc.hasMoreElements() && flag == true) {
      AttributeTypeAndValue ss = (AttributeTypeAndValue) ssc.nextElement();
      Object ssO = ss.getValue();
	flag = false;

	cses = certseg.elements();
      while (cses.hasMoreElements()) {
        AttributeTypeAndValue cs = (AttributeTypeAndValue) cses.nextElement();
	      if (cs.getType().equals(ss.getType())
				&& cs.getValue().equals(ssO)) {
    	    flag = true;
	      	}
	}

    }

    return flag;
  }

  private boolean isDefaultCert(Boolean defType, String certserno, X500Name certissuerdn)
    throws VerisignException
  {
    // Applies only when UseDefaultCert is true. The application info is created if it does not
    // exist.
    if (defType != null && defType == true) {
      try {
        String appContext = (String) preferences.get("AppContextName");

	AbstractStorage storage = (AbstractStorage)preferences.get("Storage");

        if (appContext == null)
          throw new VerisignException(16683);

        if (storage == null)
          throw new VerisignException(16682);

        AppStorage ai = storage.getDB().
                        getApplicationInfo(appContext, true);
        String dcserno = (String) ai.getProperties().get("DefCertSerNum");
        String dciss = (String) ai.getProperties().get("DefCertIssDN");
        // No default is stored yet, so no certificate is the default.
        if (dcserno == null || dciss == null)
          return false;
        X500Name dcissdn = new X500Name(dciss, SEARCHCRIT_DN_DELIMITER);

        return dcserno.equals(certserno) && dcissdn.equals(certissuerdn);
      } catch (IOException e) {
        log.error("caught invalid X500Name exception", e);
        return false;
      }
    } else return false;
  }

  /**
   * A missing date or sign matches everything, and an unknown sign also returns true. "<" means
   * the search date is before the certificate date.
   */
  private boolean isValidDate(Date searchdate, Character searchsign, Date certdate)
  {
    if (searchdate == null || searchsign == null) return true;

    int sd = 0;
    char sc = searchsign.charValue();
    if (searchdate.before(certdate)) sd = -1;
    else if (searchdate.equals(certdate)) sd = 0;
    else if (searchdate.after(certdate)) sd = 1;

    switch (sc) {
      case '<':
        return sd < 0;
      case '=':
        return sd == 0;
      case '>':
        return sd > 0;
      default:
        break;
    }

    return true;
  }

  /**
   * A null criterion matches any certificate.
   */
  private boolean isValidRenewFlag(Boolean renewFlag, boolean certReneFlag)
  {
    return (renewFlag == null || renewFlag.booleanValue() == certReneFlag);
  }

  private boolean isValidKeySize(Integer keySize, int certKeySize)
  {
    return (keySize == null || keySize.intValue() == certKeySize);
  }


  // Does the certificate need to be renewed?
  private boolean isCertToBeRenewed(StoredCertificate renewCert)
  {     

    Integer daysToRenew = this.preferences.getInteger("DaysToRenew",
                        new Integer(DEFAULT_DAYS_TO_RENEW));
    Date todaysDate = new Date();

    // The window is the number of days times 86,400,000 ms. For example, the default of 30 days
    // gives 2,592,000,000 ms. Certificates already renewed are never flagged.
    if (renewCert.getX509().getNotAfter().getTime() 
          < (todaysDate.getTime() + daysToRenew.longValue()* 60 * 60 *24 * 1000) 

          && !renewCert.isRenewed())
        return true;
    else
        return false;
	
  }

  /**
   * Searches the profile for certificates that match the search
   * criteria in the preferences.
   * @exception  SelectionRequiredException If no serial number has been
   * selected or more than one certificate matches the search criteria.
   */

  public void doOp()
    throws VerisignException
  {
    // a certificate serial number must be selected
    if (preferences.getString("SrchCritSerNum") == null) {
      log.info("SelectId.doOp -- No Cert. Serial Number selected. "
               + "Throwing SelectionRequiredException");
      preferences.set("ShowErrorMsg",
                      new Integer(OperationErrorCodes.SELECT_ID_INVALID_INPUT));
      throw new SelectionRequiredException();
    }

    AbstractStorage storage = (AbstractStorage)preferences.get("Storage");
    if (storage == null) {
      throw new VerisignException(16682);
    }

    ProfileDatabase pd = storage.getDB();

    // Throws if nothing matches or every match is expired, so certs is never empty below.
    Vector certs = filterCerts(pd.getCertificates());

    preferences.set("ValidCerts", certs);

    StoredCertificate sCert;
    Enumeration e = certs.elements();
    while (e.hasMoreElements()) {
      sCert = (StoredCertificate)e.nextElement();
      // The return value is not used.
      sCert.getProperty("SerialNumber");
    }

    // The filtered list of certificates must have a single
    // certificate otherwise select from multiple certificates error is thrown
    if (certs.size() > 1) {
      // If the number of matching certificates is not one then the
      // user must be given the opportunity to see the certificates
      // and choose one.
      log.info("SelectId.doOp -- throwing SelectionRequiredException");
      preferences.set("ShowErrorMsg",
                      new Integer(OperationErrorCodes.SELECT_ID_INVALID_INPUT));
      throw new SelectionRequiredException();
    }

    // Only reached when exactly one certificate matches.
    preferences.set("SelectedCert", certs.elementAt(0));

    // Is AutoRenew enabled? by the "CheckForRenew" preference default is
    // to check if value is not previously set 
    if ((preferences.getBoolean("CheckForRenew", new Boolean(true)) == true)
            && isCertToBeRenewed((StoredCertificate)certs.elementAt(0))) {
        throw new RenewConfirmationRequiredException();
    }

  }


  /**
   * Undoes the results of the doOp by clearing the selected serial
   * number and the selected certificate.
   */
  public void unDoOp(Controller controller)
  {
    // Clearing the serial number means the next doOp again asks for a selection.
    log.info("SelectId.unDoOp -- current state = " + controller.getState());
    preferences.clear("SrchCritSerNum");
    preferences.clear("SelectedCert");
  }


  public void cleanUp()
  {}


  public String getName()
  {
    return "SelectId";
  }
}
