package com.fentelor.pta.operation;

import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This class sets properties to the application info object.
 **/

public class SetApplicationProperties extends Operation
{
  private static final Log log = Log.getInstance(SetApplicationProperties.class.getName());

  /**
   * Executes the SetApplicationProperties method to set the application properties.
   *
   * @exception VerisignException if the application properties cannot be set.
   */

  public void doOp()
    throws VerisignException
  {
    Properties properties = preferences.getProperties("AppProperties");
    String appContext = (String) preferences.get("AppContextName");
    AbstractStorage storage = (AbstractStorage) preferences.get("Storage");

    try {
      // A missing context reports 16683, while a missing storage or missing properties report 16682.
      if (appContext == null)
        throw new VerisignException(16683);

      if (storage == null || properties == null)
        throw new VerisignException(16682);

      ProfileDatabase profileDatabase = storage.getDB();
      AppStorage ai = profileDatabase.getApplicationInfo(appContext, true);

      if (ai == null)
        throw new VerisignException(16664);

      // Each property overwrites any existing value with the same name. An empty set of properties
      // changes nothing.
      Enumeration enumeration = properties.keys();
      while (enumeration.hasMoreElements()) {
        String propertyName = (String) enumeration.nextElement();
        ai.setProperty(propertyName,
                               properties.getProperty(propertyName));
      }
    } finally {
      // Ensure properties are removed when complete or exception thrown.
      preferences.clear("AppProperties");
    }
  }

  /**
   * Gets the operation name.
   *
   * @return The name of this operation
   */

  public String getName()
  {
    return "SetApplicationProperties";
  }
}
