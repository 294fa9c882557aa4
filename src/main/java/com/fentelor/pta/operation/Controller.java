package com.fentelor.pta.operation;

import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.storage.ProfileExistsException;
import com.fentelor.pta.storage.StorageDataException;
import com.fentelor.pta.util.AnswerInvalidException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.PasswordInvalidException;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.VerisignException;

import java.util.Date;

/**
 * <p>Controls the flow of the state machine depending on the current state
 * as defined by the State
 * class. The controller's public interface presents the methods necessary to perform state
 * transitions.</p>
 */
public class Controller {

    private static final Log log = Log.getInstance(
            Controller.class.getName());

    // The constants representing the actions which can be issued on the API.
    public static final String
            CREATE_PROFILE_ACTION = "CreateProfile",
            CREATE_PROFILE_FOR_ROAMING_ACTION = "CreateProfileForRoaming",
            RESET_PASSWORD_ACTION = "ResetPassword",
            OPEN_PROFILE_ACTION = "OpenProfile",
            SAVE_PROFILE_ACTION = "SaveProfile",
            DELETE_PROFILE_ACTION = "DeleteProfile",
            CHANGE_PASSWORD_ACTION = "ChangePassword",
            SIGN_CHALLENGE_ACTION = "SignChallenge",
            SIGN_TRANSACTION_ACTION = "SignTransaction",
            REQUEST_CERTIFICATE_ACTION = "RequestCertificate",
            INSTALL_CERTIFICATE_ACTION = "InstallCertificate",
            RENEW_CERTIFICATE_ACTION = "RenewCertificate",
            GET_CERTIFICATE_PROPERTIES_ACTION = "GetCertificateProperties",
            SET_CERTIFICATE_PROPERTIES_ACTION = "SetCertificateProperties",
            GET_APPLICATION_PROPERTIES_ACTION = "GetApplicationProperties",
            SET_APPLICATION_PROPERTIES_ACTION = "SetApplicationProperties";

    // The mappings between the incoming actions and the end state.
    private static final String[][] actionMap = new String[][]{
            {OPEN_PROFILE_ACTION, "ProfileOpened"},
            {CREATE_PROFILE_ACTION, "ProfileCreated"},
            {CREATE_PROFILE_FOR_ROAMING_ACTION, "ProfileCreated"},
            {SAVE_PROFILE_ACTION, "ProfileSaved"},
            {DELETE_PROFILE_ACTION, "ProfileDeleted"},
            {RESET_PASSWORD_ACTION, "PasswordReset"},
            {CHANGE_PASSWORD_ACTION, "PasswordChanged"},
            {SIGN_CHALLENGE_ACTION, "ChallengeSigned"},
            {SIGN_TRANSACTION_ACTION, "TransactionSigned"},
            {RENEW_CERTIFICATE_ACTION, "CertificateRenewed"},
            {REQUEST_CERTIFICATE_ACTION, "CertificateRequested"},
            {INSTALL_CERTIFICATE_ACTION, "CertificateInstalled"},
            {GET_CERTIFICATE_PROPERTIES_ACTION, "PropertiesRetrieved"},
            {SET_CERTIFICATE_PROPERTIES_ACTION, "PropertiesSet"},
            {GET_APPLICATION_PROPERTIES_ACTION, "PropertiesRetrieved"},
            {SET_APPLICATION_PROPERTIES_ACTION, "PropertiesSet"}
    };

    // Constants used to index into actionMap.  Used for readability.
    private static final int
            ACTION = 0,
            END_STATE = 1;

    // The Preferences object used to pass input between the operations
    // when performing an action.
    private Preferences preferences;

    // The finite state machine object defining the various states and
    // transitions.
    private State state = new State();


    /**
     * Returns the current client state of the state machine.
     *
     * @return the current client state.
     */
    public String getState() {
        return state.getCurrentState();
    }

    /**
     * Sets the current client state of the state machine to the initial state.
     */
    public void setInitialState() {
        state.setCurrentState("Initial");
    }

