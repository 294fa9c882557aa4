package com.fentelor.pta.ui;

import com.fentelor.pta.operation.RollBackRequestedException;
import com.fentelor.pta.operation.UserCancelledOperationException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.Tools;

import java.util.Properties;

/**
 * Abstract representation of a user interface element.  Subclasses should correspond to specific user interface elements.
 * A given instance of <code>UI</code> gets instantiated with a call to <code>UI.create()</code>.  <code>UI.create()</code>
 * takes the name of a UI corresponding to a particular action and an instance of <code>Preferences</code>.
 * <p>
 * For example, consider the following code:
 * <code>UI certUI = (CertificateRequestUI)UI.create("CertificateRequestUI", preferences);</code>
 * The above code will instantiate a concrete subclass of UI with the name given by the string simpleUIClassName.
 * <p>
 * An additional argument of the call to <code>create()</code> is a reference to Preferences.  Preferences stores the
 * preference data which drives UI components.
 * </p>
 */
public abstract class UI {

    private static final Log log = Log.getInstance(UI.class.getName());
    private static final String UI_PACKAGE = "com.fentelor.pta.ui";
    
    public final static String LOGIN_UI                                   = "LoginUI";
    public final static String NEW_USER_UI                                = "NewUserUI";
    public final static String USE_EXISTING_PROFILE_CONFIRMATION_UI       = "UseExistingProfileConfirmationUI";
    public final static String DISPLAY_IDS_UI                             = "DisplayIDsUI";
    public final static String SIGNATURE_CONFIRMATION_UI                  = "SignatureConfirmationUI";
    public final static String SIGNATURE_CONF_FRAMES_UI                   = "SigConfirmFrameUI";
    public final static String SIGNATURE_POST_UI                          = "SignaturePostUI";
    public final static String CHALLENGE_POST_UI                          = "ChallengePostUI";
    public final static String GET_PROPERTIES_UI                          = "GetPropertiesUI";
    public final static String NEW_PASSWORD_UI                            = "NewPasswordUI";
    public final static String CERTIFICATE_REQUEST_UI                     = "CertificateRequestUI";
    public final static String CERTIFICATE_RENEW_UI                       = "CertificateRenewUI";
    public final static String INTRO_UI                                   = "IntroUI";
    public final static String RENEW_CONFIRMATION_UI                      = "RenewConfirmationUI";
    public final static String UNLOCK_PROFILE_UI                          = "UnlockProfileUI";

    public final static String AWT                              = "awt";
    public final static String JSP                              = "jsp";
    public final static String NULL_UI                          = "null";
    public final static String SERVLET                          = "servlet";    
    public final static String JSP_UI_CLASS                     = "JspUI";
    public final static String NULL_UI_CLASS                    = "NullUI";
    
    /**
     * For subclasses of <code>UI</code> to access default PTA property values
     */
    protected Preferences preferences;

    /*
     * Used to set the value of the field that is an instance of Preferences.  Subclasses access default
     * property values in order to specify specific user interface preferences.
     */
    protected void setPreferences(Preferences pm) { this.preferences = pm; }

    /*
     * Creates a specific UI element.
     * @param simpleUIClassName user interface class name
     * @param p a set of property values to be accessed by the subclass
     */
    public static UI create(String simpleUIClassName, Preferences p) {
        UI ui = null;
        // Both settings are read before any branch; a null UIMethod makes the equals calls below
        // throw.
        String uiMethod = p.getString("UIMethod");
        String uiType = p.getString("UIType");

        String uiClassName;
        // "jsp" and "null" methods ignore the requested name and UIType and always map to one
        // shared class in this package.
        if (uiMethod.equals(JSP)) {
            uiClassName = UI_PACKAGE + "." + JSP_UI_CLASS;
        }else if (uiMethod.equals(NULL_UI)) {
            uiClassName = UI_PACKAGE + "." + NULL_UI_CLASS;
        }else {
            // Any other UIMethod names a subpackage, so "awt" with type "x" and name "LoginUI"
            // loads com.fentelor.pta.ui.awt.x.LoginUI; with an empty UIType the type segment is
            // dropped.
            if (!Tools.isEmpty(uiType)) {
                uiClassName = UI_PACKAGE + "." + uiMethod + "." + uiType + "." + simpleUIClassName;
            }else {
                uiClassName = UI_PACKAGE + "." + uiMethod + "." + simpleUIClassName;
            }
        }

        try {
            // The class is loaded by name, so a rename or package move of any UI subclass breaks
            // lookup without a compile error.
            Class cls = Class.forName(uiClassName);
            // Requires a public no-argument constructor; a class that is not a UI subclass throws
            // ClassCastException, which is not caught here.
            ui = (UI)cls.newInstance();
            // Preferences are set before the name, and both before the caller sees the instance,
            // so render can rely on them.
            ui.setPreferences(p);
            ui.setUIName(simpleUIClassName);
        } catch (ClassNotFoundException e) {
            log.error("Undefined ui: "+uiClassName, e);
        } catch (IllegalAccessException e) {
            log.error("Undefined ui: "+uiClassName, e);
        } catch (InstantiationException e)  {
            log.error("Undefined ui: "+uiClassName, e);
        }
        return ui;
    }

    protected String uiName;
    protected void setUIName(String name) { this.uiName = name; }
    public String getUIName() { return uiName; }

    /**
     * A specific UI should display itself when this method is called
     * @throws UserCancelledOperationException
     */
    public abstract void render() throws UserCancelledOperationException, RollBackRequestedException;

    /**
     * Information entered by user via UI is returned when this method is called
     * @return user-entered information
     */
    public Properties getProperties() {
        // Default returns a fresh empty Properties on every call, never null.
        return new Properties();
    }
}
