package com.fentelor.pta.storage;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>
 * <A NAME="AppStorage"></A>
 * <code>AppStorage</code> is the class that defines information in the application
 * storage, including application and host names, domains for read and write
 * access, and application-specific properties.
 * </p>
 *
 */
public class AppStorage
{
    private static final Log log = Log.getInstance(AppStorage.class.getName());

    /******************  App Info  ********************/
    /**
     * VeriSign Personal Trust Agent application name
     */
    public static final String PTA_APP = "VeriSign Personal Trust Agent";

    /**
     * VeriSign Personal Trust Agent encrypted application name
     */
    public static final String PTA_ENC_APP = "VeriSign Encrypted Personal Trust Agent";

    /**
     * VeriSign Personal Trust Agent host name
     */
    public static final String PTA_HOST = "VeriSign, Inc.";

/********************* APP PROPERTIES **********************************************************************************/
/**
 * DefCertIssDN property
 */
public static final String DEFCERTISSDN      = "DefCertIssDN";
/**
 * DefCertSerNum property
 */
public static final String DEFCERTSERNUM     = "DefCertSerNum";
/**
 * Timeout Period property
 */
public static final String TIMEOUT_PERIOD    = "Timeout_Period";
/**
 * Maximum lock out tries property
 */
public static final String MAX_LOCKOUT_TRIES = "Max_LockOut_Tries";
/**
 * Unlock period property
 */
public static final String UNLOCK_PERIOD     = "Unlock_Period";
/**
 * Last invalid try property
 */
public static final String LAST_INVALID_TRY  = "Last_Invalid_Try";
/**
 * Date format template
 */
public static final String DATE_FORMAT_TEMPLATE = "yyyy.MM.dd G 'at' HH:mm:ss z";
/**
 * Invalid tries property
 */
public static final String INVALID_TRIES     = "Invalid_Tries";

/*********************  CONSTANTS  *********************************************************************************/
/**
 * Two bytes integer
 */
public static final int TWOBYTES_INTEGER  =  2;
/**
 * Four bytes integer
 */
public static final int FOURBYTES_INTEGER =  4;

/**
 * Delimiter
 */
private static final String DELIMITER = ",";

    /********************  VARIABLES  *******************************************************************************/
    private String name;
    private String hostName;
    private String hostWildCard;
    private int readDomainCount;
    private int writeDomainCount;
    private String [] readOKDomains;
    private String [] writeOKDomains;
    private Hashtable properties;


    /********************  METHODS  ***********************************************************************************/

    /**
     * <p>
     * Creates a new <code>AppStorage</code> object with the specified application
     * name, host name, and properties.
     * </p>
     * @param name The application name.
     * @param hostName The host name.
     * @param properties The properties.
     */
    public AppStorage(String name, String hostName, Hashtable properties)
    {
        // Delegates with the host name standing in as the wildcard and as the single read domain
        // and single write domain, so both domain arrays hold exactly one entry.
        this(name, hostName, hostName, 1, hostName, 1, hostName, properties);
    }

    /**
     * <p>
     * Creates a new <code>AppStorage</code> with the specified application name, host
     * name, host wildcard, read domain count, a string of read domains
     * delimited by commas, write domain count, a string of write domains
     * delimited by commas, and properties.
     * </p>
     * @param name The application name.
     * @param hostName The host name.
     * @param hostWildCard The host wildcard.
     * @param readDomainCount The read domain count.
     * @param readOKDomains The read domains.
     * @param writeDomainCount The write domain count.
     * @param writeOKDomains The write domains.
     * @param properties The properties.
     */
    public AppStorage(String name,
                      String hostName,
                      String hostWildCard,
                      int readDomainCount,
                      String readOKDomains,
                      int writeDomainCount,
                      String writeOKDomains,
                      Hashtable properties)
    {
        this.name             = name;
        this.hostName         = hostName;
        this.hostWildCard     = hostWildCard;
        this.readDomainCount  = readDomainCount;
        this.writeDomainCount = writeDomainCount;
        // The arrays always have exactly the given counts: parseString drops extra tokens and pads
        // with empty strings when the text has fewer.
        this.readOKDomains    = parseString(readDomainCount, readOKDomains, DELIMITER);
        this.writeOKDomains   = parseString(writeDomainCount, writeOKDomains, DELIMITER);
        this.properties       = properties;
    }

