/*
 * Browser-facing applet whose public methods let page script drive profile enrollment, certificate
 * install and renewal, challenge and transaction signing, and password reset or change. Each
 * builds a Properties map holding an "Action" list and inputs, runs it through runActions, which
 * merges it into the shared Preferences and feeds the comma-separated actions to
 * Controller.doAction, then reads results back from Preferences. Later instances found in
 * AppletRegistry reuse the registered instance's controller and Preferences. createDialogForState
 * picks an AWT dialog from controller state and DISPLAY_UI, and showUI and init navigate according
 * to flags such as POST_URL and REDIRECT_HTML.
 */
package com.fentelor.pta.applet;

import com.fentelor.pta.operation.Controller;
import com.fentelor.pta.operation.InputRequiredException;
import com.fentelor.pta.operation.RollBackRequestedException;
import com.fentelor.pta.operation.UserCancelledOperationException;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.ui.UI;
import com.fentelor.pta.ui.awt.AbstractPtaDialog;
import com.fentelor.pta.ui.awt.DisplayIDsUI;
import com.fentelor.pta.ui.awt.InputQAUI;
import com.fentelor.pta.ui.awt.IntroUI;
import com.fentelor.pta.ui.awt.LoginUI;
import com.fentelor.pta.ui.awt.NewPasswordUI;
import com.fentelor.pta.ui.awt.NewResetPasswordUI;
import com.fentelor.pta.ui.awt.NewUserUI;
import com.fentelor.pta.ui.awt.RenewConfirmationUI;
import com.fentelor.pta.ui.awt.SignatureConfirmationUI;
import com.fentelor.pta.ui.awt.UnlockProfileUI;
import com.fentelor.pta.ui.awt.ValidateUserNameUI;
import com.fentelor.pta.util.ImageFetcher;
import com.fentelor.pta.util.LocaleUtil;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.pta.util.parser.Node;
import com.fentelor.roaming.RoamingClient;
import com.fentelor.roaming.RoamingServerInfo;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PtaApplet extends Applet
{

    //keys present in the appletParamSet

    private final static String ACTION_KEY = "Action";
    
    /**
     * Classpath resource, resolved relative to this class, that init loads into a fresh
     * Preferences when no instance is registered yet.
     */
    private static String CONFIG_PROPERTIES_FILE = "config.properties";

    //separator for actions when action parametrized

    private final static String ACTION_SEPARATOR = ",";

    /**
     * Property name whose value runActions hands to Controller.doAction as the operation instead
     * of merging it into Preferences.
     */
    private final static String OPERATION_KEY = "Operation";
    

    //The applet name used in HTML page to instantiate the Java Applet
    public static final String APPLET_NAME = "PtaApplet";
    
    /**
     * Preferences flag; only the text "true" makes userPreviousAction clear it, reset the
     * controller, reload the applet page and run the pending actions again.
     */
    public static final String ROLL_BACK_REQUEST = "ROLL_BACK_REQUEST";
    
    /**
     * Preferences flag read by userCancelAction; "true" sends the browser to the menu page and
     * resets the controller, after the flag is set back to "false".
     */
    public static final String USER_CANCEL_OPERATION = "USER_CANCEL_OPERATION";
    
    /**
     * Preferences key naming the dialog createDialogForState should build next; it is blanked once
     * that dialog is built, except for the NewPasswordUI value, which stays for changePassword to
     * read.
     */
    public static final String DISPLAY_UI = "DISPLAY_UI";
    
    /**
     * When it equals SUBMIT_HTML, init and showUI send the browser to that page under the code
     * base; init also redirects there and blanks it for any other non-empty value.
     */
    public static final String REDIRECT_HTML = "REDIRECT_HTML";
    
    /**
     * A non-empty value makes showUI navigate to SUBMIT_TRANS under the code base ahead of every
     * other redirect.
     */
    public static final String POST_URL = "POST_URL";
    
    public static final String SIGNATURE = "SIGNATURE";
    
    /**
     * Set to "true" or "false" by changePassword from lastError once a change reaches
     * ProfileOpened.
     */
    public static final String PASSWORD_CHANGED = "PASSWORD_CHANGED";
    
    public static final String PASSWORD_RESET = "PASSWORD_RESET";
    
    public static final String TO_SIGN = "toSign";
    
    public static final String USER_ENROLL = "USER_ENROLL";
    
    public static final String RENEWAL_DATA = "RENEWAL_DATA";
    
    public static final String CANCEL_URL = "CANCEL_URL";
    
    /**
     * Page names appended to the code base when redirecting, or searched for in the document base
     * to decide whether it becomes CANCEL_URL.
     */
    public static final String APPLET_HTML = "jpta.html";
    
    public static final String SUBMIT_HTML = "transient.html";
    
    public static final String SIGN_HTML = "signTrans.html";
    
    public static final String SUBMIT_TRANS = "submitTransaction.html";
    
    public static final String RENEW_HTML = "userRenewalJava.htm";
    
    public static final String MENU_HTML = "digitalidCenter.htm";
    
    public static final String ENROLL_ACTION = "ENROLL_ACTION";
    
    /**
     * Holds javapta.major and javapta.minor, joined by getVersion.
     */
    private static String VERSION_PROPERTIES_FILE = "jptaversion.properties";

    /**
     * Maps state keys such as INTRO_DISPLAYED to the help page names that createDialogForState
     * stores in helpPage.
     */
    private static String HELP_PROPERTIES_FILE = "jptahelp.properties";

    // To be able to access the preferences of the applet
    Preferences preferences;
	
	/**
	 * Text flag shared by all instances: init sets it to "false" while a signature confirmation is
	 * showing, and userCancelAction and getVal set it back to "true".
	 */
	static String displayFlag = "true";

    /**
     * Static reference to the Preferences in use, which getKey falls back to when this instance
     * has none of its own.
     */
    private static Preferences sharedPreferences;

    // Roaming-related Constants
    public static final String ROAMING_VERSION = "1.2";
    /**
     * userEnroll compares RoamingVersionInfo against these same two literals to choose its action
     * list.
     */
    public static final String ENHANCED_ROAMING_VERSION = "+6.0";

    // To be able to access the controller
    Controller controller;
	
	
	 /**
	  * Dialog last built by createDialogForState; if no state matches, it keeps the earlier
	  * dialog, which is then returned again.
	  */
	 AbstractPtaDialog dialog = null;

	/**
	 * Built on the first promptWait call and reused by later calls.
	 */
	private PromptWaitDialog promptWaitDialog;

	/**
	 * Used by setPreferences to turn an AppHeaderLogoURL value into an Image.
	 */
	protected Toolkit toolkit = Toolkit.getDefaultToolkit();
    
    /**
     * Static logger set up only in the fresh-initialisation branch of init; attached instances log
     * through the one set up earlier.
     */
    private static Log log;


    /**
     * Static, so every instance reads the same code; success paths in the public operations reset
     * it to 0.
     */
    private static int lastError;
	
	/**
	 * Keys that setPreferences never copies into Preferences, so page script cannot replace the
	 * stored applet reference or the action value.
	 */
	private static Vector excludedKeys = new Vector();

    //The various keys from the appletParamSet which  won't be added to the preferences

	static
	{
		excludedKeys.addElement("Applet");

		excludedKeys.addElement(ACTION_KEY);

		excludedKeys.addElement("IntroDisplayRequired");
	}
	
	/**
	 * Help page name read from the help properties for the state last shown by
	 * createDialogForState; empty until a dialog is built.
	 */
	String helpPage = "";

    public int getLastError() {
        return lastError;
    }

    /**
     * Reads the version properties on each call and joins major and minor with a dot, e.g. 2 and 1
     * give "2.1".
     */
    public String getVersion() throws VerisignException {
        Preferences versionProperties =
            new Preferences(getClass().getResourceAsStream(VERSION_PROPERTIES_FILE)) ;

        String version = versionProperties.getString("javapta.major") + "." +
            versionProperties.getString("javapta.minor");

        return version;
    }
	
    public String getState()
    {
        return controller.getState();
    }
    
    public String getHelpPage()
    {
    	return helpPage;
    }
    
    /**
     * Two separate checks: a pending USER_CANCEL_OPERATION sends the browser to the menu page, and
     * a pending signature confirmation sends it back to CANCEL_URL. Both reset the controller, and
     * the second check reads the state after the first may already have reset it.
     */
    public void userCancelAction()
    {
       String storedProfile;
       String originatingUrl;
       storedProfile = preferences.getString("UserName");
       log.info("Applet userName: "+storedProfile);
       
	     if (((preferences.getString("USER_CANCEL_OPERATION")).equals("true")))
	     {
	      	 PtaApplet applet;
	      	 // Cleared before navigating so that a repeated call does not cancel again.
	      	 preferences.set("USER_CANCEL_OPERATION","false");
	      	 String cancelUrl = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.MENU_HTML; 
	      	 applet = ((PtaApplet)preferences.get("Applet"));
	      	 // Display the HTML page	
	      	 try 
	      	 {
				// The "_self" target replaces the current page; a malformed URL skips only the
				// navigation, and the controller is still reset below.
				applet.getAppletContext().showDocument(new URL(cancelUrl),"_self");
				log.debug("Cancelling the job");
	      	 } 
	      	 catch (MalformedURLException e) 
	      	 {
	      	 }
	      	 setInitialState();
	     }
	     if (controller.getState().equals("SignatureConfirmationDisplayed")) 
	     {
	     		// CANCEL_URL holds the last page outside the applet, signing and renewal pages, as
	     		// recorded by init.
	     		originatingUrl = preferences.getString("CANCEL_URL");
	     		log.debug("Cancelling the job inside if-then"+originatingUrl);
	     		try 
	     		{
					getAppletContext().showDocument(new URL(originatingUrl), "_self");
	     		} 
	     		catch (MalformedURLException e) 
	     		{
	     		}
	     		// Resets through the registered instance rather than this one and re-enables the
	     		// signature display through displayFlag.
	     		Applet applet = AppletRegistry.getApplet(APPLET_NAME);
	     		((PtaApplet) applet).setInitialState();
			 	displayFlag = "true";
	     }
    }

    public String getProtectedUrl() 
    {
    	return preferences.get("ProtectedURL").toString();
    }


    /**
     * Sends the browser back to CANCEL_URL through the applet stored under "Applet"; showUI falls
     * back to it when neither POST_URL nor a SUBMIT_HTML redirect applies.
     */
    public void showURL()
    {
    	String cancelUrl;
    	
		cancelUrl = preferences.getString("CANCEL_URL");
		    	
		log.debug("Error -->"+getLastError());
    	
		try 
		{
		   ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(cancelUrl),"_self");
	    } 
		catch (MalformedURLException e) 
	    {
		}
    }
    
    public void userPreviousAction() 
	{
       if (((preferences.getString("ROLL_BACK_REQUEST")).equals("true")))
       {
       	 // The controller is reset before the applet page reloads, so the rerun below starts from
       	 // the initial state with whatever ActionList Preferences still holds.
       	 setInitialState();
         Properties controllerActionsProperties = new Properties();
         preferences.set("ROLL_BACK_REQUEST","false");
         String codeBaseUrl;
         
         codeBaseUrl = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.APPLET_HTML; 
	     // Display the HTML page	
         try 
         {
           ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(codeBaseUrl),"_self");
         } 
	     catch (MalformedURLException e) 
	     {
		 }
         runActions(controllerActionsProperties);
         log.debug("In userPreviousAction(): doService completed");
       }
    }

	/**
	 * Writes the static field, so the code is visible to every instance.
	 */
	public void setLastError(int lastError)
	{
		this.lastError = lastError;
		log.debug("Error -->"+this.lastError);
	}
    
	public String getAppletInfo()
	{
		return "An applet deployment of Verisign Personal Trust Agent Technology.";
	}

    /**
     * Lets page script read a localized string from the bundle that init selected.
     */
    public String getString(String key) 
    {
		return PtaResourceUtil.getString(key);
    }
	
	
	/**
	 * Returns a Preferences value as text, using the static shared copy when this instance has no
	 * Preferences of its own.
	 */
	public String getKey(String key)
	{
		String value = "";
		if(preferences != null && !preferences.equals(null))
		{
			value = preferences.get(key).toString();
		}
		else
		{
			value = sharedPreferences.get(key).toString();
		}
		return value;
	} 
	
	/**
	 * Rebuilds and repaints the dialog for the current state and runs showUI's navigation; the
	 * navigation to the applet page comes last.
	 */
	public void unlockUI()
	{
		createDialogForState();
		showUI();
        String codeBaseUrl = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.APPLET_HTML;     // Display the HTML page	
        log.debug("Inside the challenge if loop ");
        try 
        {
            log.debug("showing the document\n");                   
            ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(codeBaseUrl),"_self");
        } 
        catch (MalformedURLException e) 
        {
		}
	}
	
	/**
	 * Repaints the current dialog and then picks one navigation: a pending POST_URL goes to
	 * SUBMIT_TRANS, otherwise a REDIRECT_HTML equal to SUBMIT_HTML goes there, otherwise showURL
	 * returns to CANCEL_URL.
	 */
	public  void showUI()
    {
        repaintDialog();
         if(! (preferences.getString("POST_URL").equals("")))
        {
            String submitUrl = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.SUBMIT_TRANS; 
            // Display the HTML page	  
            try 
            {
                ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(submitUrl),"_self");
                // Cleared only after showDocument returns normally, so a failure leaves POST_URL
                // set for the next call.
                preferences.set("POST_URL", "");
                
            } 
            catch (Exception e) 
            {
            } 
        }
        else
        {
			if (preferences.getString("REDIRECT_HTML").equals(PtaApplet.SUBMIT_HTML))
			{
				String codeBaseUrl = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.SUBMIT_HTML; 
				log.debug("Inside showUI"+codeBaseUrl);
                try 
                {
                    log.debug("Redirecting to "+codeBaseUrl);                   
                    ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(codeBaseUrl), "_self");
                } 
				catch (Exception e) 
				{
				}
			}
            else
            {
                showURL();
            }
		}
	}
    
	// Reuses the state of an already registered instance; otherwise initialises a new one.
	
	public void init()
	{
        String resourceUrlString = "";

        // When an instance is already registered, this one takes over its controller and
        // Preferences, shows the dialog for the saved state, handles pending redirects and returns
        // before any fresh initialisation.
        if (attachToExistingInstance()) 
		{
			log.debug("This is the same instance");

            // Keeps the static fallback pointing at the Preferences now shared with the registered
            // instance.
            sharedPreferences = preferences;
            String docBase = 	((PtaApplet)preferences.get("Applet")).getDocumentBase().toString();
           
            // Only pages other than the applet, signing and renewal pages become the cancel
            // target, so CANCEL_URL keeps pointing at the last outside page.
            if ((docBase.indexOf(PtaApplet.APPLET_HTML)==-1) && (docBase.indexOf(PtaApplet.SIGN_HTML)==-1) && (docBase.indexOf(PtaApplet.RENEW_HTML)==-1))
            {            	
            	preferences.set("CANCEL_URL",docBase);
            }
		    // createDialogForState has already removed earlier components, so only the new dialog
		    // is added before repainting.
		    if(createDialogForState() != null)
		    {
				log.debug("Show the UI");
                log.debug(displayFlag+("displayFlag"));
				dialog.setVisible(true);	
				add(dialog);	
				setBackground(Color.WHITE);					
				setVisible(true);
                repaintDialog();
			}
            // While a signature confirmation is showing, displayFlag drops to "false" until getVal
            // or userCancelAction sets it back.
            if((controller.getState()).equals("SignatureConfirmationDisplayed")) 
            {
			    if(displayFlag.equals("true"))
			    { 
			 		displayFlag = "false";
			    }
			}
			if ((preferences.getString("REDIRECT_HTML").equals(PtaApplet.SUBMIT_HTML)))
			{
                resourceUrlString = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.SUBMIT_HTML; 
				log.debug("Inside init"+resourceUrlString);
                try 
                {
                    log.debug("Redirecting to "+resourceUrlString);                   
                    ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(resourceUrlString), "_self");
                  	// Cleared only when the navigation did not throw; the next check then finds an
                  	// empty value and does not redirect a second time.
                  	preferences.set("REDIRECT_HTML", "");
                }
				catch (Exception e) 
				{
				}
			}
			// Any other non-empty REDIRECT_HTML value also leads to SUBMIT_HTML; the flag is
			// blanked before navigating.
			if (!(preferences.getString("REDIRECT_HTML").equals("")))
			{
				resourceUrlString = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString()+PtaApplet.SUBMIT_HTML; 
				preferences.set("REDIRECT_HTML", "");
                try 
                {
                    ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(resourceUrlString),"_self");
                } 
		     	catch (MalformedURLException e) 
		     	{
				}
			}
			return;
        }

		// Initialise the secure random number generator up front.

		byte[] genArray = new byte[8];
			
		SecureRandom rnGen = new SecureRandom();
			
		rnGen.nextBytes(genArray);
			
		String logImplementation = "com.fentelor.pta.util.SimpleLog";
        Log.setLogImpl(logImplementation); 
        // Logging is set up before any later log call in this branch, and attached instances in
        // init depend on this static logger.
        log = Log.getInstance(PtaApplet.class.getName());
        log.setDebugLevel(5);
        
		//The applet "instance" specific initialization code comes here. The preferences are created here.
		
		Preferences.setResourceRoot(getCodeBase());

		// Fresh Preferences for the first instance; every default set below goes into this object,
		// which later instances share.
		preferences = new Preferences(getClass().getResourceAsStream(this.CONFIG_PROPERTIES_FILE));	
        
		// Create a new controller 
		controller = new Controller();
		Date date = new Date();
		date.getTime();
		// SrchCritExpDate starts as the moment init runs.
		preferences.put("SrchCritExpDate",date);
		log.debug("SrchCrit_expDate set to today : " + preferences.getDate("SrchCritExpDate"));
        
		// For the java applet UI components.
        if (preferences.get ("UIMethod") == null)
		{
			// UI construction defaults to AWT when the configuration does not name a method.
			preferences.set ("UIMethod", "awt");
		}

		//Store a reference to the PtaApplet in the preferences.
		preferences.set("Applet", this);
        
        String browserType = getParameter("browser");
       
        preferences.set("OS", System.getProperty("os.name"));
        // On non-Windows systems the browser value is forced to a fixed one regardless of the
        // "browser" parameter; otherwise the parameter is used, with a fixed default when it is
        // absent.
        if (!preferences.getString("OS").startsWith("Windows")){
        	
        	browserType = "netscape";
        	} 
        if (browserType !=null) {
            	preferences.set("Browser", browserType);
        	} else    	
        	{
        		preferences.set("Browser", "IE");
        	}
        preferences.set("OS", System.getProperty("os.name"));
        // Every page-flag key starts as an empty string and the password flags as "false", so the
        // equals checks in other methods find a value.
        preferences.set(this.ROLL_BACK_REQUEST,"");
        preferences.set(this.USER_CANCEL_OPERATION,"");
        preferences.set(this.DISPLAY_UI,"");
        preferences.set(this.REDIRECT_HTML,"");
        preferences.set(this.POST_URL,"");
        preferences.set(this.SIGNATURE,"");
        preferences.set(this.TO_SIGN,"");
        preferences.set(this.RENEWAL_DATA,"");
	preferences.set(this.ENROLL_ACTION,"");
        preferences.set("UseExistingProfileConfirmation","false");
        preferences.set("PASSWORD_CHANGED","false");
        preferences.set("PASSWORD_RESET","false");
        // Get the absolute URL where this applet resides and append HTML file name to form redirect URL
      	String resourceUrl = ((PtaApplet)preferences.get("Applet")).getDocumentBase().toString();
        log.debug("1st "+resourceUrl);
        // Any launching page other than the applet page becomes the cancel target.
        if((resourceUrl.indexOf(PtaApplet.APPLET_HTML))==-1)
        {
        	preferences.set("CANCEL_URL",resourceUrl);
        }
        // For the renewal page, CANCEL_URL is cut just before the separator that precedes
        // "client", e.g. a/b/client/userRenewalJava.htm gives a/b.
        if((resourceUrl.indexOf(PtaApplet.RENEW_HTML))!=-1)
        {
        	int indexVal = (resourceUrl.indexOf("client")-1); 
        	resourceUrl = resourceUrl.substring(0,indexVal);
        	preferences.set("CANCEL_URL",resourceUrl);
        }
      	
		// Determine the locale information and set it to be used in the PTA core. The default locale
        // information is determined from the preferences and the resources for the PTA core are determined
        // based on the locale information.
	
        Locale locale = LocaleUtil.getLocale(preferences.getString("Locale"));
        log.info("Current locale of the browser: " + locale.getDisplayName());
      	// Every dialog draws its strings from this bundle and locale; PtaResourceUtil also
      	// receives the Preferences.
      	PtaResourceUtil.setResourceBundle("com.fentelor.pta.applet.res", locale);
      	PtaResourceUtil.setPreferences(preferences);
        sharedPreferences = preferences;
        setBackground(Color.WHITE);
	}
	
	/**
	 * Page-callable setter that copies a non-empty value into Preferences unless its key is
	 * excluded. An AppHeaderLogoURL value is also turned into an image and stored as
	 * AppHeaderLogoImage before the general copy runs.
	 */
	public void setPreferences(String key,String value)
	{
		  // The AppHeaderLogoURL property also loads the header logo image
		  if ( key.equalsIgnoreCase("AppHeaderLogoURL") )
		  {
           	  try 
           	  {        
			      String headerLogoURLStr =  value;
				  if (headerLogoURLStr != null)
				  {
				  	   URL headerLogoURL = new URL( headerLogoURLStr );
				  	   // Toolkit.getImage returns without waiting for the image data to load, so
				  	   // an unreachable host shows up only when the image is drawn.
				  	   Image appheaderImage = toolkit.getImage(headerLogoURL);
				       if ( appheaderImage == null )
					   {
					   	log.debug("Did not get header logo image from " + headerLogoURLStr);
					   }
					   preferences.set("AppHeaderLogoURL", headerLogoURLStr);
					   preferences.set("AppHeaderLogoImage", appheaderImage); 
				  } 
			  } 
		      catch (MalformedURLException e)
		      {
				// A malformed logo URL is only logged; the general copy below still stores the
				// text.
				log.warn("Could not retrieve the header logo URL.",e);
		      }
			}
			
		 // Nulls and empty strings are dropped, so this method cannot blank an existing value, and
		 // excluded keys such as "Applet" are ignored whatever their value.
		 if(value != null && value.compareTo("") != 0 && !excludedKeys.contains(key))
		 {
		  	preferences.set(key,value);
		 }
	}
	
	
	/**
	 * Clears this container, then checks the controller state and DISPLAY_UI in a fixed order and
	 * builds the first matching dialog, setting helpPage from the help properties. Order matters:
	 * NewUserUIDisplayed with the UseExistingProfileConfirmationUI flag must be tested before
	 * plain NewUserUIDisplayed. With no match, the previous dialog is returned.
	 */
	private AbstractPtaDialog createDialogForState()
	{
		this.removeAll();
        Preferences helpProperties =
            new Preferences(getClass().getResourceAsStream(HELP_PROPERTIES_FILE));
		
		// Tested first, so the intro wins whatever DISPLAY_UI holds.
		if((controller.getState()).equals("IntroDisplayed"))
		{
			dialog = new IntroUI(preferences);
			dialog.setVisible(true);
			helpPage = helpProperties.getString("INTRO_DISPLAYED");
		}
		else if((preferences.get("DISPLAY_UI")).equals("displayUnlockProfileUI"))
        {
            // Chosen by DISPLAY_UI alone in any state but IntroDisplayed; the flag is blanked so
            // the unlock dialog is built once.
            preferences.set("DISPLAY_UI", "");
            dialog = new UnlockProfileUI(preferences);
            dialog.setVisible(true);
			helpPage = helpProperties.getString("DISPLAY_UNLOCK_PROFILE");
        }
        else if(((controller.getState()).equals("NewUserUIDisplayed")) && ((preferences.get("DISPLAY_UI")).equals("UseExistingProfileConfirmationUI")))
		{
			// The confirmation renders first; cancel and go-back are both caught, so the new-user
			// dialog is built in every case.
			UI confirmationUI = UI.create("UseExistingProfileConfirmationUI",preferences);
			preferences.set("DISPLAY_UI", "");
			try
			{
  				confirmationUI.render();
  				
			}
			catch(UserCancelledOperationException e)
			{
			}
			catch(RollBackRequestedException e)
	        {
	        }
			dialog = new NewUserUI(preferences);
			dialog.setVisible(true);
			helpPage = helpProperties.getString("USE_EXISTING_PROFILE_CONFIRMATION");
		}
		 
        else if((controller.getState()).equals("NewUserUIDisplayed"))
		{
			dialog = new NewUserUI(preferences);
			dialog.setVisible(true);
			helpPage = helpProperties.getString("NEW_USER_UI_DISPLAYED");
		}
		else if((controller.getState()).equals("QAUIDisplayed"))
        {
            dialog = new InputQAUI(preferences);
            dialog.setVisible(true);
			helpPage = helpProperties.getString("QA_UI_DISPLAYED");
        }
		else if(((controller.getState()).equals("StartResetPassword"))&& ((preferences.get("DISPLAY_UI")).equals("ValidateUserNamedUI")))
        {
            dialog = new ValidateUserNameUI(preferences);
            preferences.set("DISPLAY_UI", "");
            dialog.setVisible(true);
			helpPage = helpProperties.getString("START_RESET_PASSWORD");
        }
		else if((controller.getState()).equals("UserNameReceived"))
		{
		    dialog = new NewResetPasswordUI(preferences);
            dialog.setVisible(true);
			helpPage = helpProperties.getString("USER_NAME_RECIEVED");
		}
		else if(((controller.getState()).equals("Initial"))&& ((preferences.get("DISPLAY_UI")).equals("LoginUI")))
		{
				// The login dialog needs both the Initial state and the LoginUI request; the
				// request is then blanked.
				dialog = new LoginUI(preferences);
				preferences.set("DISPLAY_UI", "");
				dialog.setVisible(true);
			    helpPage = helpProperties.getString("LOGIN");
		}
			    
				    
		else if(((controller.getState()).equals("ProfileOpened"))&& ((preferences.get("DISPLAY_UI")).equals("NewPasswordUI")))
        {
             // DISPLAY_UI stays "NewPasswordUI" here, which tells changePassword to keep the
             // passwords already entered.
             dialog = new NewPasswordUI(preferences);
             dialog.setVisible(true);
			 helpPage = helpProperties.getString("NEW_PASSWORD");
        }
		else if((controller.getState()).equals("IdsDisplayed"))
		{
		    dialog = new DisplayIDsUI(preferences);
			dialog.setVisible(true);			
			helpPage = helpProperties.getString("IDS_DISPLAYED");
		}
		else if((controller.getState()).equals("CertificateRenewConfirmationDisplayed"))
		{    
            log.debug("Inside the renew UI"+controller.getState());
			dialog = new RenewConfirmationUI(preferences);
			dialog.setVisible(true);
			helpPage = helpProperties.getString("CERTIFICATE_RENEW_CONFIRMATION_DISPLAYED");
		}
		else if((controller.getState()).equals("SignatureConfirmationDisplayed")) 
		{    
		    log.debug("Flag"+displayFlag);
		    if(displayFlag.equals("true"))
		    { 
		    }
			dialog = new SignatureConfirmationUI(preferences);
			dialog.setVisible(true);
            
			helpPage = helpProperties.getString("SIGNATURE_CONFIRMATION_DISPLAYED");
			
		} 
		return dialog;
	}
	
	/**
	 * Fetches the header logo named by AppHeaderLogoURL through ImageFetcher and stores it as
	 * AppHeaderLogoImage; any exception is only logged.
	 */
	public void setAppHeaderLogo()
	{
		String strAppHeaderLogoURL = preferences.getString("AppHeaderLogoURL");
		if(!excludedKeys.contains("AppHeaderLogoURL"))
		{
			try
			{
			   if ( strAppHeaderLogoURL != null )
			   {
			      ImageFetcher imgFetcher = new ImageFetcher();
			      Image appHeaderLogoImage = null;
			      appHeaderLogoImage = imgFetcher.retrieveImage(strAppHeaderLogoURL,"",this);
			      preferences.set("AppHeaderLogoImage", appHeaderLogoImage);
			   }
			} 
			catch (Exception e)
			{
				log.debug("Did not get header logo image from " + strAppHeaderLogoURL);
			}
		}
	}
	
	/**
	 * For "dataToSign", returns the stored DataToSign bytes as text in the platform charset. Any
	 * other name sets SignIt on the registered instance and has it sign with empty data and the
	 * HTML option "true", so no new Action is added and runActions works on the list already
	 * pending.
	 */
	public String getVal(String name)
	{
	  if (name.equals("dataToSign"))
	  {
	  	return ( new String( (byte[]) preferences.get("DataToSign") ) );
	  }
	  
	  
	  String value="";
	  Boolean SignItFlag;
      
	  SignItFlag = new Boolean(true);
		PtaApplet applet = AppletRegistry.getApplet(APPLET_NAME);
		applet.preferences.set("SignIt", SignItFlag);
		// getRef asks the registry again, so the signing runs on the registered instance.
		applet = (PtaApplet)applet.getRef(APPLET_NAME);
		value = applet.signTransaction("","true");
        displayFlag = "true";
        log.debug("SIGNATURE ::"+value);
	  return value;
	}
	
	/**
	 * Copies the registered instance's controller and Preferences into this one and records this
	 * instance under "Applet", so later URL building and navigation go through the newest applet;
	 * false when none is registered.
	 */
	private boolean attachToExistingInstance() 
	{
		PtaApplet ptaApplet = AppletRegistry.getApplet(APPLET_NAME);
		if (ptaApplet == null) 
		{
			return false;
		}
		// share the controller of the registered instance
		controller = ptaApplet.controller;
		// Preferences object is retained from the first instantiation
		preferences = ptaApplet.preferences;
		preferences.set("Applet", this);
		return true;
	}
    
	/**
	 * Runs the actions given in the properties.
	 * @param props
	 * @return boolean
	 */
	private boolean runActions(Properties props)
	{
		// Sorts the incoming properties: "Action" becomes "ActionList", "Operation" is kept aside
		// for doAction, and everything else is copied as-is before newPreferences merges the set.
		Preferences newsetparams = new Preferences();
        String operation = null;
		Enumeration propnames = props.propertyNames();
		
        // Set the Action Key to empty 
		preferences.set(ACTION_KEY,"");

		while (propnames.hasMoreElements())
		{
			String key = (String)propnames.nextElement();

			String value = props.getProperty(key);

			if (key.equals(ACTION_KEY))
			{
			 	newsetparams.set("ActionList", value);
			}
            else if (key.equals(OPERATION_KEY))
            {
                operation = props.getProperty(OPERATION_KEY);
            }
			else 
			{
				newsetparams.set(key, value);
			}
		}
		preferences.newPreferences(newsetparams);
        
		// When ActionList is missing, the Action value blanked above is used; an empty list gives
		// no tokens, nothing runs and true is returned.
		String remainingActionList = preferences.getString("ActionList");
        if (remainingActionList == null)
            remainingActionList = preferences.getString(ACTION_KEY);

        int index = 0;

        // A success trims the action from the front and moves on; any other outcome reaches the
        // break. E.g. "CreateProfile,RequestCertificate,SaveProfile" with all succeeding goes to
        // "RequestCertificate,SaveProfile", then "SaveProfile", then "", and Action ends as
        // "SaveProfile".
        StringTokenizer allActions = new StringTokenizer(remainingActionList,ACTION_SEPARATOR);

        while (allActions.hasMoreElements())
        {  
            String action = allActions.nextToken().trim();

		 	try
		 	{
		 		if (controller.doAction(action,operation,preferences))
		 		 {
              
				     //the temp list has the actions parsed to be done remaining after a successfull action
                     
                     index = -1;
                     
                     if ((index=remainingActionList.indexOf(ACTION_SEPARATOR)) != -1)

                     {   //the remaining part includes the separator which needs to be removed

                         index += ACTION_SEPARATOR.length();

                         remainingActionList = remainingActionList.substring(index);
                     }

                     else
                     {
                         remainingActionList = ""; //returns empty list from now on!!
                     }

				     // Action records the last action that succeeded; the signing methods read it
				     // afterward to choose what to return.
				     preferences.set(ACTION_KEY,action);
                     
                     if (remainingActionList != "")
                     {
                        continue; //run the next action after a successful one
                     }
		 		}
		 		else if (preferences.getString("ActionList") == null)
                {
					log.debug("action list is null, break out");
                }
                else
                {
                     //as controller rejected this action we know it to be the first one in the original
                    //action list
                     
                     String tempactionlist = preferences.getString("ActionList");
                     
                     index = -1;

                     if ((index=tempactionlist.indexOf(ACTION_SEPARATOR)) != -1)

                     {   
                         //the remaining part includes the separator which needs to be removed
                         
                         index += ACTION_SEPARATOR.length();

                         tempactionlist = tempactionlist.substring(index);
                     }

                     else
                     {
                         tempactionlist = ""; 
                     }
                     
                     // A declined action drops the first entry of the stored list, e.g.
                     // "RenewCertificate,SaveProfile" becomes "SaveProfile", and the loop stops so
                     // the next call resumes from there.
                     preferences.set("ActionList", tempactionlist);		
				    
                }
            }
		 	catch (InputRequiredException e)
		 	{
		 		// Needed input stops the loop but still returns true, leaving the controller
		 		// waiting for a dialog to collect it.
		 		log.debug("Further input is required to complete the requested action");
		 		log.debug("InputRequiredException");
		 	}
		 	catch(VerisignException e)
		 	{
                // Any other error records its code, resets the controller and returns false, which
                // the public methods turn into null or false.
                setLastError(e.getErrCode());
			 	setInitialState();
 			 	log.debug("PTA Applet: caught verisign exception", e);
                return false;
 		 	}
            break; //get out of outer loop for single system call!!
         }
		return true;
	}

    /**
     * Refreshes the roaming version, then resumes whatever action list Preferences already holds.
     */
    public boolean callOperation()
    {
    	loadRoamingVersion();
        return runActions(new Properties());
    }

	/**
	 * Signs the given challenge.
	 * @param challenge
	 * @return String
	 * the signed challenge, the renewal form data, or null on failure
	 */
	public String signChallenge(String challenge)
	{
        Properties props = null;
		String result = null;
        
	    loadRoamingVersion();

        log.debug("calling signChallenge"+controller.getState());
        log.debug("\n "+challenge);
		props = new Properties();
        // ENROLL_ACTION is blanked on every call.
        props.put(ENROLL_ACTION,"");
        // An empty challenge adds no Action, so runActions only resumes the pending list and the
        // result depends on whichever action last completed.
        if (!challenge.equals(""))
        {
            props.put("Action","SignChallenge");
            props.put("Challenge",challenge);
            props.put("toSign",challenge);
            props.put("InternalCertDisplayRequired","true");
        }
		boolean ok = runActions(props);
			// Runs whether or not runActions reported success; the challenge is removed once the
			// controller reports it signed.
			if(controller.getState().equals("ChallengeSigned"))
			{
				preferences.clear("Challenge");
			}
		if (ok)
		{               
			
            log.debug("Getting result action : \n");                   
			// Action holds the last completed action: SignChallenge returns the signature, an
			// empty value returns "", and any other action returns the renewal form built from
			// Preferences.
			String Action = preferences.getString("Action");
			if (Action.equals("SignChallenge"))	
			{
	            // lastError should be 0 if we send out the SignedChallenge
                PtaApplet.lastError = 0;
				String Challenge =  null;
	            log.debug("Getting Challenge : \n");                   
				// SignedChallenge is stored as bytes, decoded with the platform default charset
				// and then removed, so it cannot be returned twice.
				Challenge = new String( (byte[]) preferences.get("SignedChallenge") );
                log.debug("Got Signed Challenge : \n");                   
				preferences.clear("SignedChallenge");
				return Challenge;
            } 
			else if (Action.equals("")) {
				return "";
			}
			else			
			{
                // lastError should be 0 if we send out the Renewal Data
                PtaApplet.lastError = 0;
				result = buildRenewalForm();
				return result;
			}
		}
		else
		{
            return null;
		}
    }

	/**
	 * Builds four hidden input fields from CertificateRenewalP10, CertificateRenewalP7 and the
	 * selected certificate's serial and issuer DN, one per line; e.g. a serial of 1A gives < input
	 * type="hidden"  name="orig_cert_serial" value="1A" >.
	 */
	private String buildRenewalForm()
	{
		final String tick = "\"";
		final String beforeVal = "< ";
		final String afterVal = " >\n";
		final String startName = " name=";
		final String startValue = " value=";
		final String hidden = "input type=\"hidden\" ";

	    
	    String p10 = preferences.getString("CertificateRenewalP10");
	    String p7 = preferences.getString("CertificateRenewalP7");
	    // SelectedCert must be present; the serial comes from its stored properties and the issuer
	    // DN from its X.509 certificate.
	    StoredCertificate storedCert =(StoredCertificate)preferences.get("SelectedCert");
	    String cert_serial = storedCert.getProperty("SerialNumber");
	    String cert_issuer_dn = storedCert.getX509().getIssuerDN().getName(); 

		String P10VarKey = "encodedp10";
		String P7VarKey = "pkcsInformation";
		String certSerialNumberKey = "orig_cert_serial";
		String certIssuerDnKey = "orig_cert_issuerdn";

		p10 = beforeVal+hidden+startName+tick+P10VarKey+tick+startValue+tick+p10+tick+afterVal;
		p7 = beforeVal+hidden+startName+tick+P7VarKey+tick+startValue+tick+p7+tick+afterVal;
		cert_serial = beforeVal+hidden+startName+tick+certSerialNumberKey+tick+startValue+tick+cert_serial+tick+afterVal;
		cert_issuer_dn = beforeVal+hidden+startName+tick+certIssuerDnKey+tick+startValue+tick+cert_issuer_dn+tick+afterVal;

		return p10+p7+cert_serial+cert_issuer_dn;
	}

	/**
	 * Method resetPassword.
	 * @return boolean
	 */
	public boolean resetPassword()
	{
		Properties props = null;
        
	 	log.debug("calling resetPassword");
		loadRoamingVersion();
	 	// Unless the reset dialog is pending, answers and passwords left from an earlier attempt
	 	// are removed and DISPLAY_UI is blanked.
	 	if (!(preferences.get("DISPLAY_UI")).equals("ResetPasswordUI"))
			{
                preferences.clear("Answer");
                preferences.clear("NewPassword");
                preferences.clear("ConfirmedNewPassword");
                preferences.set ("DISPLAY_UI", "");
			}
		props = new Properties();	
		props.put("Action","ResetPassword");
		String controllerState = controller.getState();
	 	// States already inside a reset keep their progress, and UserNameReceived moves on to
	 	// AnswerReceived; any other state restarts at StartResetPassword.
	 	if (controllerState.equals("StartResetPassword") 
	 		|| controllerState.equals("AnswerReceived")
			|| controllerState.equals("UserNameReceived")) 
	    {
			if (controllerState.equals("UserNameReceived"))
			{
				log.debug("User Name Received");
				controller.setResetPasswordState("AnswerReceived");
			}
	    	log.debug("IF Current State is : "+controller.getState());
	    }
		else {
	    	log.debug("in else calling resetPassword");
	    	controller.setResetPasswordState("StartResetPassword");
		} 
		log.debug("resetPassword Current State is : "+controller.getState());
		// Success needs both a clean run and the controller ending in ProfileOpened; then
		// lastError is cleared and logout ends the session.
		if (runActions(props) && controller.getState().equals("ProfileOpened")) 
		{
			log.debug("Completed resetPassword Action");
			PtaApplet.lastError = 0;
			logout();
            return true;
		}
		else
		{
            return false;
		}
	}

	/**
	 * Method changePassword.
	 * @return boolean
	 */
	public boolean changePassword()
	{
		Properties props = null;
	 	log.debug("Current state is"+controller.getState());
	 	log.debug("calling changePassword");
	 	// Unless the new-password dialog is pending, stale password entries are removed so the
	 	// controller asks for them again.
	 	if (!(preferences.get("DISPLAY_UI")).equals("NewPasswordUI"))
	 	{
	 		preferences.clear("OldPassword");
	 		preferences.clear("NewPassword");
	 		preferences.clear("ConfirmedNewPassword");
	 		preferences.set ("DISPLAY_UI", "");
	 	}
	 	props = new Properties();	
	 	props.put("Action","ChangePassword");
	 	String controllerState = controller.getState();
	 	log.debug("controller.getState(): " + controller.getState());
	 	if (runActions(props) && controller.getState().equals("ProfileOpened")) 
	 	{
	 		log.debug("lastError: " + this.getLastError());
	 		// PASSWORD_CHANGED reports "false" when lastError is non-zero at this point; lastError
	 		// is cleared afterward.
	 		if(this.getLastError()!= 0)
    		{
    			preferences.set(this.PASSWORD_CHANGED,"false");
    		}else{
    			preferences.set(this.PASSWORD_CHANGED,"true");
    		}	    		
	 		log.debug("Completed changePassword Action");
	 		PtaApplet.lastError = 0;
	 		logout();
            return true;
	 	}
	 	else if (!controller.getState().equals(controllerState)){
	 		// the state changed, so run the password change again and return its result
	 		boolean changed = changePassword();
	 		log.debug("*** In PtaApplet.java: changePassword(): return " + changed + " after changePassword");
	 		return changed;
	 	}
	 	else
	 	{
	 		log.debug("*** In PtaApplet.java: changePassword(): return false");
	 		return false;
	 	}
	}

	/**
	 * For Roaming storage, derives the server's roaming version from the client info and its
	 * signature, storing it as RoamingVersionInfo and in the static RoamingClient.ROAMING_VERSION.
	 * A missing item or a failed parse only sets lastError; other storage types change nothing.
	 */
	private void loadRoamingVersion()
	{
        String StorageType = preferences.getString("StorageType");
        log.debug("storageType " + StorageType);
        if ( StorageType.equals("Roaming") ) 
        {
            byte [] roamingClientInfo = (byte []) preferences.get("RoamingClientInfo");
            byte [] roamingClientInfoSig = (byte []) preferences.get("RoamingClientInfoSig");
            if (roamingClientInfo == null || roamingClientInfoSig == null)
            {
                // The error is raised and caught on the spot only to record its code through
                // setLastError.
                try 
				{
                    throw new VerisignException(VerisignException.ERR_USER_PREF_MISS);
				}
				catch (VerisignException e) 
				{
					e.printStackTrace();
					setLastError(e.getErrCode());
					return;
				}
            }
            try
            {
			    RoamingServerInfo roamingServerInfo = new RoamingServerInfo(roamingClientInfo, roamingClientInfoSig);
			    log.debug("Roaming Version: " + roamingServerInfo.getRoamingVersion());
				preferences.set("RoamingVersionInfo", roamingServerInfo.getRoamingVersion());
				RoamingClient.ROAMING_VERSION = roamingServerInfo.getRoamingVersion();
				log.info("RoamingClient.ROAMING_VERSION: " + RoamingClient.ROAMING_VERSION);
			}
			catch (VerisignException e)
			{
				setLastError(e.getErrCode());
			}
		}

	}


    /**
     * Method userEnroll.
     * Creates a profile and requests a certificate.
     * @return String
     * representing the CSR generated as a result of the user enroll request,
     * or null if there are errors while generating the CSR. 
     */

	public String userEnroll()
	{
		Properties props = null;
        
	 	log.debug("Calling userEnroll. "); 	
		loadRoamingVersion();
        String StorageType = preferences.getString("StorageType");
		// set up the properties

        props = new Properties();
        log.debug("current state " + controller.getState());
        
        // Version "1.2" uses the plain list and "+6.0" uses CreateProfileForRoaming; any other
        // version adds no Action, so runActions resumes the pending list.
        if (StorageType.equals("Roaming") )
        {
            if((preferences.getString("RoamingVersionInfo")).equals("1.2"))
                props.put("Action","CreateProfile,RequestCertificate,SaveProfile");
            else if((preferences.getString("RoamingVersionInfo")).equals("+6.0"))
                props.put("Action","CreateProfileForRoaming,RequestCertificate,SaveProfile");
        }
        else
            props.put("Action","CreateProfile,RequestCertificate,SaveProfile");

		
		// Run the actions
        if (runActions(props))
        {
            PtaApplet.lastError = 0;
            // The request text is read back from CertificateRequest after the run.
            return preferences.getString("CertificateRequest");
        }
        else
        {
            return null;
        }
    }


    /**
     * Method installCertificate.
     * Installs the certificates of the given Base64 PKCS#7 and saves the profile.
     * @param Base64PKCS7 Base64 PKCS#7 which encodes one or more certificates.
     * @param certProperties the properties of the new certificate.
     * @return boolean
     */
    
    public boolean installCertificate(String Base64PKCS7, String certProperties) 
    {
       // A plain install passes no old certificate properties and the renewal flag "false".
       return runCertificateInstall(Base64PKCS7, certProperties, "", "false"); 
	}

    
    /**
     * Method installRenewalCertificate.
     * Installs the renewed certificates of the given Base64 PKCS#7 and saves the profile.
     * @param Base64PKCS7 Base64 PKCS#7 which encodes one or more certificates.
     * @param newCertProperties the properties of the new certificate.
     * @param oldCertProperties the properties of the old certificate.
     * @return boolean
     */

    public boolean installRenewalCertificate(String Base64PKCS7, String newCertProperties, String oldCertProperties) 
    {
       // Passes the renewal flag "true", so the install also checks for renewal and records the
       // old properties.
       return runCertificateInstall(Base64PKCS7, newCertProperties, oldCertProperties, "true"); 
	}

	/**
	 * Method Renewal.
	 * Runs the certificate renewal.
	 * @return the renewal form data, or null on failure.
	 */
	public String Renewal()
	{
		Properties props = null;

	 	log.debug("Calling Renewal. ");

		// Build the list of actions to process and run them

		props = new Properties();	
		props.put("InternalCertDisplayRequired","true");
		props.put("Action","RenewCertificate,SaveProfile");
	    props.put("OldActionList","");
		
		boolean ok = runActions(props);
		preferences.clear("OldActionList");
		if (ok)
		{               
            // lastError should be 0 if we send out a Renewal success
            PtaApplet.lastError = 0;
            
			return buildRenewalForm();
		}	
		
		else
		{
			preferences.clear("x509Extension");
			preferences.clear("KeySize");
			preferences.clear("RenewalProperties");
			preferences.clear("UserName");
			preferences.clear("Password");
			preferences.clear("ProfileTimeout");
			preferences.clear("ProfileUnlockPeriod");
			preferences.clear("ProfileAccessTime");
			preferences.clear("MaxLockOutTries");
			preferences.clear("Storage");
			preferences.clear("PasswordObj");
			controller.setInitialState();
			return null;
		}
	}

	
	/**
	 * Runs the same actions as Renewal, but ignores the outcome and clears nothing on failure.
	 */
	public void RenewCert()
	{
		Properties props = null;

	 	log.debug("Calling RenewalCert. ");

		// Build the list of actions to process and run them

		props = new Properties();	
		props.put("InternalCertDisplayRequired","true");
		props.put("Action","RenewCertificate,SaveProfile");
	    props.put("OldActionList","");
	   
		runActions(props);
		preferences.clear("OldActionList");
	}

	
	
	/**
	 * CertProperties names the keys that hold certificate properties: only NewCertProperties for a
	 * plain install, and both new and old, joined by "; ", for a renewal with CheckForRenew set.
	 * Success clears lastError and logs out.
	 */
	private boolean runCertificateInstall(String Base64PKCS7, String newCertProperties, String renCertProperties, String renewCertFlag)
	{
		Properties props = null;      
	    props = new Properties();

		props.put("Action","InstallCertificate,SetCertificateProperties,SaveProfile");
		props.put("Base64CertInstallList", Base64PKCS7);
        props.put("NewCertProperties", newCertProperties);
        // Compared ignoring case, so "TRUE" also counts as a renewal.
        if ( ( renewCertFlag.compareToIgnoreCase("true") ) == 0 )
        {
        	props.put("CheckForRenew","true");
        	props.put("CertProperties","NewCertProperties; OldCertProperties");
			props.put("OldCertProperties",renCertProperties);
        }
        else
        {	
        	props.put("CertProperties","NewCertProperties");
		}

		// Run the actions

		if (runActions(props))
		{
  
       		PtaApplet.lastError = 0;
		 	log.debug("installcert called.");
			logout();
			return true;
        }
        else
        {
            return false;
        }
	}
    
	/**
     * Method signTransaction.
     * Signs the string passed as parameter and returns the signature.
     * @param StringDataToSign
     * @return String
     * representing the signature
     */

    public String signTransaction(String StringDataToSign)
    {
		// Both overloads pass "false" for IsAttachedPkcs7.
		return runTransactionSigning(StringDataToSign,"false","false");
	}
	public String signTransaction(String StringDataToSign, String HTMLoption)
    {
		return runTransactionSigning(StringDataToSign,HTMLoption,"false");
	}		
	/**
	 * Method runTransactionSigning.
	 * @return the signature, the renewal form data, or null on failure
	 */
	private String runTransactionSigning(String StringDataToSign, String HTMLoption, String IsAttachedPkcs7)

	{ 	
		Properties props = null;
        String data;
        
		String result = null;

        log.debug("Calling signTransaction. " + StringDataToSign);

        // HTML data is checked with Node.validateHtmlForTransSigning using the platform default
        // encoding; a rejected page sets lastError and returns null before the controller is
        // involved.
        if (HTMLoption.equalsIgnoreCase("true"))
        {
            data = StringDataToSign;
            byte [] htmlData = data.getBytes();
            try
			{
			    Node.validateHtmlForTransSigning(htmlData);
			}
			catch (VerisignException e)
		    {
			    log.debug("PTA Applet: caught verisign exception", e);
               setLastError(e.getErrCode());
                return null;
			}
        }

		// set up the properties

		props = new Properties();	

		// Empty data adds no Action, so runActions resumes the pending list, as getVal relies on.
		if (!StringDataToSign.equals(""))
		{
            	props.put("Action","SignTransaction");
                props.put("StringDataToSign",StringDataToSign);
                // Flags are lower-cased so "TRUE" and "true" reach the controller alike.
                props.put("IsAttachedPkcs7",IsAttachedPkcs7.toLowerCase());
                props.put("IsHtmlTransaction",HTMLoption.toLowerCase());
                props.put("InternalCertDisplayRequired","true");
        }

		boolean ok = runActions(props);
		
		// The data to sign is removed after every run, successful or not.
		preferences.clear("StringDataToSign");
		
		if (ok)
		{               
			String Action = preferences.getString("Action");
			if (Action.equals("SignTransaction"))	
			{
	            // lastError should be 0 if we send out the DataSignature
	            PtaApplet.lastError = 0;
                
				// The signature bytes become text, kept under DataSign for later reads, and the
				// byte copy is removed.
				String DataSignature =  new String( (byte[]) preferences.get("DataSignature") );
                preferences.set("DataSign", DataSignature);
                preferences.clear("DataSignature");
				return DataSignature;
            } else if (Action.equals("")) {
				return "";
            } else {
	            // lastError should be 0 if we send out the Renewal Data
                PtaApplet.lastError = 0;
				result = buildRenewalForm();
				return result;
			}
		}
		else
		{
            return null;
		}
		
	}
    
	/**
	 * Registers this instance under APPLET_NAME and then attaches to whatever instance the
	 * registry returns, so "Applet" in Preferences points at the newest applet.
	 */
	public void start() 
	{

		AppletRegistry.regApplet(PtaApplet.APPLET_NAME,this);

		if (!attachToExistingInstance())	
		{
			log.info("PtaApplet is null. Cannot proceed");
		}
	}
    
	public void stop() 
	{
	}
    
	public void destroy() 
	{
	}

	/**
	 * Removes the user name, pending challenge, action list and signing results from Preferences
	 * and resets the controller; other entries such as password fields stay.
	 */
	public void logout() 
	{
		log.info("logout called");
		if (controller.getState() != "INITIAL")
		{
			preferences.clear("UserName");
			preferences.clear("Challenge");
			preferences.clear("Action");
			preferences.clear("ChallengeData");
			preferences.clear("ActionList");
			preferences.clear("AppContextName");
			preferences.clear("OperationID");
			preferences.clear("DataSignature");
			preferences.clear("SignedChallenge");
			preferences.clear(ENROLL_ACTION);
			setInitialState();
		}
	}

	public void setInitialState()
	{
		controller.setInitialState();
	}

	public Applet getRef(String key)
	{
		return (AppletRegistry.getApplet(key));

	}

    public void doRollBack(String operation) 
    {
        controller.doRollBack(operation, preferences);
    }

	/**
	 * getGraphics returns null while the dialog is not displayable, so update runs only once it
	 * has a graphics context.
	 */
	private void repaintDialog()
	{
		if(null != dialog)
		{
			Graphics gc = dialog.getGraphics();
			// Update the dialog only when its graphics context is valid.
			if (gc!=null) 
			{
				log.info("Called update UI");
			   	dialog.update(gc);
			}
		}
	}
	
	/**
	 * Creates the wait dialog once, owned by the nearest Frame found by walking up the parent
	 * chain, and shows it on every call.
	 */
	public void promptWait()
    {
    	if (promptWaitDialog == null) {
    		Container parent = this;
    		
    		// find the enclosing frame that owns the dialog
    		while (!(parent instanceof Frame)) {
    			parent = parent.getParent();
    		}
    		
    		promptWaitDialog = new PromptWaitDialog(this, (Frame)parent);  
    	}

    	promptWaitDialog.show();
    }
    
    public void removePromptWait()
    {
    	if (promptWaitDialog != null) {
    		// Does nothing if promptWait was never called.
    		promptWaitDialog.hide();
    	}
    }
    
}
