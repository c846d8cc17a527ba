package com.welrovan.main;

import com.welrovan.context.AppContextBuilder;
import com.welrovan.server.JettyServer;
import com.welrovan.ui.ServerRunner;
import com.welrovan.ui.listener.ServerStartStopActionListner;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.utils.MacUUID;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

/**
 * Launcher entry point. It checks the stored registration against this machine before starting
 * Jetty.
 */
public class JettyFromMain extends Thread {

	public static Logger log = Logger.getLogger(JettyFromMain.class);

	public static String path = null;
	private static String sn_hardware = null;
	private static String sn_mac = null;
	private static String userHome = System.getProperty("user.home");

	public static void main(String[] args) throws FileNotFoundException, Exception {

		File macIdPath = new File(userHome + PropertyFile.getLauncherProperty("app.registry.key.file"));
		// Both identifiers are read before the registry file is checked, so the profiler runs even
		// when no file exists.
		String getMacSerialNumber = getMacSerialNumber();
		String getHardwareSerialNumber = getHardwareSerialNumber();

		// Without a registry file, the application starts with no check.
		boolean pathCheck = cacheFinder(macIdPath);
		if (pathCheck) {
			FileInputStream fileIn = new FileInputStream(macIdPath.toString());
			ObjectInputStream in = openRegistryStream(fileIn);
			MacUUID macUUID = (MacUUID) in.readObject();

			// The char type selects what the registration is bound to: 'A' is the Mac serial and
			// 'B' is the hardware UUID. The stored machine number must equal the hashCode of the
			// freshly read value.
			if (macUUID.getCharType() == 'A') {

				if (macUUID.getMachineNo() == getMacSerialNumber.hashCode()) {

					launcherAppStarter();

				} else {

					// On a mismatch the dialog is shown first, then the process exits with status
					// 0.
					showMessageBox();
					log.error("Registration information 1058 has been changed....");
					System.exit(0);

				}

			} else if (macUUID.getCharType() == 'B') {

				if (macUUID.getMachineNo() == getHardwareSerialNumber.hashCode()) {

					launcherAppStarter();

				} else {

					showMessageBox();
					log.error("Registration information 1065 has been changed....");
					System.exit(0);

				}

			} else {

				if (macUUID.getMachineNo() == getComputerName().hashCode()) {

					launcherAppStarter();

				} else {

					showMessageBox();
					log.error("Registration information 1084 has been changed....");
					System.exit(0);

				}

			}
			// Reached only when the check passed, because every mismatch branch exits before this.
			in.close();
			fileIn.close();
		} else {
			launcherAppStarter();
			log.error("Application is launching...");
		}
	}