    /**
     * <p>
     * Returns the application name.
     * </p>
     * @return The application name.
     */
    public String getName() 
    {
        return name;
    }

    /**
     * <p>
     * Returns the host name.
     * </p>
     * @return The host name.
     */
    public String getHostName() 
    {
        return hostName;
    }

    /**
     * <p>
     * Returns the host wildcard.
     * </p>
     * @return The host wildcard.
     */
    public String getHostWildCard() 
    {
        return hostWildCard;
    }

    /**
     * <p>
     * Returns the number of read OK domains.
     * </p>
     * @return The number of read OK domains.
     */
    public int getNumOfReadOKDomains() 
    {
        return readDomainCount;
    }

    /**
     * <p>
     * Returns the number of write OK domains.
     * </p>
     * @return The number of write OK domains.
     */
    public int getNumOfWriteOKDomains() 
    {
        return writeDomainCount;
    }

    /**
     * <p>
     * Returns an array of read OK domains.
     * </p>
     * @return An array of read OK domains.
     */
    public String [] getReadOKDomains() 
    {
        return readOKDomains;
    }

    /**
     * <p>
     * Returns an array of write OK domains.
     * </p>
     * @return An array of write OK domains.
     */
    public String [] getWriteOKDomains() 
    {
        return writeOKDomains;
    }


    /**
     * <p>
     * Returns the <code>Hashtable</code> of properties stored by this
     * <code>AppStorage</code> object.
     * </p>
     * @return The properties.
     */
    public Hashtable getProperties()
    {
        return properties;
    }

    /**
     * <p>
     * Returns the value of the property with the specified name.
     * </p>
     * @param name The property name.
     * @return The property value.
     */
    public Object getProperty(String name) 
    {
        Object value = null;
        // These four names are held as fixed-width integer bytes rather than encoded text, so they
        // are decoded with getInt; reading them as text would give garbage.
        if(name.equals(TIMEOUT_PERIOD)     ||
           name.equals(MAX_LOCKOUT_TRIES)  ||
            name.equals(UNLOCK_PERIOD)      ||
           name.equals(INVALID_TRIES))
        {
            // An unset integer property passes null bytes to Tools.getInt; that outcome depends on
            // Tools, so check for the property first if null matters.
            value = getIntProperty(name);
        }
        else if(name.equals(LAST_INVALID_TRY))
        {
            value = getDateProperty(name);
        }
        else
        {
            value = properties.get(name);

            if(value != null)
            {
                try
                {
                    // Every other property is stored as encoded text bytes; if decoding fails the
                    // raw byte array is returned in place of a String.
                    value = Tools.storageBytesToUnicode((byte[])value);
                }
                catch(StorageDecodeException sde)
                {
                    log.error("Could not decode application property " + name, sde);
                }
            }
        }
        return value;
    }

    /**
     * <p>
     * Returns the value of the property with the specified name and default
     * value if the property has not been set.
     * </p>
     * @param name The property name.
     * @param defaultValue The value to return if the property has not been set.
     * @return The property value.
     */
    public Object getProperty(String name, Object defaultValue) 
    {
        Object value = getProperty(name);
        // A stored value that decodes to null is treated the same as a missing one.
        if(value == null) value = defaultValue;
        return value;
    }

    /**
     *
     * Sets the value of a property identified by the name of the property.
     *
     * @param name String
     * @param value Object
     */
    public void setProperty(String name, Object value)
    {
        // The widths here must match the reads in getProperty: INVALID_TRIES takes four bytes and
        // the other counters take two, so values beyond a two-byte range may not survive storage.
        if(name.equals(TIMEOUT_PERIOD)    ||
           name.equals(MAX_LOCKOUT_TRIES) ||
            name.equals(UNLOCK_PERIOD) )
        {
            // The value must be an Integer, and a Date for LAST_INVALID_TRY, or the cast throws
            // ClassCastException.
            putIntProperty(name, (Integer)value, TWOBYTES_INTEGER);
        }
        else if( name.equals(INVALID_TRIES))
        {
            putIntProperty(name, (Integer)value, FOURBYTES_INTEGER);
        }
        else if(name.equals(LAST_INVALID_TRY))
        {
            putDateProperty(name, (Date)value);
        }
        else
        {
            try
            {
                properties.put(name, Tools.unicodeToStorageBytes((String)value));
            }
            catch(StorageEncodeException sde)
            {
                log.error("Could not encode application storage data " + value, sde);
            }
        }
    }

