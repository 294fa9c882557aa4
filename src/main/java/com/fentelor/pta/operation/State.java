package com.fentelor.pta.operation;

import com.fentelor.pta.util.Log;

import java.util.Vector;

/** <p> Keeps track of what the singleton controller should
 * do next. </p>
 */
public class State {
   private static final Log log = Log.getInstance(State.class.getName());

   public static final String INITIAL = "Initial";
   public static final String LOGIN_DATA_RECIEVED =
      "LoginDataRecieved";
   public static final String PROFILE_OPENED = "ProfileOpened";
   public static final String PROFILE_SAVED = "ProfileSaved";
   public static final String PROFILE_DELETED = "ProfileDeleted";
   public static final String INTRO_DISPLAYED = "IntroDisplayed";
   public static final String USER_DATA_RECIEVED = "UserDataReceived";
   public static final String ALL_USER_DATA_RECIEVED =
      "AllUserDataReceived";
   public static final String USER_NAME_RECIEVED = "UserNameReceived";
   public static final String ANSWER_RECIEVED = "AnswerReceived";
   public static final String START_RESET_PASSWORD =
      "StartResetPassword";
   public static final String PASSWORD_RESET = "PasswordReset";
   public static final String QA_UI_DISPLAYED = "QAUIDisplayed";
   public static final String NEW_USER_UI_DISPLAYED =
      "NewUserUIDisplayed";
   public static final String NEW_USER_DATA_RECIEVED =
      "NewUserDataRecieved";
   public static final String PROFILE_CREATED = "ProfileCreated";
   public static final String SINGLE_VALID_ID = "SingleValidId";
   public static final String MULTIPLE_VALID_IDS = "MultipleValidIds";
   public static final String IDS_DISPLAYED = "IdsDisplayed";
   public static final String SIGNATURE_CONFIRMATION_DISPLAYED =
      "SignatureConfirmationDisplayed";
   public static final String TRANSACTION_SIGNED = "TransactionSigned";
   public static final String CHALLENGE_SIGNED = "ChallengeSigned";
   public static final String CERTIFICATE_REQUESTED =
      "CertificateRequested";
   public static final String CERTIFICATE_RENEWED =
      "CertificateRenewed";
   public static final String CERTIFICATE_INSTALLED =
      "CertificateInstalled";
   public static final String PROPERTIES_RETRIEVED =
      "PropertiesRetrieved";
   public static final String PROPERTIES_SET = "PropertiesSet";
   public static final String NEW_PASSWORD_RECIEVED =
      "NewPasswordRecieved";
   public static final String PASSWORD_CHANGED = "PasswordChanged";
   public static final String CHECK_FOR_CERTIFICATE_RENEWAL =
      "CheckForCertificateRenewal";
   public static final String CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED =
      "CertificateRenewConfirmationDisplayed";

