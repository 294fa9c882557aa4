package com.fentelor.stub;

import com.fentelor.pta.applet.PtaApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the applet's host, a web browser with a Java plug-in, where no such browser runs.
 * It does the host's part and no more: a Frame (the browser window) holds the page's PtaApplet;
 * the code base is a folder, the document base the page loaded from it (the folder itself at
 * first); the applet parameters are name=value arguments; showDocument of jpta.html loads that
 * page again (a new PtaApplet instance, init() and start()) once the running script call or event
 * handler has returned, and any other page is only printed, as it belongs to the web application.
 * Typed lines "method arg ..." on standard input are the page script: each calls that public
 * method of the page's applet with string arguments ("@file" passes the text of the file) and
 * prints what it returns.
 *
 * Usage: AppletHost folder [name=value ...]
 */
public class AppletHost implements AppletStub, AppletContext
{
    private final URL codeBase;
    private final Map<String, String> params;
    private final Frame frame = new Frame(PtaApplet.APPLET_HTML);
    private URL page;
    private PtaApplet applet;
    // Script calls running, and the page to load once they have returned.
    private volatile int calls;
    private volatile URL reload;

    public AppletHost(File folder, Map<String, String> params) throws MalformedURLException
    {
        String base = folder.getAbsoluteFile().toURI().toString();
        codeBase = new URL(base.endsWith("/") ? base : base + "/");
        this.params = params;
        frame.setSize(460, 480);
        frame.setVisible(true);
        load(codeBase);
    }

    /** The applet instance of the page now shown. */
    public PtaApplet applet()
    {
        return applet;
    }

    public Frame frame()
    {
        return frame;
    }

    /**
     * Calls a public method of the page's applet as the page script does.
     * @param line the method name and its arguments, split on whitespace
     * @return what the method returns, or null for a void method
     */
    public String call(String line) throws Exception
    {
        String[] words = line.trim().split("\\s+");
        Object[] args = new Object[words.length - 1];
        for (int i = 1; i < words.length; i++)
        {
            args[i - 1] = words[i].startsWith("@")
                ? new String(Files.readAllBytes(Paths.get(words[i].substring(1))), "UTF-8") : words[i];
        }
        for (Method method : PtaApplet.class.getMethods())
        {
            if (method.getName().equals(words[0]) && method.getParameterCount() == args.length)
            {
                Object result;
                calls++;
                try
                {
                    result = method.invoke(applet, args);
                }
                finally
                {
                    calls--;
                }
                if (reload != null)
                {
                    load(reload);
                }
                return method.getReturnType() == void.class ? null : String.valueOf(result);
            }
        }
        throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
    }

    // A page load: the applet of the page left is stopped and destroyed, a new one starts.
    private void load(URL url)
    {
        reload = null;
        if (applet != null)
        {
            applet.stop();
            applet.destroy();
            frame.remove(applet);
        }
        page = url;
        applet = new PtaApplet();
        applet.setStub(this);
        frame.add(applet);
        frame.validate();
        applet.init();
        applet.start();
        frame.validate();
    }

    public void showDocument(URL url, String target)
    {
        if (!url.getPath().endsWith(PtaApplet.APPLET_HTML))
        {
            System.out.println("showDocument " + url + " " + target);
        }
        else if (reload == null)
        {
            reload = url;
            if (calls == 0)
            {
                EventQueue.invokeLater(() -> { if (reload != null) load(reload); });
            }
        }
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public boolean isActive()
    {
        // Always true in this stub. In a browser, isActive is false before start and after stop.
        return true;
    }

    public URL getDocumentBase()
    {
        return page;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return params.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        // Gives no clip, where a browser loads the audio at the URL.
        return null;
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return PtaApplet.APPLET_NAME.equals(name) ? applet : null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.enumeration(Collections.singletonList((Applet) applet));
    }

    public void showStatus(String status)
    {
    }

    /**
     * The stream is ignored here, so getStream always gives null; a browser keeps it under the key
     * for later getStream calls.
     */
    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return Collections.emptyIterator();
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        AppletHost host = new AppletHost(new File(args[0]), params);
        host.frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            if (line.trim().length() == 0)
            {
                continue;
            }
            try
            {
                String result = host.call(line);
                if (result != null)
                {
                    System.out.println(result);
                }
            }
            catch (InvocationTargetException e)
            {
                e.getCause().printStackTrace(System.out);
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
        System.exit(0);
    }
}
