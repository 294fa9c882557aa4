/*
 * Fills the Properties object read from AppProperties in place. Every key it already holds gets
 * the matching value from the stored record of the application named by AppContextName.
 * Afterwards, jpta.html is reloaded from the applet's code base in the same window, and cleanUp
 * later removes AppProperties from the preferences.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This operation class retrieves the client application information corresponding
 * to the given application context name.
 */
public class GetApplicationProperties extends Operation {
    /**
     * Value put for any key the application record lacks, so the caller can see that a requested
     * key is missing.
     */
    private static final String KEY_UNKNOWN = "Error:Application property does not exist.";

    public GetApplicationProperties() {
    }

    public void doOp() throws VerisignException {
        Properties appProperties;

        appProperties = preferences.getProperties("AppProperties");
        String appContextName = (String) preferences.get("AppContextName");
        AbstractStorage appStorage = (AbstractStorage) preferences.get("Storage");

        // A missing context name gets its own error code. A missing properties object or missing
        // storage share another.
        if (appContextName == null) { throw new VerisignException(16683);}
        if ((appProperties == null) || (appStorage == null)) { throw new VerisignException(16682);}

        AppStorage appInfo = appStorage.getDB().getApplicationInfo(appContextName, true);

        // Initializes the hash table with values which pertain to each property key
        for (Enumeration keys = appProperties.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            // Only values change here: the keys are the ones the caller asked for, so no new
            // entries appear during the enumeration.
            appProperties.put(key, appInfo.getProperty(key, KEY_UNKNOWN).toString());
        }

        String url = ((PtaApplet) preferences.get("Applet")).getCodeBase().toString() + "jpta.html";

        try {
            ((PtaApplet) preferences.get("Applet")).getAppletContext().showDocument(new URL(url), "_self");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return;
    }

    public void cleanUp() {
        preferences.clear("AppProperties");
    }

    public String getName() {
        return "GetApplicationProperties";
    }
}
