/*
 * Reads launcher settings from a classpath properties resource, loading it again on each lookup.
 */
package com.welrovan.utils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyFile {
	
	 private static final String LAUNCHER_CLASSPATH_FILE="/META-INF/props/launcher.properties";
	 public static Logger log = Logger.getLogger(PropertyFile.class);

	public static Properties loadLauncherPropertyFile() {
		 Properties configFile = null;
				try (InputStream stream = PropertyFile.class.getResourceAsStream(LAUNCHER_CLASSPATH_FILE)) {
					configFile= new Properties();
					// A missing resource gives a null stream and load throws; the exception is
					// logged and the empty Properties is returned, so every key then reads as
					// null.
					configFile.load(stream);
				}catch(Exception e){
					log.error(e.getMessage());
				}
			  return configFile;
	}
	
	
	public static String getLauncherProperty(String key) {
		return (String)loadLauncherPropertyFile().get(key);		
	}
	
}
