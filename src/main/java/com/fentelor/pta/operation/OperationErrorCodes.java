/*
 * Integer codes for states and errors that operations report, e.g. OpenProfile stores
 * OPEN_PROFILE_INVALID_LOGIN_ENTERED under ShowErrorMsg. The codes that name required UI or input
 * lie from 28673 up, and those that name invalid input, cancellation or rollback lie from 24577
 * up. The values have gaps, so codes cannot be worked out by adding an offset.
 */
package com.fentelor.pta.operation;

public class OperationErrorCodes
{
	public static final int ALL_CERTS_EXPIRED   = 28673;
    public static final int NO_MATCHING_CERT     = 28674;
    public static final int INPUT_REQUIRED = 28675;
    public static final int INVALID_CERT = 28676;
    public static final int DUPLICATE_CERT = 28677;
    public static final int SELECTION_REQUIRED = 28679;
    /**
     * RenewConfirmationRequiredException carries this code.
     */
    public static final int RENEW_CONFIRMATION_REQUIRED = 28680;
    public static final int BREAK_TO_RENEW = 28681;
    public static final int DISPLAY_RENEW_CONFIRMATION_UI = 28682;
    public static final int DISPLAY_SIGNATURE_CONFIRMATION_UI = 28683;
    public static final int DISPLAY_IDS_UI = 28684;
    public static final int SIGNATURE_CONFIRMATION_REQUIRED = 28685;
    public static final int DISPLAY_INTRO_UI = 28686;
    public static final int DISPLAY_INTRO_REQUIRED = 28687;
    public static final int DISPLAY_NEW_USER_UI = 28688;
    public static final int INPUT_QA_UI = 28689;
    public static final int SELECT_ID_INVALID_INPUT = 24577;
    public static final int RENEW_CONFIRMATION_INVALID_INPUT = 24578;
    public static final int SIGNATURE_CONFIRMATION_INVALID_INPUT = 24579;
    /**
     * OpenProfile sets this after a wrong password or an unknown profile name.
     */
    public static final int OPEN_PROFILE_INVALID_LOGIN_ENTERED = 24580;
    public static final int NEW_PASSWORD_INVALID_LOGIN_ENTERED = 24581;
    public static final int NEW_USER_INVALID_LOGIN_ENTERED = 24582;
    public static final int USER_CANCELLED_OPERATION = 24583;
    public static final int ROLL_BACK_REQUESTED = 24584;
    public static final int INVALID_ANS_ENTERED = 24585;
    public static final int INVALID_USER_ENTERED = 24592;

}