   public static final String gQuestionKey =
      "roaming;me2@foo.bar!test";
   /*
    * stateMap is a map of associated states. For each
    * |i| in the array, FROM_STATE is state, ON_OPERATION
    * is operation, TO_STATE is newstate
    */
   private static final int STATE = 0;
   private static final int OPERATION = 1;
   private static final int NEW_STATE = 2;
   private static final int ACTION_CONTEXT = 3;
   /**
    * Rows have three or four columns; a missing fourth column means the row matches any action
    * context in determineNextOp.
    */
   private static final String [][] stateMap = {
                                         /* Create Profile States */
			/*FROM STATE*/                /*ACTION*/                 /*TO STATE*/        /*ActionContext*/
      /* 0 */{INITIAL,                   "DisplayIntro",          INTRO_DISPLAYED,        "CreateProfile"},
      /* 1 */{INTRO_DISPLAYED,           "NewUser",               NEW_USER_DATA_RECIEVED, "CreateProfile"},
      /* 2 */{NEW_USER_UI_DISPLAYED,     "NewUser",               NEW_USER_DATA_RECIEVED, "CreateProfile"},
      {NEW_USER_UI_DISPLAYED,     "NoOperation",          INITIAL,                "RequestCertificate"},
      {NEW_USER_DATA_RECIEVED,    "CreateProfile",        PROFILE_CREATED},

                                // for roaming scenario while creating.
      /*FROM STATE*/                /*ACTION*/                 /*TO STATE*/        /*ActionContext*/
      {INITIAL,                   "DisplayIntro",          INTRO_DISPLAYED,        "CreateProfileForRoaming"},
      {INTRO_DISPLAYED,           "NewUser",               USER_DATA_RECIEVED,     "CreateProfileForRoaming"},
      {NEW_USER_UI_DISPLAYED,     "NewUser",               USER_DATA_RECIEVED,     "CreateProfileForRoaming"},
      {NEW_USER_UI_DISPLAYED,     "NoOperation",          INITIAL,                "CreateProfileForRoaming"},
      {USER_DATA_RECIEVED,        "InputQA",               ALL_USER_DATA_RECIEVED, "CreateProfileForRoaming"},
      {QA_UI_DISPLAYED,           "InputQA",               ALL_USER_DATA_RECIEVED, "CreateProfileForRoaming"},
      {QA_UI_DISPLAYED,           "NoOperation",          INITIAL,                "RequestCertificate"},
      {ALL_USER_DATA_RECIEVED,    "CreateProfile",         PROFILE_CREATED},
                               /* reset password scenario */
      {INITIAL,                   "NoOperation",          START_RESET_PASSWORD,   "ResetPassword"},
      {INITIAL,                   "Login",                 LOGIN_DATA_RECIEVED},

                                /* Open Profile Scenario */
      {LOGIN_DATA_RECIEVED,       "OpenProfile",           PROFILE_OPENED},

      /* Profile Modification Scenario */
      {PROFILE_OPENED,            "NoOperation",          PROFILE_CREATED,        "CreateProfile"},
      {PROFILE_OPENED,            "SaveProfile",           PROFILE_SAVED,          "SaveProfile"},
      {PROFILE_OPENED,            "DeleteProfile",         PROFILE_DELETED,        "DeleteProfile"},
      {PROFILE_OPENED,            "NewPassword",           NEW_PASSWORD_RECIEVED,  "ChangePassword"},
      {NEW_PASSWORD_RECIEVED,     "ChangePassword",        PASSWORD_CHANGED},


   /* Reset Password Scenario */
      {START_RESET_PASSWORD,      "ValidateUserName",      USER_NAME_RECIEVED,     "ResetPassword"},
      {USER_NAME_RECIEVED,        "NewResetPassword",      ANSWER_RECIEVED,        "ResetPassword"},
      {ANSWER_RECIEVED,           "ResetPassword",         PASSWORD_RESET},

      {PROFILE_OPENED,            "RequestCertificate",    CERTIFICATE_REQUESTED,  "RequestCertificate"},
      {PROFILE_OPENED,            "InstallCertificate",    CERTIFICATE_INSTALLED,  "InstallCertificate"},
      {SINGLE_VALID_ID,           "GetCertificateProperties",
                                                           PROPERTIES_RETRIEVED,   "GetCertificateProperties"},

      {PROFILE_OPENED,            "SetCertificateProperties",
                                                           PROPERTIES_SET,         "SetCertificateProperties"},
      {PROFILE_OPENED,            "GetApplicationProperties",
                                                           PROPERTIES_RETRIEVED,   "GetApplicationProperties"},
      {PROFILE_OPENED,            "SetApplicationProperties",
                                                           PROPERTIES_SET,        "SetApplicationProperties"},
      {PROFILE_OPENED,            "EnumerateId",           SINGLE_VALID_ID},
      {PROFILE_OPENED,            "EnumerateId",           MULTIPLE_VALID_IDS},
      {MULTIPLE_VALID_IDS,        "DisplayIDs",            IDS_DISPLAYED},
      {IDS_DISPLAYED,             "SelectId",              SINGLE_VALID_ID},

      {CHECK_FOR_CERTIFICATE_RENEWAL,
                                  "DisplayCertificateRenewConfirmation",
                                                           CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED},
      {CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED,
                                  "HandleRenewConfirmation",
                                                           SINGLE_VALID_ID},
      {SINGLE_VALID_ID,           "DisplaySignatureConfirmation",
                                                           SIGNATURE_CONFIRMATION_DISPLAYED, "SignTransaction"},
      {SIGNATURE_CONFIRMATION_DISPLAYED,
                                  "SignTransaction",       TRANSACTION_SIGNED, "SignTransaction"},
      {SINGLE_VALID_ID,           "SignChallenge",         CHALLENGE_SIGNED, "SignChallenge"},
      {SINGLE_VALID_ID,           "RenewCertificate",      CERTIFICATE_RENEWED, "RenewCertificate"}
   };

