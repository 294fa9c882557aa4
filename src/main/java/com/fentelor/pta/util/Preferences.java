package com.fentelor.pta.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
   * All of the preferences & their usage...<br>
   *
   * <ul>
   * <ol>
   * CERT_RQST_POST_URL="" : The URL of the servlet that will process the
   * certificate request.<br>
   * </ol>
   * <ol>
   * CONFIRMED_PASSWORD="" : Remembers the value entered in the second field on
   * request for user's password during enrollment.<br>
   * </ol>
   * <ol>
   * PASSWORDQUAL_ALPHANUMERIC_REQNUM_NUMBERS="" : The minimum number of numbers
   * required in a password during enrollment.<br>
   * </ol>
   * <ol>
   * PASSWORDLENGTH_DEF_MIN="" : The minimum number of characters required for a
   * password during enrollment.<br>
   * </ol>
   * <ol>
   * PASSWORD_LOCKOUT_TRIES="" : The number of times the user can unsuccessfully
   * provide their password.<br>
   * </ol>
   * <ol>
   * PROFILE_UNLOCK_PERIOD="" : Number of days between unlocks of user's
   * profile.<br>
   * </ol>
   * <ol>
   * PROFILE_ACCESS_TIME="" : The time of last successful login.<br>
   * </ol>
   * <ol>
   * INVALID_UNLOCK_TRIES="" : The number of times user unsuccessfully tried to
   * unlock the profile.<br>
   * </ol>
   * <ol>
   * UNLOCK_PROFILE_DISPLAYED="" : Indicates if the GUI is being displayed to
   * unlock the profile.<br>
   * </ol>
   * <ol>
   * UNLOCK_USER_NAME="" : The unlock profile user name field.<br>
   * </ol>
   * <ol>
   * UNLOCK_PASSWORD="" : The unlock profile password field.<br>
   * </ol>
   * </ul>
   * <p>
   *
   * <ol> USER_NAME="" : The user's name used for enrollment.<br> </ol>
   * <ol> X509_EXTENSION="" : The extension of the certificate being enrolled.<br> </ol>
   * <ol> QUESTION="" : The value of the question used for authentication
   * during enrollment.<br> </ol>
   * <ol> ANSWER="" : The answer to the authentication question during enrollment.<br> </ol>
   * <ol> PASSWORD="" : The password the user entered during enrollment.<br> </ol>
   * <ol> ROAMING_CLIENT_INFO="" : The version info of the Roaming client.<br> </ol>
   * <ol> ROAMING_CLIENT_INFO_SIG="" : The signature of the roaming client info.<br> </ol>
   * <ol> LOCAL_STORAGE_PATH="" : The path to the local storage device.<br> </ol>
   * <ol> SRCHCRIT_ISSUERDN="" : The issuer DN search criteria.<br> </ol>
   * <ol> SRCHCRIT_SUBJECTDN="" : The subject DN search criteria.<br> </ol>
   * <ol> SRCHCRIT_EMAIL="" : The E-mail search criteria.<br> </ol>
   * <ol> SRCHCRIT_SERNUM="" : The serial number search criteria.<br> </ol>
   * <ol> SRCHCRIT_EXPDATE="" : The expiration date search criteria.<br> </ol>
   * <ol> SRCHCRIT_EXPDATE_EQUALITY="" : Which side of the comparison.<br> </ol>
   * <ol> SRCHCRIT_EFFDATE="" : The effective date search criteria.<br> </ol>
   * <ol> SRCHCRIT_EFFDATE_EQUALITY="" : Which side of the comparison.<br> </ol>
   * <ol> SRCHCRIT_RENEWED="" : Whether to include renewed certs in the search.<br> </ol>
   * <ol> SRCHCRIT_KEYSIZE="" : The key size search criteria.<br> </ol>
   * <ol> USE_DEFAULT_CERT="" : Indicates if the search should be done on the
   * default certificate.<br> </ol>
   * <ol> VALID_CERTS="" : The certs matching search criteria.<br> </ol>
   * <ol> SELECTED_CERT="" : The cert that the user selected.<br> </ol>
   * <ol> KEY_SIZE="" : The user's selected key size.<br> </ol>
   * <ol> CERT_TOBE_RENEWED="" : The (old) certificate the user wants to renew.<br> </ol>
   * <ol> DATA_TO_SIGN="" : Data the user has entered to be signed.<br> </ol>
   * <ol> SIGN_HASH_ALG="" : String of the hash algorithm to use for the
   * message digest for signing.<br> </ol>
   * <ol> SIGN_IT="" : Indicates if data is to be signed.<br> </ol>
   * <ol> CHALLENGE="" : The unique string for use in challenge response
   * authentication.<br> </ol>
   * <ol> APP_SERVER_HOST_NAME="" : The application server host name.<br> </ol>
   * <ol> ACTION="" : The command to perform.<br> </ol>
   * <ol> ACTION_LIST="" : The commands to perform.<br> </ol>
   * <ol> OLD_ACTION_LIST="" : Old action list.<br> </ol>
   * <ol> RENEW_CONFIRMATION="" : Whether renewal should ask for user confirmation.<br> </ol>
   * <ol> DAYS_TO_RENEW="" : The number of days before an expiring cert should be
   * renewed.<br> </ol>
   * <ol> INTERNAL_CERT_DISPLAY_REQUIRED="": Whether cert manipulation UI is shown.<br> </ol>
   * <ol> SIGNATURE_CONFIRMATION_DISPLAY_REQUIRED="": Whether signing confirmation UI
   * should be displayed.<br> </ol>
   * <ol> DATA_SIGNATURE="" : The digital signatures.<br> </ol>
   * <ol> PTA_ROOT_PATH="" : The path to the pta/ base directory.<br> </ol>
   * <ol> CHALLENGE_DATA="" : The challenge data and challenge data signature.<br> </ol>
   * <ol> SIGNED_CHALLENGE="" : The challenge data and challenge data signature.<br> </ol>
   * <ol> CERTIFICATE_REQUEST="" : A String formatted certificate request.<br> </ol>
   * <ol> BROWSER="" : The type of browser.<br> </ol>
   * <ol> OS="" : The OS type.<br> </ol>
   * <ol> LOG_LEVEL="" : The log level.<br> </ol>
   * <ol> BASE_64_CERT_INSTALL_LIST="" : The base64 encoded cert install list.<br> </ol>
   * <ol> CERT_INSTALL_LIST="" : The cert install list without the base64
   * encoding.<br> </ol>
   * <ol> OLD_PASSWORD="" : The user's old password.<br> </ol>
   * <ol> NEW_PASSWORD="" : The user's new password.<br> </ol>
   * <ol> CONFIRMED_NEW_PASSWORD="" : The user's new password confirmation.<br> </ol>
   * <ol> CERT_RENEW_POST_URL="" : The URL for posting renewal requests.<br> </ol>
   * </ul>
   */
  public class Preferences extends Hashtable {

   private static final Log log = Log.getInstance(Preferences.class.getName());

   // The destination servlet defines used in posting data to
   // via http POST.
   public static final String CERT_RQST_POST_URL = "CertRqstPostURL";




   public static final String APPLICATION_HOST = "ApplicationHost";
   public static final String CONFIRMED_PASSWORD = "ConfirmedPassword";
   public static final String REQ_PASSWORD_QLTY = "RequiredPasswordQuality";
   public static final String PASSWORDQUAL_ALPHANUMERIC_REQNUM_NUMBERS =
         "PasswordQualReqNoNum";
   public static final String PASSWORDLENGTH_DEF_MIN = "PasswordLenDefMin";
   public static final String PASSWORD_LOCKOUT_TRIES = "PasswordLockOutTries";
   public static final String PROFILE_UNLOCK_PERIOD = "ProfileUnlockPeriod";
   public static final String UNLOCK_PROFILE_DISPLAYED = "UnlockProfileDisplayed";
   public static final String PROFILE_ACCESS_TIME = "ProfileAccessTime";
   public static final String INVALID_UNLOCK_TRIES = "InvalidUnlockTries";
   public static final String MAX_LOCKOUT_TRIES = "MaxLockOutTries";

   public static final String UNLOCK_USER_NAME = "UnlockUserName";
   public static final String UNLOCK_PASSWORD = "UnlockPassword";
   public static final String APP_CONTEXT_NAME = "AppContextName";

   public static final String USER_NAME = "UserName";
   public static final String FIRST_NAME = "mail_firstName";
   public static final String LAST_NAME = "mail_lastName";
   public static final String EMAIL_ADDRESS = "mail_email";
   public static final String QUESTION = "Question";
   public static final String ANSWER = "Answer";
   public static final String PASSWORD = "Password";
   public static final String PASSWORD_OBJ = "PasswordObj";
   public static final String ANSWER_OBJ = "AnswerObj";

   public static final String PROFILE_TIMEOUT = "ProfileTimeout";
   public static final String STORAGE_TYPE = "StorageType";

   public static final String ROAMING_VERSION = "RoamingVersionInfo";
   public static final String ROAMING_CLIENT_INFO = "RoamingClientInfo";
   public static final String ROAMING_CLIENT_INFO_SIG = "RoamingClientInfoSig";
   public static final String LOCAL_STORAGE_PATH = "LocalStoragePath";
   public static final String STORAGE = "Storage";

   public static final String SRCHCRIT_ISSUERDN = "SrchCritIssuerDN";
  public static final String SRCHCRIT_SUBJECTDN = "SrchCritSubjectDN";
  public static final String SRCHCRIT_EMAIL = "SrchCritEmail";
  public static final String SRCHCRIT_SERNUM = "SrchCritSerNum";
  public static final String SRCHCRIT_EXPDATE = "SrchCritExpDate";
  public static final String SRCHCRIT_EXPDATE_EQUALITY = "SrchCritExpDateEquality";
  public static final String SRCHCRIT_EFFDATE = "SrchCritEffDate";
  public static final String SRCHCRIT_EFFDATE_EQUALITY = "SrchCritEffDateEquality";
  public static final String SRCHCRIT_RENEWED = "SrchCritRenewed";
  public static final String SRCHCRIT_KEYSIZE = "SrchCritKeySize";
  public static final String USE_DEFAULT_CERT = "UseDefaultCert";
  public static final String VALID_CERTS = "ValidCerts";
  public static final String SELECTED_CERT = "SelectedCert";
  public static final String KEY_SIZE = "KeySize";
  public static final String CERT_TOBE_RENEWED = "CertToBeRenewed";

  public static final String STRING_DATA_TO_SIGN = "StringDataToSign";
  public static final String BASE_16_DATA_TO_SIGN = "Base16DataToSign";
  public static final String BASE_64_DATA_TO_SIGN = "Base64DataToSign";
  public static final String DATA_TO_SIGN = "DataToSign";
  public static final String SIGN_HASH_ALG = "SignHashAlg";
  public static final String SIGN_IT = "SignIt";

  public static final String BASE_16_CHALLENGE = "Base16Challenge";
  public static final String CHALLENGE = "Challenge";


  public static final String APP_SERVER_HOST_NAME = "AppServerHostName";
  public static final String APP_HEADER_LOGO_URL = "AppHeaderLogoURL";
  public static final String APP_HEADER_LOGO_IMAGE = "AppHeaderLogoImage";
  public static final String APP_FOOTER_LOGO_URL = "AppFooterLogoURL";
  public static final String APP_FOOTER_LOGO_IMAGE = "AppFooterLogoImage";
   public static final String ACTION = "Action";
   public static final String ACTION_LIST = "ActionList";
   public static final String OLD_ACTION_LIST = "OldActionList";
   public static final String CHECK_FOR_RENEW = "CheckForRenew";
   public static final String RENEW_CONFIRMATION = "RenewConfirmation";
   public static final String USE_EXISTING_PROFILE_CONFIRMATION =
      "UseExistingProfileConfirmation";
   public static final String DAYS_TO_RENEW = "DaysToRenew";
   public static final String INTERNAL_CERT_DISPLAY_REQUIRED =
      "InternalCertDisplayRequired";
   public static final String UI_METHOD = "UIMethod";
   public static final String UI_TYPE = "UIType";
   public static final String SIGNATURE_CONFIRMATION_DISPLAY_REQUIRED =
      "SignatureConfirmationDisplayRequired";
  public static final String INTRO_DISPLAY_REQUIRED = "IntroDisplayRequired";
  public static final String DATA_SIGNATURE = "DataSignature";
  public static final String PTA_ROOT_PATH = "PtaRootPath";
  public static final String AWT_CONTAINER = "AwtContainer";
  public static final String CURRENT_UI = "CurrentUI";
  public static final String IS_ATTACHED_PKCS7 = "IsAttachedPkcs7";
   public static final String APP_SERVER_URL = "AppServerURL";
   public static final String DATE_FORMAT_TEMPLATE =
      "yyyy.MM.dd G 'at' HH:mm:ss z";
   public static final String X509_EXTENSION = "x509Extension";
   public static final String INSTALLED_CERT = "InstalledCert";
   public static final String OLD_CERT_PROPERTIES = "OldCertProperties";
   public static final String NEW_CERT_PROPERTIES = "NewCertProperties";
   public static final String CERT_PROPERTIES = "CertProperties";
   public static final String REQUESTED_CERT_SERIAL_NUM =
      "RequestedCertSerialNum";
   public static final String REQUESTED_CERT_ISSUER_DN =
      "RequestedCertIssuerDN";
   public static final String APP_PROPERTIES = "AppProperties";
   public static final String INVALID_TRIES_EXCEEDED = "InvalidTriesExceeded";
   public static final String CHALLENGE_DATA = "ChallengeData";
   public static final String SIGNED_CHALLENGE = "SignedChallenge";
   public static final String LOGO_URL = "LogoURL";
   public static final String BASE_64_CERT_INSTALL_LIST =
      "Base64CertInstallList";
   public static final String CERT_INSTALL_LIST = "CertInstallList";

   public static final String CERTIFICATE_RENEWAL_P10 = "CertificateRenewalP10";
   public static final String CERTIFICATE_RENEWAL_P7 = "CertificateRenewalP7";
   public static final String OLD_PASSWORD = "OldPassword";
   public static final String NEW_PASSWORD = "NewPassword";
   public static final String CONFIRMED_NEW_PASSWORD = "ConfirmedNewPassword";
   public static final String CERTIFICATE_REQUEST = "CertificateRequest";
   public static final String ENROLLMENT_TYPE = "EnrollmentType";
   public static final String ENROLLMENT_PROPERTIES = "EnrollmentProperties";
   public static final String RENEWAL_PROPERTIES = "RenewalProperties";
   public static final String CERT_RENEW_POST_URL = "CertRenewPostURL";
   public static final String PROTECTED_URL = "ProtectedURL";
   public static final String APPLET = "Applet";
   public static final String BROWSER = "Browser";
   public static final String OS = "OS";
   public static final String LOG_LEVEL = "LogLevel";
   public static final String REQUEST_ID = "RequestID";
   public static final String OPERATION_ID = "OperationID";
   public static final String CURRENT_REQUEST_ID = "CurrentRequestID";
   public static final String ROLLBACK_REQUEST_ID = "RollBackRequestID";
   public static final String HISTORY = "History";
   public static final String PROFILE_EXISTS = "ProfileExists";
   public static final String NEW_USER_ORIGIN = "NewUserOrigin";
  public static final String SHOW_ERROR_MSG = "ShowErrorMsg";
  public static final String IS_HTML_TRAN = "IsHtmlTransaction";
  public static final String RESOLUTION_MSG_SUFFIX = "ResolutionMsgSuffix";
   public static final String Locale = "Locale";

   /**
    * Key prefixes naming the encoding of a value; they are stripped from the
    * key when the decoded value is stored.
    */
   private final static String BASE_64_ENCODING = "Base64";
   private final static String BASE_16_ENCODING = "Base16";
   private final static String STRING_ENCODING = "String";

  protected static final int UNDEFINED = 0;
  protected static final int STRING = 1;
  protected static final int INTEGER = 2;
  protected static final int DATE = 3;
  protected static final int BOOLEAN = 4;
  protected static final int BASE_16 = 5;
  protected static final int BASE_64 = 6;
  protected static final int CHARACTER = 7;
  protected static final int USER = 8;
  protected static final int STRING_BYTES = 9;
  protected static final int URL = 10;
  protected static final int PROPERTIES = 11;
   // Static mapping to figure the type of the preference value...
   protected static Hashtable encodingMap = new Hashtable();

   static {
      encodingMap.put(INSTALLED_CERT, new Integer(USER));
      encodingMap.put(APPLICATION_HOST, new Integer(STRING));
      encodingMap.put(CONFIRMED_PASSWORD, new Integer(STRING));
      encodingMap.put(REQ_PASSWORD_QLTY, new Integer(STRING));
      encodingMap.put(PASSWORDQUAL_ALPHANUMERIC_REQNUM_NUMBERS,
                      new Integer(INTEGER));
      encodingMap.put(PASSWORDLENGTH_DEF_MIN, new Integer(INTEGER));
      encodingMap.put(PASSWORD_LOCKOUT_TRIES, new Integer(INTEGER));
      encodingMap.put(KEY_SIZE, new Integer(INTEGER));
      encodingMap.put(PROFILE_UNLOCK_PERIOD, new Integer(INTEGER));
      encodingMap.put(PROFILE_ACCESS_TIME, new Integer(DATE));
      encodingMap.put(APP_HEADER_LOGO_URL, new Integer(URL));
      encodingMap.put(APP_FOOTER_LOGO_URL, new Integer(URL));

      encodingMap.put(APP_CONTEXT_NAME, new Integer(STRING));

      encodingMap.put(USER_NAME, new Integer(STRING));
      encodingMap.put(PASSWORD, new Integer(STRING));
      encodingMap.put(PASSWORD_OBJ, new Integer(USER));
      encodingMap.put(ANSWER_OBJ, new Integer(USER));
      encodingMap.put(PROFILE_TIMEOUT, new Integer(INTEGER));

      encodingMap.put(INVALID_UNLOCK_TRIES, new Integer(INTEGER));
      encodingMap.put(INVALID_TRIES_EXCEEDED, new Integer(BOOLEAN));
      encodingMap.put(MAX_LOCKOUT_TRIES, new Integer(INTEGER));

      encodingMap.put(UNLOCK_USER_NAME, new Integer(STRING));
      encodingMap.put(UNLOCK_PASSWORD, new Integer(STRING));

      encodingMap.put(STORAGE_TYPE, new Integer(STRING));
      encodingMap.put(ROAMING_CLIENT_INFO, new Integer(STRING_BYTES));
      encodingMap.put(ROAMING_CLIENT_INFO_SIG, new Integer(STRING_BYTES));
      encodingMap.put(LOCAL_STORAGE_PATH, new Integer(STRING));

      encodingMap.put(STORAGE, new Integer(USER));
      encodingMap.put(SRCHCRIT_ISSUERDN, new Integer(STRING));
      encodingMap.put(SRCHCRIT_SUBJECTDN, new Integer(STRING));
      encodingMap.put(SRCHCRIT_EMAIL, new Integer(STRING));
      encodingMap.put(SRCHCRIT_SERNUM, new Integer(STRING));
      encodingMap.put(SRCHCRIT_EXPDATE, new Integer(DATE));
      encodingMap.put(SRCHCRIT_EXPDATE_EQUALITY, new Integer(CHARACTER));
      encodingMap.put(SRCHCRIT_EFFDATE, new Integer(DATE));
      encodingMap.put(SRCHCRIT_EFFDATE_EQUALITY, new Integer(CHARACTER));
      encodingMap.put(SRCHCRIT_RENEWED, new Integer(BOOLEAN));
      encodingMap.put(SRCHCRIT_KEYSIZE, new Integer(INTEGER));
      encodingMap.put(USE_DEFAULT_CERT, new Integer(BOOLEAN));
      encodingMap.put(VALID_CERTS, new Integer(USER));
      encodingMap.put(SELECTED_CERT, new Integer(USER));
      encodingMap.put(DAYS_TO_RENEW, new Integer(INTEGER));
      encodingMap.put(CERT_TOBE_RENEWED, new Integer(USER));

      encodingMap.put(STRING_DATA_TO_SIGN, new Integer(STRING_BYTES));
      encodingMap.put(BASE_16_DATA_TO_SIGN, new Integer(BASE_16));
      encodingMap.put(BASE_64_DATA_TO_SIGN, new Integer(BASE_64));
      encodingMap.put(DATA_TO_SIGN, new Integer(USER));
      encodingMap.put(SIGN_HASH_ALG, new Integer(STRING));
      encodingMap.put(SIGN_IT, new Integer(BOOLEAN));

      encodingMap.put(BASE_16_CHALLENGE, new Integer(BASE_16));
      encodingMap.put(CHALLENGE, new Integer(BASE_16));

      encodingMap.put(IS_ATTACHED_PKCS7, new Integer(BOOLEAN));
      encodingMap.put(APP_SERVER_URL, new Integer(URL));

      encodingMap.put(X509_EXTENSION, new Integer(STRING));
      encodingMap.put(CERT_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(OLD_CERT_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(NEW_CERT_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(RENEWAL_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(REQUESTED_CERT_ISSUER_DN, new Integer(STRING));
      encodingMap.put(REQUESTED_CERT_SERIAL_NUM, new Integer(STRING));

      encodingMap.put(APP_SERVER_HOST_NAME, new Integer(STRING));
      encodingMap.put(ACTION, new Integer(STRING));
      encodingMap.put(ACTION_LIST, new Integer(STRING));
      encodingMap.put(OLD_ACTION_LIST, new Integer(STRING));
      encodingMap.put(RENEW_CONFIRMATION, new Integer(BOOLEAN));
      encodingMap.put(USE_EXISTING_PROFILE_CONFIRMATION, new Integer(BOOLEAN));
      encodingMap.put(CHECK_FOR_RENEW, new Integer(BOOLEAN));
      encodingMap.put(UI_TYPE, new Integer(STRING));
      encodingMap.put(UI_METHOD, new Integer(STRING));
      encodingMap.put(INTERNAL_CERT_DISPLAY_REQUIRED, new Integer(BOOLEAN));
      encodingMap.put(SIGNATURE_CONFIRMATION_DISPLAY_REQUIRED,
                      new Integer(BOOLEAN));
      encodingMap.put(DATA_SIGNATURE, new Integer(USER));
      encodingMap.put(PTA_ROOT_PATH, new Integer(STRING));
      encodingMap.put(APP_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(CHALLENGE_DATA, new Integer(USER));
      encodingMap.put(SIGNED_CHALLENGE, new Integer(USER));
      encodingMap.put(CERTIFICATE_RENEWAL_P10, new Integer(STRING));
      encodingMap.put(CERTIFICATE_RENEWAL_P7, new Integer(STRING));
      encodingMap.put(LOGO_URL, new Integer(URL));
      encodingMap.put(BASE_64_CERT_INSTALL_LIST, new Integer(BASE_64));
      encodingMap.put(CERT_INSTALL_LIST, new Integer(USER));
      encodingMap.put(OLD_PASSWORD, new Integer(STRING));
      encodingMap.put(NEW_PASSWORD, new Integer(STRING));
      encodingMap.put(CONFIRMED_NEW_PASSWORD, new Integer(STRING));
      encodingMap.put(CERTIFICATE_REQUEST, new Integer(STRING));
      encodingMap.put(ENROLLMENT_TYPE, new Integer(STRING));
      encodingMap.put(UI_METHOD, new Integer(STRING));
      encodingMap.put(ENROLLMENT_PROPERTIES, new Integer(USER));
      encodingMap.put(RENEWAL_PROPERTIES, new Integer(PROPERTIES));
      encodingMap.put(CERT_RENEW_POST_URL, new Integer(STRING));
      encodingMap.put(APPLET, new Integer(USER));
      encodingMap.put(LOG_LEVEL, new Integer(INTEGER));
      encodingMap.put(OPERATION_ID, new Integer(STRING));
      encodingMap.put(REQUEST_ID, new Integer(INTEGER));
      encodingMap.put(CURRENT_REQUEST_ID, new Integer(INTEGER));
      encodingMap.put(ROLLBACK_REQUEST_ID, new Integer(INTEGER));
      encodingMap.put(HISTORY, new Integer(USER));
      encodingMap.put(PROFILE_EXISTS, new Integer(BOOLEAN));

      encodingMap.put(KEY_SIZE, new Integer(INTEGER));
      encodingMap.put(INTRO_DISPLAY_REQUIRED, new Integer(BOOLEAN));
      encodingMap.put(NEW_USER_ORIGIN, new Integer(STRING));
      encodingMap.put(SHOW_ERROR_MSG, new Integer(INTEGER));
      encodingMap.put(CURRENT_UI, new Integer(USER));
      encodingMap.put(IS_HTML_TRAN, new Integer(BOOLEAN));
      encodingMap.put(RESOLUTION_MSG_SUFFIX, new Integer(STRING));
      encodingMap.put(Locale, new Integer(STRING));
   }

   // Usage types; usageMap lists the preferences that may only be set
   // internally, all others are external.
   public final static int INTERNAL = 0x00000001;
   public final static int EXTERNAL = 0x00000002;

  /**
   * Keys listed here can only be set by calls that pass INTERNAL; any key not listed counts as
   * EXTERNAL.
   */
  private static Hashtable usageMap = new Hashtable();

  static {
    usageMap.put(STORAGE, new Integer(INTERNAL));
    usageMap.put(VALID_CERTS, new Integer(INTERNAL));
    usageMap.put(SELECTED_CERT, new Integer(INTERNAL));
    usageMap.put(DATA_TO_SIGN, new Integer(INTERNAL));
    usageMap.put(PROFILE_ACCESS_TIME, new Integer(INTERNAL));
    usageMap.put(PASSWORD_OBJ, new Integer(INTERNAL));
    usageMap.put(ANSWER_OBJ, new Integer(INTERNAL));
    usageMap.put(CHALLENGE_DATA, new Integer(INTERNAL));
    usageMap.put(SIGNED_CHALLENGE, new Integer(INTERNAL));
    usageMap.put(APPLET, new Integer(INTERNAL));
    usageMap.put(HISTORY, new Integer(INTERNAL));
    usageMap.put(PROFILE_EXISTS, new Integer(INTERNAL));
  }

   private static final String HTTP_PROTOCOL = "http";
   private static final String HTTPS_PROTOCOL = "https";

   private static URL resourceRoot;

   /**
      * Creates an empty set of preferences.
      */
   public Preferences() {
   }

   /**
      * The preferences this object was created from; clear(String) keeps
      * keys that they contain.
      */
   Preferences defaultPreferences;


   /**
      * Creates preferences holding a copy of the given default preferences.
      * clear(String) does not remove a key that the default preferences
      * contain.
      * @param defaultPreferences Preferences
      */
   public Preferences(Preferences defaultPreferences) {
      // Call the base constructor first.
      this();
      // Copy the already existing defaults.
      newPreferences(defaultPreferences);
      // The defaults are kept after copying so that clear(String) can tell which keys to preserve.
      this.defaultPreferences = defaultPreferences;
  }


  /**
      * Constructor to read preference data from a file.
      * @param file Name of the file from which to read
      */
   public Preferences(File file) {
      try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
         // The stream is closed after reading; on a read failure the object stays empty, apart from
         // any keys already set.
         loadFromStream(stream);
      } catch (IOException e) {
         log.error("Couldn't read preferences from file: " + file, e);
      }
   }

   /**
      * Constructor to read preference data from a stream.
      * @param stream The stream from which to read
      */
   public Preferences(InputStream stream) {
      loadFromStream(stream);
   }

   /**
      * Loads preferences from the given stream.
      * Preferences will be added to preferences previously read in.
      * @param stream The stream to read in from.
      */
   private void loadFromStream(InputStream stream) {
      try {
         log.info("Loading preferences from an input stream.");
         Properties properties = new Properties();
         // Properties.load reads the stream as ISO 8859-1, and each entry goes through set(String,
         // String), so only EXTERNAL keys are accepted and INTERNAL ones in the file are dropped.
         properties.load(stream);
         Enumeration e = properties.propertyNames();
         while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = properties.getProperty(name);
            set(name, value);
            // Only the name is logged, so secret values such as passwords do not reach the log.
            log.info("Preference: " + name);
         }
      } catch (IOException e) {
         log.error("Couldn't read the preferences from an input stream.", e);
      }
   }




   /**
      * Sets the a preference to the value of given object.
      *
      * @param key The preference to be set.
      * @param value The preference value.
      */
   public void set(String key, Object value) {

   put(key, value);

   }

  /**
    * Sets an external preference from its string form.
    * @param key The preference to be set.
    * @param value The preference value.
    */
  public void set(String key, String value) {
    set(key, value, EXTERNAL);
  }

   /**
    * Sets a preference from its string form if its usage matches the given
    * usage type; values that cannot be decoded are ignored.
    * @param key The preference to be set.
    * @param value The preference value.
    * @param usageType Type of usage of the preference (INTERNAL or EXTERNAL)
    */
   public void set(String key, String value, int usageType) {
     // The usage lookup uses the key as given when it is registered in encodingMap, so
     // "Base64DataToSign" and "DataToSign" stay distinct; only unregistered keys are looked up
     // without their prefix. A key absent from usageMap counts as EXTERNAL, so an EXTERNAL call
     // can set any unlisted key and an INTERNAL call can only set the listed ones.
     String usageKey = encodingMap.containsKey(key) ? key : stripType(key);
     Integer usage = (Integer) usageMap.get(usageKey);
     if (usage == null) {
       usage = new Integer(EXTERNAL);
     }
     // A mismatch returns silently with no log entry, so a caller using the wrong usage type sees
     // the preference simply stay unchanged.
     if (usageType != usage.intValue()) {
       return;
     }

      try {
         // The encoding is looked up with the prefixed key but the value is stored under the
         // stripped key. For example, "Base16Challenge" decodes as BASE_16 and lands under
         // "Challenge", replacing any value already there.
         Object decodedValue = decode(value, getEncoding(key));
         // Hashtable.put rejects a null value, and decode returns null for a null string, so a
         // null value ends here in a NullPointerException rather than removing the key.
         put(stripType(key), decodedValue);
      } catch (VerisignException e) {
         log.warn("Got an exception setting preference " + key +
                      ". Preference ignored.", e);
      }
   }

   /**
      * Clears a preference.
      * That is, removes a preference in the preferences object unless the
      * defaultPreferences contain it.
      *
      * @param key The preference to be cleared.
      */
   public void clear(String key) {
      // A key present in the defaults is never removed, even though its current value may have
      // been overwritten since construction; the overwritten value stays.
      if (defaultPreferences == null ||
          !defaultPreferences.containsKey(key)) {
         remove(key);
      }
   }

   /**
    * Clears search criteria variables.
    */
   public void clearSearchCriteria() {
     clear(SRCHCRIT_SERNUM);
     clear(SRCHCRIT_ISSUERDN);
     clear(SRCHCRIT_SUBJECTDN);
     clear(SRCHCRIT_EMAIL);
     clear(SRCHCRIT_EXPDATE);
     clear(SRCHCRIT_EXPDATE_EQUALITY);
     clear(SRCHCRIT_EFFDATE);
     clear(SRCHCRIT_EFFDATE_EQUALITY);
     clear(SRCHCRIT_RENEWED);
     clear(SRCHCRIT_KEYSIZE);
     clear(USE_DEFAULT_CERT);
   }

   /**
      * Takes a Preferences object and merely adds it to the current preferences.
      * Will override existing property values, but will not erase those
      * not in newPreferences
      *
      * @param newPreferences
      */
   public void newPreferences(Preferences newPreferences) {
      // A null argument is a no-op, so the copy constructor accepts null defaults.
      if (newPreferences == null) {
         return;
      }
      Enumeration keys = newPreferences.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         // Values are copied by reference, so mutable values such as Properties or byte arrays are
         // shared with the source preferences.
         put(key, newPreferences.get(key));
      }
   }


   /**
    * Removes a leading encoding prefix from the key.
    * @param key The preference key.
    * @return The key without its encoding prefix.
    */
   private String stripType(String key) {
      String strippedKey = key;
     // Only the first matching prefix is removed, and the checks run in this order. A key such as
     // "StringDataToSign" becomes "DataToSign", while a key that merely starts with "String" as
     // part of its name would be shortened as well.
     if (key.startsWith(BASE_64_ENCODING)) {
        strippedKey = key.substring(BASE_64_ENCODING.length());
     } else if (key.startsWith(BASE_16_ENCODING)) {
        strippedKey = key.substring(BASE_16_ENCODING.length());
     } else if (key.startsWith(STRING_ENCODING)) {
        strippedKey = key.substring(STRING_ENCODING.length());
     }
     return strippedKey;
   }

   /**
    * Looks up the encoding type of a preference.
    * @param key The preference key.
    * @return The encoding type, STRING for unknown preferences.
    */
   private int getEncoding(String key) throws
      UndefinedPreferenceException, InvalidEncodingException {

      // Unknown keys default to STRING, so values from a file for unregistered keys are kept as
      // plain strings.
      int encoding = STRING;

      Integer integer = (Integer) encodingMap.get(key);
      if (integer == null) {
        return encoding;
      } else {
        encoding = integer.intValue();
      }

      return encoding;
   }


   /**
    * Converts the given String to an object of a particular object type.
    * @param value The value of the preference.
    * @param encoding The type of object to convert the string to.
    * @return The converted encoding.
    */
   private Object decode(String value, int encoding) throws
      InvalidEncodingException {

      Object decodedValue = null;
      // A null value decodes to null regardless of the encoding.
      if (value == null) {
         return decodedValue;
      }
      try {
         switch (encoding) {
         case STRING:
            decodedValue = value;
            break;
         case INTEGER:
            // Integer parsing rejects non-numeric text, which the catch below turns into
            // InvalidEncodingException.
            decodedValue = new Integer(value);
            break;
         case DATE:
            // A new formatter is created for each call because SimpleDateFormat keeps state and
            // cannot be shared between threads. Input must follow DATE_FORMAT_TEMPLATE, for
            // example "2001.07.04 AD at 12:08:56 PDT".
            SimpleDateFormat formatter =
               new SimpleDateFormat(DATE_FORMAT_TEMPLATE);
            decodedValue = formatter.parse(value);
            break;
         case BOOLEAN:
            // Any text other than "true", ignoring case, gives FALSE; this branch never fails.
            decodedValue = new Boolean(value);
            break;
         case BASE_16:
            HascCoder hc = new HascCoder();
            // getBytes() uses the platform default charset here, whereas STRING_BYTES below fixes
            // UTF-8.
            byte[] data = value.getBytes();
            decodedValue = (hc.decode(data));
            break;
         case BASE_64:
            Base64Coder b64 = new Base64Coder();
            // First flatten any Multi-line string before decoding.
            decodedValue = (b64.decode(Tools.flattenMultiLineString(value).getBytes()));
            break;
         case CHARACTER:
            // Only the first character is kept; an empty string throws, and the catch turns that
            // into InvalidEncodingException.
            decodedValue = new Character(value.charAt(0));
            break;
         case USER:
            decodedValue = value;
            break;
         case STRING_BYTES:
            decodedValue = value.getBytes("UTF-8");
            break;
         case URL:
            // Make sure that we can actually construct a full URL.
            Tools.constructURL(value, getResourceRoot().toString());
            decodedValue = value;
            break;
         case PROPERTIES:
            decodedValue = createProperties(value);
            break;
         // The default exception is thrown inside the try, so the catch below logs it and rethrows
         // a new InvalidEncodingException.
         default:
            throw new InvalidEncodingException(encoding, value);
         }
      } catch (Exception e) {
         log.warn("Could not decode preference value " + value + " using encoding type: " + encoding);
         throw new InvalidEncodingException(encoding, value);
      }

      return decodedValue;
   }

   /**
      * Creates a Properties object based off a string of properties
      * The format of the properties string must be:
      * an optional 'Separator=' followed by the separator character, then
      * properties separated by that character (';' by default)
      *
      * @param properties String
      * @return Properties
      */
   private Properties createProperties(String properties) {

      // The default separator is ';'; for example "a=1;b=2" gives two properties.
      char separator = ';';

     Properties props = null;
     String tempProperties = null;
     int startPositionOfSeparator = "Separator=".length();

     // Check to see if a 'Separator=" has been specified.
     // If so use the character after this string as the separator
     if (properties.startsWith("Separator=")) {
       // The separator is the single character right after "Separator=". For example,
       // "Separator=|a=1|b=2" uses '|' and parses "a=1|b=2". A string that is exactly "Separator="
       // throws StringIndexOutOfBoundsException here.
       separator = properties.charAt(startPositionOfSeparator);
       properties = properties.substring(startPositionOfSeparator + 1);
     }

     // Every occurrence of the separator becomes a line break, so the separator cannot appear
     // inside a key or value.
     tempProperties = properties.replace(separator, '\n');

     try {
       props = new Properties();
       // The text is escaped before loading because Properties.load reads bytes as ISO 8859-1;
       // getBytes() then uses the default charset.
       props.load(new ByteArrayInputStream(Tools.ToUnicodeEscapedStringForPropsLoad(tempProperties).getBytes()));
     } catch (IOException ie) {
       log.warn("Could not parse property preference value" + properties);
       ie.printStackTrace();
     }

     // Returns null if loading fails.
     return props;
   }

   public Object get(String key) {
      return super.get(key);
   }

   /**
      * Calls the base get method and then if the result is not null, it returns
      * the value of the base get; otherwise it returns the default value passed
      * in by the user.
      * @param key String
      * @param defaultValue Object
      * @return Object
      */
   public Object get(String key, Object defaultValue) {
      Object superResult = get(key);
      // Hashtable never stores null values, so null here means the key is absent.
      Object result = (superResult != null) ? superResult : defaultValue;
      return result;
   }

   public String getString(String key) {
      // These typed getters cast directly and throw ClassCastException when the stored value has
      // another type, for example a key set through the generic set(String, Object).
      String value = (String) get(key);
      return value;
   }

   /**
      * Calls the getString and then if the preference was not found, it
      * returns the default value.
      * @param key String
      * @param defaultValue String
      * @return String
      */
   public String getString(String key, String defaultValue) {
      return (String) get(key, defaultValue);
   }

   public Integer getInteger(String key) {
      Integer value = (Integer) get(key);
      return value;
   }

   public Integer getInteger(String key, Integer defaultValue) {
      return (Integer) get(key, defaultValue);
   }

   public Boolean getBoolean(String key) {
      Boolean value = (Boolean) get(key);
      return value;
   }

   /**
         * Calls the getBoolean and then if the preference was not found, it
         * returns the default value.
         * @param key String
         * @param defaultValue Boolean
         * @return Boolean
         */
   public Boolean getBoolean(String key, Boolean defaultValue) {
      return (Boolean) get(key, defaultValue);
   }

   public Date getDate(String key) {
      Date value = (Date) get(key);
      return value;
   }

   public URL getURL(String key) {
      URL value = null;
      // URL-encoded preferences are stored as strings, so this normally takes the else branch and
      // resolves the string against the resource root.
      if (get(key) instanceof URL) {
         value = (URL) get(key);
      } else {
         try {
            // Returns null when the value cannot form a URL; a missing key gives a null string to
            // constructURL.
            value = Tools.constructURL(getString(key), getResourceRoot().toString());
         } catch (MalformedURLException e) {
         }
      }
      return value;
   }

   public Character getCharacter(String key) {
      Character value = (Character) get(key);
      return value;
   }

   public Properties getProperties(String key) {
      Properties value = (Properties) get(key);
      return value;
   }

   /**
    * Sets the root resource to use when loading resources with a relative
    * path.
    * @param resourceRoot The root resource location.
    */
   public static void setResourceRoot(URL resourceRoot) {
      // The resource root is static and shared by every Preferences instance.
      Preferences.resourceRoot = resourceRoot;
   }

   /**
    * Gets the root of resource to use when loading resources with a relative
    * path.
    * @return the resource root.
    */
   public static URL getResourceRoot() {
      if (resourceRoot == null) {
         try {
            Preferences.resourceRoot = new URL("http://localhost");
         } catch (MalformedURLException e) {
         }
      }
      return Preferences.resourceRoot;
   }

   /**
      * Does nothing.
      *
      * @param args Standard command line arguments.
      */
   public static void main(String[] args) {
   }

}
