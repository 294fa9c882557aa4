/*
 * Base class for steps named by strings. create turns a name into a class in this package by
 * reflection and attaches the shared Preferences that all steps read and write. execute runs doOp
 * and then cleanUp, except when doOp stops with an InputRequiredException or a
 * CryptoStorageException; cleanUp is skipped in those two cases, so the state stays in place for a
 * retry. Subclasses supply doOp and getName, and may override unDoOp and cleanUp.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.VerisignException;

public abstract class Operation {

  private static final Log log = Log.getInstance(Operation.class.getName());
  private static final String OPERATION_PACKAGE = "com.fentelor.pta.operation";

  /**
   * create appends the name to this package, so each value works only if a class of exactly that
   * simple name exists here, e.g. "OpenProfile" loads com.fentelor.pta.operation.OpenProfile.
   */
  static final String LOGIN                             = "Login";
  static final String OPEN_PROFILE                      = "OpenProfile";
  static final String SAVE_PROFILE                      = "SaveProfile";
  static final String DELETE_PROFILE                    = "DeleteProfile";
  static final String DISPLAY_INTRO                     = "DisplayIntro";
  static final String NEW_USER                          = "NewUser";
  static final String NEW_USER_ROAMING                  = "NewUserRoaming";
  static final String INPUT_QA                          = "InputQA";
  static final String VALIDATE_USER_NAME                = "ValidateUserName";
  static final String NEW_RESET_PASSWORD                = "NewResetPassword";
  static final String RESET_PASSWORD                    = "ResetPassword";
  static final String CREATE_PROFILE                    = "CreateProfile";
  static final String INSTALL_CERTIFICATE               = "InstallCertificate";
  static final String REQUEST_CERTIFICATE               = "RequestCertificate";
  static final String DISPLAY_CERTIFICATE               = "DisplayCertificate";
  static final String RENDER_CERTIFICATE                = "RenderCertificate";
  static final String DISPLAY_IDS                       = "DisplayIDs";
  static final String ENUMERATE_ID                      = "EnumerateId";
  static final String SELECT_ID                         = "SelectId";
  static final String SIGN_CHALLENGE                    = "SignChallenge";
  static final String DISPLAY_SIGNATURE_CONFIRMATION    = "DisplaySignatureConfirmation";
  static final String SIGN_TRANSACTION                  = "SignTransaction";
  static final String GET_APPLICATION_PROPERTIES        = "GetApplicationProperties";
  static final String SET_APPLICATION_PROPERTIES        = "SetApplicationProperties";
  static final String GET_CERTIFICATE_PROPERTIES        = "GetCertificateProperties";
  static final String SET_CERTIFICATE_PROPERTIES        = "SetCertificateProperties";
  static final String NEW_PASSWORD                      = "NewPassword";
  static final String CHANGE_PASSWORD                   = "ChangePassword";
  static final String RENEW_CERTIFICATE                 = "RenewCertificate";
  static final String DISPLAY_CERTIFICATE_RENEW_CONFIRMATION = "DisplayCertificateRenewConfirmation";
  static final String HANDLE_RENEW_CONFIRMATION         = "HandleRenewConfirmation";
  static final String DISPLAY_UNLOCK_PROFILE            = "DisplayUnlockProfile";
  static final String HANDLE_UNLOCK_PROFILE             = "HandleUnlockProfile";
  static final String NO_OPERATION                      = "NoOperation";

  protected Preferences preferences;

  /**
   * Returns null, after logging, when the class is missing, not accessible or cannot be created,
   * so callers must check for null. The class needs an accessible no-argument constructor, and a
   * class that is not an Operation fails the cast with an uncaught ClassCastException.
   */
  static Operation create(String type, Preferences p) {
    Operation op = null;
    try {
      log.debug(OPERATION_PACKAGE + "." + type);
      op = (Operation) Class.forName(OPERATION_PACKAGE + "." + type).newInstance();
      // Preferences are attached only after construction, so constructors and field initialisers
      // cannot use them.
      op.setPreferences(p);
    } catch (ClassNotFoundException e) {
      log.error("Undefined operation: " + type, e);
    } catch (IllegalAccessException e) {
      log.error("Undefined operation: " + type, e);
    } catch (InstantiationException e) {
      log.error("Undefined operation: " + type, e);
    }
    return op;
  }

  void execute() throws VerisignException {
    boolean doCleanup = true;
    try {
      this.doOp();
    } catch (InputRequiredException e) {
      doCleanup = false;
      throw e;
    } catch (CryptoStorageException e) {
      doCleanup = false;
      throw e;
    } finally {
      if (doCleanup) {
        this.cleanUp();
      }
    }
  }

  public abstract void doOp() throws VerisignException;


  /**
   * Does nothing by default; OpenProfile overrides it to remove the keys it set.
   */
  public void unDoOp(Controller cont) {
  }

  public void cleanUp() {
  }

  public void setPreferences(Preferences p) {
    preferences = p;
  }

  public abstract String getName();
}