   /*
    * This rollBack map is used for the UI only scenario.  That is a user
    * goes through a series of UIs.  Based on input, he proceeds to the next
    * UI Or goes back through a series of UIs to correct data.  Possible
    * states to roll back too are present in this map. To actually roll back
    * Multiple states we need to do the following.
    *    check if state is valid -- isValidRollBack
    *    A
    *    while !rollBackCompleted
    *       B
    *       determineNextRollBackOp
    *       Call Operation
    *       unDoOperationComplete
    *       setCurrentState
    * Of course, the following is special cased code for the Add/Mod profile
    * and Get id information scenarios.
    *
    * In addition to the above rollback scenario, there is a case where an
    * operation is canceled by the user.  That causes a transition to the
    * 'Initial' state.  To perform that roll back, get the last state right
    * before initial.  Use a rollback to 'Initial' from this state.
    */
   public static final String [][] rollBackMap = {
      {SIGNATURE_CONFIRMATION_DISPLAYED, "HandleRenewConfirmation",
       CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED},
      {CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED,
       "SelectId", IDS_DISPLAYED},
      {IDS_DISPLAYED, "EnumerateId", PROFILE_OPENED},
      {PROFILE_OPENED, "OpenProfile", LOGIN_DATA_RECIEVED},
      {NEW_USER_UI_DISPLAYED, "NewUser", INTRO_DISPLAYED}
   };

   /*
    * <p> Can this operation be performed whilst in this
    * state.
    * @param operation
    */
   boolean isValid(String operation) {
      // Only the state column is checked, so an operation listed for the current state is accepted
      // whatever its action context.
      boolean opPermitted = validOps().contains(operation);
      if (!opPermitted) {
         log.error("Attempting to perform an invalid operation "
            + operation + " from State" + currentState, new Exception());
      }

      return opPermitted;
   }

   /*
    * <p>  A Vector of operations that
    * can be performed in this state </p>
    * @return A Vector of operations that
    * can be performed in this state.
    */
   private Vector validOps() {
      Vector ValidOps = new Vector();
      // Operations are listed in table order and may repeat when several rows share a state and
      // operation, as the two EnumerateId rows do.
      for (int i = 0; i < stateMap.length; i++) {
         if (stateMap[i][STATE].equals(currentState)) {
            ValidOps.addElement(stateMap[i][OPERATION]);
         }
      }


      return ValidOps;
   }

   /**
    * <p>  The next operation to perform in this state for
    * the given action context. </p>
    * @return The next operation, or null if none matches.
    */
  String determineNextOp(String action) {
      String nextOp = null;
      log.debug("Action : " + action);
      // The first matching row wins, so row order matters: a row for this state with a different
      // context ends nothing, but a three-column row for this state is returned for any action and
      // hides every later row.
      for (int i=0; i< stateMap.length && nextOp == null; i++){
        if (stateMap[i][STATE].equals(currentState)) {
            log.debug("determineNextOp currentState : " + currentState);
            try{
               if(stateMap[i][ACTION_CONTEXT].equals(action)){
                  nextOp = stateMap[i][OPERATION];
                  log.debug("determineNextOp nextOp : " + nextOp);
               }
            }catch(ArrayIndexOutOfBoundsException aex){
               // entries without an action context match any action
               nextOp = stateMap[i][OPERATION];
            }
         }
      }

      return nextOp;
   }

   /**
    * <p>  The current state. </p>
    * @return The current state.
    */
   String getCurrentState() {
      return currentState;
   }

   /**
    *
    * <p> Sets the current state. </p>
    * @param currentState
    */
   void setCurrentState(String currentState) {
      this.currentState = currentState;
   }

