/*
 * Loads an XML properties file from the config folder under Constant.FRAMEPLUS_HOME once, when the
 * class is first initialized, and publishes selected entries as public static fields. A missing
 * key gives null, and a failed load is only printed, which leaves config empty. The host's own
 * address decides IS_REAL_SERVER and is appended to HTML_TITLE.
 */
package com.ixbevan.frameplus.xframe;

import com.tys.frameplus.common.Constant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.StringTokenizer;

public class FxConf 
{
	private static String config_file = "Finger_ExtConfig.xml";
	
	public static Properties config = new Properties();
	
	public static String OS_NAME;
	public static String HTML_TITLE;
	public static String ROOT_PATH;
	public static String WEB_ROOT;
	public static String IMG_PATH;
	public static String CSS_PATH;
	public static String JS_PATH;
	public static String RPT_PATH;
	public static String DS_FCMS;
	public static String DS_FCMS_XA;
	public static String SSO_LOGIN_JSP_URI;
	public static boolean IS_REAL_SERVER;
	public static String DATE_SEPARATOR;
	public static String FIRM_MAIN_BANK;
	
    static 
    {
        InputStream is = null;

        try 
        {
            is = new FileInputStream(Constant.FRAMEPLUS_HOME + "/config/" + config_file);
            // loadFromXML expects the java.util.Properties XML format. Any failure, including a
            // missing file, is caught below so that class initialization still completes.
            config.loadFromXML(is);            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
        	try
        	{
        		if(is != null)
        		{
        			is.close();
        		}
        	}
        	catch(IOException ioe)
        	{
        		ioe.printStackTrace();
        	}
        }
        
        OS_NAME           = System.getProperty("os.name");
        HTML_TITLE        = config.getProperty("html.title");
        ROOT_PATH         = config.getProperty("web.context.root");
        WEB_ROOT          = config.getProperty("web.root");
        // Each asset path is the context root followed by the configured relative path, joined
        // with no separator added.
        IMG_PATH          = ROOT_PATH + config.getProperty("image.path");
        CSS_PATH          = ROOT_PATH + config.getProperty("css.path");
        JS_PATH           = ROOT_PATH + config.getProperty("js.path");
        RPT_PATH          = ROOT_PATH + config.getProperty("report.path");
        DS_FCMS           = config.getProperty("ds.fcms");
        DS_FCMS_XA        = config.getProperty("ds.fcms.xa");
        SSO_LOGIN_JSP_URI = config.getProperty("sso.login.jsp.uri");
                
        try 
        {
        	// Reset first so that an exception anywhere in this block leaves the flag false.
        	IS_REAL_SERVER = false;

        	String localhostAddress = InetAddress.getLocalHost().getHostAddress();
        	// Appends the text after the last dot of the local address in brackets, so each server
        	// shows its own tag in the title.
        	HTML_TITLE += " ["+localhostAddress.substring(localhostAddress.lastIndexOf(".") + 1)+"]";

        	// Tokens are split on whitespace. A missing property makes this constructor throw
        	// NullPointerException, which is caught below.
        	StringTokenizer stz = new StringTokenizer(config.getProperty("real.servers.address"));
            while(stz.hasMoreTokens())
            {
            	if(localhostAddress.equals(stz.nextToken()))
	            {
	                IS_REAL_SERVER = true;
	                break;
	            }
            }
        } 
        catch (Exception e) 
        {
        	IS_REAL_SERVER = false;
        }

        DATE_SEPARATOR = config.getProperty("format.date.separator");
        
        FIRM_MAIN_BANK = config.getProperty("firm.main.bank.code");
    }
}