    /**
     * Sets the client state to the given state, as used by the ResetPassword request.
     */
    public void setResetPasswordState(String resetState) {
        // No check is made here; the caller must pass a state name that the state machine knows.
        state.setCurrentState(resetState);
    }

    /**
     * Performs a compound action on behalf of the user depending on the current
     * state of the Controller and in conjunction with possible input from the
     * user.  Because input is often required from the user, performing an action
     * can be viewed in a sense as a sub machine requiring initial input and then further
     * requiring the user to select or confirm data within the scope of the transaction.
     * Each user input may be of a different form.  Therefore, user responses are collected
     * and passed in an object of type Preferences.
     *
     * @param action      the action being performed.
     * @param input       the additional input needed to perform action.
     * @param preferences the preferences containing the responses from the user.
     * @return returns true if the input was sufficient to complete the transaction,
     * returns false if more input is required from the user
     * @throws VerisignException thrown to indicate an invalid or unsupported operation has
     *                           been requested.
     */
    public boolean doAction(String action, String input, Preferences preferences)
            throws VerisignException {
        boolean completed = true;
        boolean profileRequired = true;
        Operation op = null;

        // This is kept in a field so that helper methods and checkAndUpdateProfileAccessTime read
        // the same preferences for this call.
        this.preferences = preferences;


        if (!isValid(action)) {
            String message = "The requested action " + action + " is not valid";
            VerisignException e = new VerisignException(16685, message);
            log.error(message, e);
            throw e;
        }

        // If the unlock prompt was shown on the previous call, the user's answer to it is
        // processed before the new action is considered.
        if (this.preferences.getBoolean("UnlockProfileDisplayed", Boolean.FALSE)) {
            op = Operation.create("HandleUnlockProfile", this.preferences);
            op.execute();
        }

        // Some actions do not require a profile to operate.
        if ((action.equals(INSTALL_CERTIFICATE_ACTION)) ||
                (action.equals(SAVE_PROFILE_ACTION)) ||
                (action.equals(SET_CERTIFICATE_PROPERTIES_ACTION))) {
            profileRequired = false;
        }

        // An expired access time only blocks actions that need a profile. The flag is stored
        // before throwing so the next call knows to handle the unlock response first. When the
        // time is still valid, the flag is cleared so an old unlock response is not handled again.
        if (!checkAndUpdateProfileAccessTime()) {
            if (profileRequired) {
                op = Operation.create("DisplayUnlockProfile", this.preferences);
                this.preferences.put("UnlockProfileDisplayed", new Boolean(true));
                op.execute();
                throw new InputRequiredException();
            }
        } else {
            this.preferences.put("UnlockProfileDisplayed", new Boolean(false));
        }

        // Keep performing ops until input is required or the action has been
        // completed.
        while (!isActionComplete(action)) {
            try {
                log.debug(state.getCurrentState());

                // The input is only passed on the first pass, or on the pass right after a catch
                // block sets a new input to re-prompt the user.
                op = determineNextOp(action, input);

                // Ensure input only supplied once to state machine.
                input = null;

                log.info("Doing " + op + " for " + action);

                log.info("the operation executed is" + op);

                op.execute();

                log.info("Completing op " + op.getName());

                // The state has to advance before the roaming check below, which overrides the
                // state that the completed NewUser operation produced.
                operationComplete(op.getName());

                // Handle new user flow causing transition to user data received.
                if (action.equals(CREATE_PROFILE_FOR_ROAMING_ACTION) &&
                        op.getName().equals("NewUser")) {
                    // For roaming creation, a NewUser operation leads straight to
                    // UserDataReceived, whatever state the machine chose.
                    state.setCurrentState("UserDataReceived");
                }
            } catch (ProfileExistsException e) {
                // If the user already confirmed using the existing profile, the action is reported
                // as complete. Otherwise the loop restarts from Initial. The confirmation flag is
                // cleared so it does not carry over to a later call.
                state.setCurrentState("Initial");
                Boolean confirmed = preferences.getBoolean("UseExistingProfileConfirmation");
                if (confirmed != null && confirmed.booleanValue()) {
                    // Clear the flag.
                    preferences.clear("UseExistingProfileConfirmation");
                    return true;
                }
            } catch (PasswordInvalidException e) {
                // Each action re-prompts from a different state. For any other action, the state
                // is left unchanged and the loop simply tries again.
                if (action.equals(CHANGE_PASSWORD_ACTION)) {
                    // Prompt the user for a new password and give it another go.
                    input = "NewPassword";
                    state.setCurrentState("ProfileOpened");
                } else if (action.equals(CREATE_PROFILE_ACTION)) {
                    // Prompt the user for new user data.
                    input = "NewUser";
                    state.setCurrentState("Initial");
                } else if (action.equals(RESET_PASSWORD_ACTION)) {
                    // Prompt the user for a new reset password.
                    input = "NewResetPassword";
                    state.setCurrentState("UserNameReceived");
                }

            } catch (AnswerInvalidException e) {

                log.info("*** In Controller.java: getCurrentState " + state.getCurrentState());
                // A wrong answer given while the user name is still being checked sends the flow
                // back to user name validation with an error message. Otherwise, only the reset
                // password answer is asked for again.
                if (state.getCurrentState().equals("UserNameReceived")) {

                    log.info("*** In Controller.java: state is USER_NAME_RECIEVED");
                    this.preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.INVALID_USER_ENTERED));
                    input = "ValidateUserName";
                    state.setCurrentState("StartResetPassword");

                } else {
                    // Prompt the user for a new answer and give it another go.
                    log.info("*** In Controller.java: state is not USER_NAME_RECIEVED");
                    input = "NewResetPassword";
                    state.setCurrentState("UserNameReceived");
                }

            } catch (StorageDataException e) {
                log.warn("The requested profile does not exist, reset to initial " +
                        "state and reprompt username/password.");
                state.setCurrentState("Initial");
            } catch (CryptoStorageException e) {
                log.warn("The user entered an invalid password, reset to initial " +
                        "state and prompt for a password.");
                state.setCurrentState("Initial");
            } catch (DisplayIntroRequiredException e) {
                log.info("Display the Intro UI to the user.");
                state.setCurrentState("Initial");
            } catch (DisplayIntroUIException e) {
                log.info("Intro UI Displayed. Wait for User Input.");
                // The intro is marked as shown before waiting for input, so it is not displayed
                // again on the next call.
                preferences.set("IntroDisplayRequired", "false");
                state.setCurrentState("IntroDisplayed");
                throw new InputRequiredException();
            } catch (DisplayNewUserUIException e) {
                log.info("New User UI Displayed. Wait for User Input.");
                state.setCurrentState("NewUserUIDisplayed");
                throw new InputRequiredException();
            } catch (SelectionRequiredException e) {
                log.info("The user must view and choose a cert, firing off a selection ui.");
                state.setCurrentState("MultipleValidIds");
            } catch (DisplayIDsUIException e) {
                log.info("Display IDs Selection UI to the user. Wait for user selection.");
                state.setCurrentState("IdsDisplayed");
                throw new InputRequiredException();
            } catch (RenewConfirmationRequiredException e) {
                log.info("The user must choose whether he would like the PTA to renew this id for him");
                state.setCurrentState("CheckForCertificateRenewal");
            } catch (DisplayRenewConfirmationUIException e) {
                log.info("Display Renew Confirmation UI to the user. Wait for user input");
                state.setCurrentState("CertificateRenewConfirmationDisplayed");
                throw new InputRequiredException();
            } catch (SignatureConfirmationRequiredException e) {
                log.info("The user must accept the transaction or cancel this operation");
                state.setCurrentState("SingleValidId");
            } catch (DisplaySignatureConfirmationUIException e) {
                log.info("Display Signature Confirmation UI to the user. Wait for user input");
                state.setCurrentState("SignatureConfirmationDisplayed");
                throw new InputRequiredException();
            } catch (BreakToRenewException e) {
                log.info("User has chosen to renew the certificate. Break");
                // The action ends early and reports false, leaving the state at SingleValidId so
                // that a renewal can pick up from there.
                completed = false;
                state.setCurrentState("SingleValidId");
                break;
            } catch (UserCancelledOperationException uce) {
                log.info("User has cancelled operation");
                throw uce;
            } catch (RollBackRequestedException rbe) {
                // The operation names the state to return to.
                state.setCurrentState(rbe.getRollBackState());
            } catch (InputQAUIException e) {
                log.info("Input question and answer UI. Wait for user input.");
                state.setCurrentState("QAUIDisplayed");
                throw new InputRequiredException();
            }
        }

        // This is false only when the loop was left through the renewal break. Every other exit
        // either returns true or throws.
        return completed;
    }

    /**
     * Performs a rollback of an user action on behalf of the user depending on the current
     * state of the Controller and the requested operation.
     *
     * @param action      the action being rolled back
     * @param preferences the preferences containing the responses from the user.
     * @return returns true if the rollback took place, returns false otherwise
     */
    public boolean doRollBack(String action, Preferences preferences) {
        // The result reflects only whether the rollback was allowed. Once it starts, it runs until
        // the state machine reports it finished.
        boolean completed = true;
        Operation rollBackOp = null;
        this.preferences = preferences;

        // Log basic information
        log.info("Controller.doRollBack -- CurrentState = " + getState() + " OperationID = " + action);

        // Ensure that we are in a valid state to perform the requested rollback.
        completed = state.isValidRollBack(action);
        if (!completed) {
            log.info("Controller.doRollBack -- state.isvalidRollBack returned false. Returning");
            return completed;
        }

        // Keep undoing ops until the rollback has been completed.
        while (!isRollBackComplete(action)) {
            // This relies on the state machine always naming an operation while the rollback is
            // incomplete. A null name would make the next line fail.
            rollBackOp = determineNextRollBackOp();

            log.info("Controller.doRollBack -- CurrentState = " + getState() + " nextRollBackOp = " + rollBackOp);

            // The operation is undone first, and only then is the state machine told, so the state
            // moves back one step per pass.
            rollBackOp.unDoOp(this);
            state.unDoOpComplete(rollBackOp.getName());

            log.info("Controller.doRollBack -- Operation " + rollBackOp + " undone. State = " + getState());
        }

        return completed;
    }

    /**
     * Performs a rollback to the ProfileOpened state.
     *
     * @param preferences the preferences containing the responses from the user.
     * @return returns true if the rollback took place, returns false otherwise
     */
    public boolean rollBackToProfileOpened(Preferences preferences) {
        // We fake a rollback to the EnumerateId state so that we roll back to ProfileOpened.
        return doRollBack("EnumerateId", preferences);
    }

    /**
     * Only names listed in actionMap are accepted.
     */
    private boolean isValid(String action) {
        return getActionEntry(action) != null;
    }

    /**
     * Determines the next operation to perform given the specified serviceName and user input.
     *
     * @param serviceName the service requested by the user.
     * @param input       the input provided by the user.
     * @return the next operation to perform.
     */
    private Operation determineNextOp(String serviceName, String input) {
        String name = state.determineNextOp(serviceName);

        log.info("Determined " + name + " and created operation " + Operation.create(name, preferences));

        return Operation.create(name, preferences);
    }

    /**
     * Notifies the state machine that this operation has been completed.  The state machine is
     * updated given the completion of the specified operation.
     *
     * @param operationName the name of the operation identifying the completed operation.
     */
    private void operationComplete(String operationName) {
        state.operationComplete(operationName);
    }

    /**
     * Determines if the specified action is complete.
     *
     * @param action the action.
     * @return true if the action is complete, false otherwise.
     */
    private boolean isActionComplete(String action) {
        String[] actionEntry = getActionEntry(action);
        // Reaching the end state also resets the machine to ProfileOpened, so this check changes
        // state and must be called only once per loop pass. It assumes the action was already
        // checked with isValid, because an unknown action would give a null entry here.
        boolean complete = state.getCurrentState().equals(actionEntry[END_STATE]);
        if (complete) {
            // Reset the state to ProfileOpened
            state.setCurrentState("ProfileOpened");
        }
        return complete;
    }

    /**
     * Returns the action mapping entry for a particular action.
     *
     * @param action the action.
     * @return the action mapping entry matching the particular action, null if
     * there was no such mapping.
     */
    private String[] getActionEntry(String action) {
        String[] actionEntry = null;
        // The first matching entry wins. The table has no duplicate action names, but several
        // actions share an end state.
        for (int i = 0; actionEntry == null && i < actionMap.length; i++) {
            String[] entry = actionMap[i];
            if (entry[ACTION].equals(action)) {
                actionEntry = entry;
            }
        }
        return actionEntry;
    }

    /**
     * Determines the next operation to rollback given the rollback state
     *
     * @return the next operation to perform.
     */
    Operation determineNextRollBackOp() {
        String name = state.determineNextRollBackOp();

        return name != null ? Operation.create(name, preferences) : null;
    }

    /**
     * Checks for completion of a requested rollback operation
     *
     * @param rbAction the rollback action
     * @return true if rollback completed
     */
    boolean isRollBackComplete(String rbAction) {
        return state.isRollBackComplete(rbAction);
    }

    /**
     * Checks if we are in a valid state for a (re)selection of attributes
     *
     * @return true if we are in a valid state for rollback
     */
    public boolean isTheCurrentStateValidForRollBack() {
        String currentState = getState();

        // Only these three states wait on a user choice that can be re-made by rolling back.
        return (("CertificateRenewConfirmationDisplayed".compareTo(currentState) == 0) || // Renew confirmation dialog
                ("IdsDisplayed".compareTo(currentState) == 0) || // Id selection dialog
                ("SignatureConfirmationDisplayed".compareTo(currentState) == 0)); // Signature confirmation dialog
    }

    /**
     * Checks the last profile access time and updates it upon the next call to open a profile.
     * If its been more than {ProfileTimeout} minutes, the user will be forced to enter credentials.
     *
     * @return true if the profile may be used without re-entering credentials,
     * false if the credentials must be requested
     */
    public boolean checkAndUpdateProfileAccessTime() {
        Date profileAccessTime = preferences.getDate("ProfileAccessTime");
        Integer profileTimeout = preferences.getInteger("ProfileTimeout");
        // No profile is open yet in the initial state, so there is nothing to time out.
        if ("Initial".equals(getState())) {
            return true;
        }

        // With no recorded access time or no configured timeout, access is always allowed.
        if ((profileAccessTime == null) || (profileTimeout == null)) {
            return true;
        }

        // An AccessTime exists and a timeout exists. We must check whether the
        // user needs to re-enter the profile's credentials.

        Date now = new Date();
        // The timeout is in minutes and is widened to long before multiplying, so large values do
        // not overflow int arithmetic; a timeout of 15 gives 15 * 1000 * 60 = 900000 ms added to
        // the last access time.
        long accessTimePlusTimeout = profileAccessTime.getTime() + (long) profileTimeout * 1000 * 60;
        // The flag is true while the current time is still before the deadline, meaning the
        // profile is still usable and the access time may be refreshed.
        boolean isAccessTimeValid = now.getTime() < accessTimePlusTimeout;
        if (isAccessTimeValid) {
            // Each successful check slides the window forward, so the timeout counts from the last
            // use rather than from when the profile was first opened.
            preferences.put("ProfileAccessTime", now);
            return true;
        }

        // Profile access time expired. We need to re-enter credentials
        // to reset the access time.
        return false;
    }

}