	/**
	 * Deserialization accepts only MacUUID or its supertypes, primitives, primitive arrays and
	 * java.lang classes. Any other class throws InvalidClassException before it is instantiated.
	 */
	private static ObjectInputStream openRegistryStream(InputStream input) throws IOException {
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> type = super.resolveClass(desc);
				if (type.isAssignableFrom(MacUUID.class) || type.isPrimitive()
						|| (type.isArray() && type.getComponentType().isPrimitive())
						|| type.getName().startsWith("java.lang.")) {
					return type;
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in registry file");
			}
		};
	}

	public static void launcherAppStarter() {
		String os = System.getProperty("os.name").toLowerCase();
		int index = os.indexOf(" ");
		String firstString = os.substring(0, index < 0 ? os.length() : index);
		log.info("firstString = " + firstString);

		if (firstString.equalsIgnoreCase("mac")) {
			// Only on Mac is path set. Elsewhere it stays null when the context is built.
			path = PropertyFile.getLauncherProperty("launcher.app.folder");
		}
		log.info("App path " + path);

		// The browser cache is removed before the web context is built.
		removeCache();

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.setHandlers(new Handler[] { new AppContextBuilder().buildWebAppContext(path) });

		/* Starting the server in GUI */
		if (firstString.equalsIgnoreCase("mac")) {

			log.info("control came here !!!");

			final int portNumber = runner();
			final JettyServer jettyServer = new JettyServer(portNumber);
			jettyServer.setHandler(contexts);

			Runnable runner = new Runnable() {

				@Override
				public void run() {
					// Hands the port on to the URLs that the listener and the Restart button build.
					new ServerStartStopActionListner(portNumber);
					new ServerRunner(jettyServer, path);
				}

			};

			// ServerRunner builds Swing UI, so it is created on the event-dispatch thread.
			EventQueue.invokeLater(runner);

		}
	}

	/**
	 * Probes ports 9000 to 9999 on the configured host and returns the first one that refuses a
	 * connection. If 9000 and 9001 accept connections, 9002 is returned. Returns 0 if every port
	 * accepts.
	 */
	public static int runner() {
		int startPortRange = 9000;
		int stopPortRange = 9999;
		int portNumber = 0;

		int i;
		for (i = startPortRange; i <= stopPortRange; i++) {

			try {

				Socket socket = new Socket(PropertyFile.getLauncherProperty("launcher.app.host.address"), i);
				log.info("Port in use: " + i);
				socket.close();

			} catch (Exception e) {
				// Connection refused: the port is free
				log.info("Port not in use: " + i);
				portNumber = i;
				break;
			}

		}
		log.info("The value of i is " + portNumber);

		return portNumber;
	}

	public static void removeCache() {
		String userHome = System.getProperty("user.home");
		try {
			File checkCache = new File(userHome + PropertyFile.getLauncherProperty("launcher.browser.cache"));
			log.info("This is the cache location " + checkCache.toString());
			boolean cacheExists = cacheFinder(checkCache);
			String cachePath = checkCache.toString();
			if (cacheExists) {
				// The delete process is started but not waited for, so the cache may still exist
				// when the method returns.
				ProcessBuilder pb = new ProcessBuilder("rm", "-rf", cachePath);
				pb.start();
			} else {
				log.info("cache Doesnot exists " + cacheExists);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	public static boolean cacheFinder(File path) {

		if (path.exists()) {

			return true;

		} else {

			return false;

		}

	}

	/**
	 * Runs the configured system profiler with SPHardwareDataType and returns the trimmed text
	 * after "Hardware UUID:". Returns null if no line contains the marker or reading fails.
	 */
	public static final String getHardwareSerialNumber() {
		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec(new String[] { PropertyFile.getLauncherProperty("launcher.app.mac.system.profile"), "SPHardwareDataType" });
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}

		os = process.getOutputStream();
		is = process.getInputStream();

		try {
			// The tool reads no input, so its stdin is closed at once.
			os.close();
		} catch (IOException ioe) {
			sn_hardware = null;
		}

		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String line = null;
		String marker = "Hardware UUID:";

		try {

			while ((line = br.readLine()) != null) {
				if (line.contains(marker)) {

					if (line.indexOf(marker) != -1) {
						sn_hardware = line.split(marker)[1].trim();
						break;
					}
				} else {
					sn_hardware = null;
				}
			}

		} catch (IOException ioe) {
			sn_hardware = null;
		} finally {
			try {
				is.close();
			} catch (IOException ioe) {
				sn_hardware = null;
			}
		}

		return sn_hardware;
	}

	/**
	 * Returns null if no profiler line contains the serial-number marker or reading fails.
	 */
	public static final String getMacSerialNumber() {

		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {

			/**
			 * this is the particular location were system_profiler is present
			 * over the mac
			 */
			process = runtime
					.exec(new String[] { PropertyFile.getLauncherProperty("launcher.app.mac.system.profile"), "SPHardwareDataType" });

		} catch (IOException ioe) {

			throw new RuntimeException(ioe);

		}

		os = process.getOutputStream();
		is = process.getInputStream();

		try {

			os.close();

		} catch (IOException ioe) {

			sn_mac = null;

		}

		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String line = null;
		String marker = "Serial Number (system):";

		try {

			while ((line = br.readLine()) != null) {

				if (line.contains(marker)) {

					if (line.indexOf(marker) != -1) {
						sn_mac = line.split(Pattern.quote(marker))[1].trim();

						break;

					}

				} else {

					sn_mac = null;

				}

			}

		} catch (IOException ioe) {

			sn_mac = null;

		} finally {

			try {

				is.close();

			} catch (IOException ioe) {

				sn_mac = null;

			}

		}

		return sn_mac;

	}

	/**
	 * Returns null if the local host name cannot be resolved.
	 */
	protected static String getComputerName() {
		String computerName = null;
		try {
			computerName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			log.error("Exception caught =" + e.getMessage());
		}
		return computerName;
	}

	public static void showMessageBox() {
		JOptionPane.showMessageDialog(null,
				"Registration details are found altered. Program will shut down, Please contact exampleco customer support.", "Error",
				JOptionPane.ERROR_MESSAGE);

	}

}