   /*
    * <p> Call this if an operation
    * completes successfully.
    * Sets the name of the next state.
    * @param completedOp
    */
   void operationComplete(String completedOp) {
      String newState = null;
      log.debug("operationComplete currentState: " + currentState);
      log.debug("operationComplete completedOp: " + completedOp);
      //search for the operation in the list of possible operations
      //to perform given the current state
      for (int i = 0; i < stateMap.length &&
         newState == null; i++) {
         // With duplicate state/operation rows only the first NEW_STATE is ever reached, so
         // EnumerateId from ProfileOpened always leads to SingleValidId and never to
         // MultipleValidIds here.
         if (stateMap[i][STATE].equals(currentState) &&
            stateMap[i][OPERATION].equals(completedOp)) {
            newState = stateMap[i][NEW_STATE];
            log.debug("operationComplete newState: " + newState);
         }
      }
      //if we found out what the new state is set currentState to it
      if (newState == null) {
         log.error("Unexpected operation completed "
            + completedOp + " in state " + currentState + ".");
         log.error("Application is now in an undefined state", new Exception());
      }
      log.debug("CurrentState : " + currentState);
      // A missing transition still overwrites currentState with null; later lookups then return
      // null or false, and the equals calls on table cells do not throw.
      currentState = newState;
   }
   /**
    *
    * <p> Call this after a successful roll back.  This will set the next
    * appropriate state -- completes successfully.
    * Sets the name of the next state.</p>
    * @param rolledBackOp
    */
   void unDoOpComplete(String rolledBackOp) {
      String newState = null;
      //search for the operation in the list of possible operations
      //to perform given the current state
      for (int i = 0; i < rollBackMap.length &&
         newState == null; i++) {
         if (rollBackMap[i][STATE].equals(currentState) &&
            rollBackMap[i][OPERATION].equals(rolledBackOp)) {
            newState = rollBackMap[i][NEW_STATE];
         }
      }
      //if we found out what the new state is set currentState to it
      if (newState == null) {
         log.error("Unexpected operation rolled back "
            + rolledBackOp + " in state " + currentState + ".");
         log.error("Application is now in an undefined state", new Exception());
      }
      // Like operationComplete, an unknown rollback sets the state to null instead of keeping the
      // old one.
      currentState = newState;
   }
   /**
    *
    * <p> Determines if a roll back to the requested state is a valid roll back
    * for the current state.  Remember, rollback will always complete to the
    * state previous appropriate to the current state.</p>
    * @param op
    */
   boolean isValidRollBack(String op) {
      if (op == null || currentState == null) {
         return false;
      }
      int i;
      String interState;
      boolean isValid = false;

      interState = currentState;
      // Walks the rollback chain from the current state until a row with the requested operation
      // is found or no row exists for the state. For example, from IdsDisplayed asking for
      // OpenProfile goes IdsDisplayed to ProfileOpened, whose row holds OpenProfile, so the result
      // is true.
      while (!isValid) {
         log.info("State.isValidRollBack -- interState = " +
            interState);
         i = 0;
         for (i = 0; i < rollBackMap.length; i++) {
            // Only the first row for a state is followed, so each state has at most one rollback
            // path; a cycle in rollBackMap would keep this loop running forever.
            if (0 == rollBackMap[i][STATE].compareTo(interState)) {
               break;
            }
         }
         // No row exists for this state, so the operation is not reachable by rolling back.
         if (i >= rollBackMap.length) {
            break;
         } else if (0 == rollBackMap[i][OPERATION].compareTo(op)) {
            isValid = true;
         } else {
            interState = rollBackMap[i][NEW_STATE];
         }
      }
      return isValid;
   }
   /**
    *
    * <p> Determines the next operation that has to be rolled back.
    * Will look in rollBackMap for
    * current state and see if there is an operation.</p>
    */
   public String determineNextRollBackOp() {
      String rollBackOp = null;

      if (null == currentState) {
         return rollBackOp;
      }

      // Returns the operation of the first rollback row for the current state, or null if none
      // exists; this is used to step one row back at a time.
      for (int i = 0; i < rollBackMap.length; i++) {
         if (rollBackMap[i][STATE].equals(currentState)) {
            rollBackOp = rollBackMap[i][OPERATION];
            break;
         }
      }

      return rollBackOp;
   }
   /**
    *
    * <p> Determines whether rolling back the given operation has reached
    * the state that operation rolls back to.</p>
    * @param op
    */
   boolean isRollBackComplete(String op) {
      int i;

      i = 0;

      // The row is found by operation alone, so if an operation appeared in two rows only the
      // first target state would count.
      for (i = 0; i < rollBackMap.length; i++) {
         if (0 == rollBackMap[i][OPERATION].compareTo(op)) {
            break;
         }
      }
      if (i >= rollBackMap.length) {
         return false;
      } else if (rollBackMap[i][NEW_STATE].equals(currentState)) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * Every instance starts in Initial, the only state from which DisplayIntro, Login and the
    * reset-password start are allowed.
    */
   private String currentState = INITIAL;
}
