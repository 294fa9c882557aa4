/*
 * Keeps a process-wide table from string keys to PtaApplet instances, reached only through static
 * methods. Registration never replaces an entry: the first applet stored under a key stays until
 * unregApplet removes it, which also requests garbage collection.
 */
package com.fentelor.pta.applet;

import com.fentelor.pta.util.Log;

import java.util.Hashtable;

public class AppletRegistry
{
  private static final Log LOGGER = Log.getInstance( AppletRegistry.class.getName() );

  private static Hashtable applets = new Hashtable();

  public static PtaApplet getApplet( String key )
  {
    return( (PtaApplet) applets.get( key ) );
  }

  public static boolean regApplet( String key, PtaApplet applet )
  {
    // A null applet or an already used key returns false and leaves the table unchanged; a null
    // key makes Hashtable.get throw NullPointerException.
    if( applet != null && applets.get( key ) == null )
    {
      LOGGER.info( "Applet " + key + " registered." );
      applets.put( key, applet );
      return true;
    }
    return false;
  }

  public static boolean unregApplet( String key )
  {
    if( applets.containsKey( key ) )
    {
      LOGGER.info( "Applet " + key + " unregistered." );
      applets.remove( key );
      System.gc();
      return( true );
    }
    else return( false );
  }
}