    /**
     * Sets the value of a property identified by the name of the property.
     *
     * @param name String
     * @param value String
     */
    public void setProperty(String name, String value)
    {
        // Numeric text is parsed with new Integer, so non-numeric input throws
        // NumberFormatException to the caller instead of being logged.
        if(name.equals(TIMEOUT_PERIOD)    ||
           name.equals(MAX_LOCKOUT_TRIES) ||
           name.equals(UNLOCK_PERIOD) )
        {
            putIntProperty(name, new Integer(value), TWOBYTES_INTEGER);
        }
        else if( name.equals(INVALID_TRIES))
        {
            putIntProperty(name, new Integer(value), FOURBYTES_INTEGER);
        }
        else if(name.equals(LAST_INVALID_TRY))
        {
            Date lastInvalidTry = null;
            try
            {
                // The text must match DATE_FORMAT_TEMPLATE, for example "2001.07.04 AD at 12:08:56
                // PDT"; on a parse failure the date stays null and null is still passed on to be
                // stored.
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TEMPLATE);
                lastInvalidTry = sdf.parse(value);
            }
            catch(ParseException e)
            {
                log.error("Caught a parse error while converting input Date String to Date " +
                          "Object.  Using DateFormatTemplate ::" + DATE_FORMAT_TEMPLATE,
                          e);
            }
            putDateProperty(name, lastInvalidTry);
        }
        else
        {
            try
            {
                properties.put(name, Tools.unicodeToStorageBytes(value));
            }
            catch(StorageEncodeException sde)
            {
                log.error("Couldn't encode application storage data " + value, sde);
            }
        }
    }

    /******************************************************************************
     * - Stores integers into Application Store as a byte array of <code>byteCount
     *   </code>
     *******************************************************************************/
    private void putIntProperty(String name, Integer intVal, int byteCount)
    {
        // Writes the value as byteCount bytes, so the width chosen by the caller decides what
        // getInt later reads back.
        properties.put(name, Tools.getBytes(intVal.intValue(), (byte)byteCount) );
    }
    
    /***********************************************************************
     *  Stores date objects into Application Store as byte array
     ***********************************************************************/
    private void putDateProperty(String name, Date date)
    {
        try
        {
            // The table is only updated when encoding succeeds; on failure the old value stays in
            // place.
            properties.put(name, Tools.dateToStorageBytes(date));
        }
        catch(StorageDecodeException sde)
        {
            log.error("caught a decoding exception storing date " + name + ", " + date, sde);
        }
    }

    /***********************************************************************
    * - Gets integer value from Application Store
    ***********************************************************************/
    private Integer getIntProperty(String name)
    {
        return new Integer(Tools.getInt((byte[])properties.get(name)));
    }
    
    /***********************************************************************
     * - retrieves date objects from Application Store.
     ***********************************************************************/
    private Date getDateProperty(String name)
    {
        Date retDate = null;
        try
        {
            retDate = Tools.storageBytesToDate((byte[])properties.get(name));
        }
        catch(StorageDecodeException sde)
        {
            log.error("caught a decoding exception while getting a date object", sde);
        }
        return retDate;
    }

    /******************************************************************************
     * - Parse strings
     *******************************************************************************/
    public static String[] parseString(int size, String str, String delimiter)
    {
        int i = 0;

        // Unlike the other methods here, this one is static, and a negative size throws
        // NegativeArraySizeException.
        String[] retString = new String[size];

        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);

        while(i < size)
        {
            if(tokenizer.hasMoreElements())
            {
                retString[i] = tokenizer.nextToken();
                i++;
            }
            else
            {
                // When the tokens run out early, the remaining slots get empty strings, so the
                // array never holds null entries.
                for( int j = i; j < size; j++)
                {
                    retString[j] = new String("");
                }
                return retString;
            }
        }

        return retString;
    }

    /******************************************************************************
     * - Returns a string from the elements of an array
     *****************************************************************************/
    public static String getStringFromArray(String[] array , int count, String delimiter)
    {
        String retString = new String();

        // Caps the count at the array length. The delimiter follows every element, including the
        // last one, so {"a","b"} with "," gives "a,b,".
        if(array.length < count)
            count = array.length;

        for( int i = 0; i < count; i++)
        {
            retString = retString + array[i] + delimiter;
        }
        return retString;
    }


}
