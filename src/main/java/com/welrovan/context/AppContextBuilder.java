package com.welrovan.context;

import com.welrovan.utils.PropertyFile;

import java.io.File;
import java.util.Properties;

import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Builds the single root web application context that serves the launcher's WAR file.
 */
public class AppContextBuilder {

	private WebAppContext webAppContext;

	public WebAppContext buildWebAppContext(String path) {
		Properties properties = System.getProperties();
		String userHome = System.getProperty("user.home");
		String databasePath = userHome + PropertyFile.getLauncherProperty("launcher.db.home");
		// The URL is the connection prefix followed by the user's home directory and the
		// configured database location.
		String databaseURL = PropertyFile.getLauncherProperty("launcher.db.connection") + databasePath;

		String os = System.getProperty("os.name").toLowerCase();
		int index = os.indexOf(" ");
		String firstString = os.substring(0, index < 0 ? os.length() : index);
		System.out.println("firstString = " + firstString);

		if (firstString.equalsIgnoreCase("mac")) {
			// Only on Mac is the database URL published, as the env.databaseURL system property.
			properties.put("env.databaseURL", databaseURL);
		}
		System.setProperties(properties);
		// A jetty.home system property, if set, takes precedence over the server path under path.
		String jettyHome = System.getProperty("jetty.home", path + PropertyFile.getLauncherProperty("launcher.server.path"));
		System.out.println("path of server " + jettyHome);

		File tempDirectory = new File(path + PropertyFile.getLauncherProperty("launcher.server.temp.path"));

		webAppContext = new WebAppContext();
		webAppContext.setContextPath("/");
		webAppContext.setWar(jettyHome + PropertyFile.getLauncherProperty("launcher.war.file"));
		webAppContext.setAttribute("webContext", webAppContext);
		webAppContext.setExtractWAR(true);
		webAppContext.setTempDirectory(tempDirectory);
		return webAppContext;
	}
}
