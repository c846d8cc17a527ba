package com.welrovan.ui.listener;

import com.welrovan.decryption.FileManager;
import com.welrovan.server.JettyServer;
import com.welrovan.ui.ServerRunner;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.utils.DataFileUtils;
import com.brinezo.iwb.utils.DateAndTimeTracker;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Starts the Jetty Server and decrypts the registered products that are not installed yet
 */

public class ServerStartStopActionListner extends Thread{
	
	public  static Logger LOGGER = Logger.getLogger (ServerStartStopActionListner.class);
	
	private JettyServer jettyServer;
	private String path="";						
	private static String url;
	/**
	 * Set only by the int constructor. An instance built with the path constructor uses whatever
	 * value this static already holds when it builds the URL.
	 */
	private static int portNo;
	public static int pid;
	public static int firefoxpid;
	private ServerRunner serverRunner;
	private ServerRunner servRun;
	private DecryptTask decryptTask;
	private static InstallationInformation installInfo = null; // holds information about installed prods	
	private String urlPath;	
	private static final String PRODUTS_DECRYPTION_KEY = "YOUR_PRODUCTS_DECRYPTION_KEY";
	private static JFrame jfr;
	
	/*
	 * Keeps the Jetty server and path used for the start and stop functionality
	 */
	public ServerStartStopActionListner(JettyServer jettyServer,String path)
	{
		this.jettyServer = jettyServer;
		this.path = path;
		LOGGER.debug("path is" + this.path);
	}
	
	public ServerStartStopActionListner(int portNumber){
		this.portNo = portNumber;		
		// Passing the port here also stores it in ServerRunner's static port.
		this.serverRunner = new ServerRunner (portNumber);
		LOGGER.info(""+serverRunner.getName());
		
	}
	
	/*
	 * Start the Server and Check the Status of Server if it is started then it will be stopped and if stopped it will be start
	 */
	public void startJettyServer(){
		
		// Acts as a toggle: a started server is stopped and the JVM exits, and a stopped one is
		// started. Neither branch runs while the server is starting or stopping.
		if(jettyServer.isStarted())
		{
			try {
				//Stop The Server
				jettyServer.stop();				
				System.exit(0);				
			} catch (Exception exception) {
				
				exception.printStackTrace();
			}
		}
		
		else  if(jettyServer.isStopped())
			
		{
			try {
			
				// reset the continue flag in the installation information
				InstallationInformation instalInfo = DataFileUtils.getInstallationInformation();			
				// The continue flag is cleared and written to the data file before the server
				// starts.
				instalInfo.setContinue(false);
				DataFileUtils.writeToFile(instalInfo);				
				// Turns off URL connection caching for Jetty resources, so files are read from
				// disk on each access.
				Resource.setDefaultUseCaches(false);
				
				//Start the server
				jettyServer.start();	
				String os = System.getProperty("os.name").toLowerCase();
				int index = os.indexOf(" ");
				String firstString = os.substring(0, index < 0 ? os.length() : index);
			    LOGGER.info("firstString = " + firstString);
				// URL building, decryption and the time tracker thread run only on the mac family.
				if (firstString.equalsIgnoreCase("mac")) {
					String baseUrl = PropertyFile.getLauncherProperty("launcher.get.url");
					int portNumber = portNo;
					LOGGER.info("This is the port number i got " + portNumber);

					// Checking whether the current user has registered products.
					installInfo = DataFileUtils.getInstallationInformation();
					Set<String> registeredProducts = installInfo.getRegisteredProducts();
					int size = registeredProducts.size();
					LOGGER.info("Number of installed products.." + size);
					if (size > 0) {
						LOGGER.info("System found installed product(s), launching dashBoard");
						// Launch dash board page
						urlPath = PropertyFile.loadLauncherPropertyFile().getProperty("launcher.get.url.path.dashboard");
					} else {
						LOGGER.info("Could not found installed product(s), launching IWB login page");
						// no registered products, so open the IWB login page
						urlPath = PropertyFile.loadLauncherPropertyFile().getProperty("launcher.get.url.path.loginpage");
					}	
				
					// Static because DecryptTask.done reads it later to open the browser.
					url =  baseUrl + portNumber + urlPath ;				
					LOGGER.info("Jetty Object is created here");
					LOGGER.info("Jetty Started......");
					// Start the decryption
					doDecryption();				
					LOGGER.info("TimeThread is going to start..");
					Thread timeThread = new Thread(new DateAndTimeTracker());
					timeThread.start();
				}
				
			}catch (Exception exception) {
				exception.printStackTrace();	
				LOGGER.info(exception);
				// Any startup failure shows its message and then exits, which runs the shutdown
				// hook.
				JOptionPane.showMessageDialog(jfr, exception.getMessage());
				System.exit(0);
			}
		}				
	}
		
	public void setServerRunnerRef(ServerRunner serRun)
	{
		servRun = serRun;
	}
	
	
	/*
	 * Decrypt method calls based on the no of products
	 */
	public void doDecryption() throws IOException
	{
		// checking the Current user is installing products or not.
		installInfo = DataFileUtils.getInstallationInformation();	
		// With no installation information, neither decryption nor the browser launch happens.
		if(installInfo!= null){
		
			Set<String> installedProducts = installInfo.getInstalledProducts();
			Set<String> enrolledProducts = installInfo.getEnrolledProducts();
			Set<String> registeredProducts = installInfo.getRegisteredProducts();
	
			LOGGER.info("No of products enrolled .... "+enrolledProducts.size());
			LOGGER.info("No of registered Products .... " +registeredProducts.size());
			LOGGER.info("Installed Products ---- " + installedProducts.size());
			
			// Compares counts, not contents. Equal sizes are taken to mean nothing is left to
			// decrypt, so the browser opens immediately.
			if(registeredProducts.size() == installedProducts.size())
			{
				servRun.setStates();
				// Cleared after the first use. A later setStates call from done throws
				// NullPointerException before the browser is opened, and that exception is only
				// logged.
				servRun=null;
				LOGGER.info("get the urle ================>"+ url);
				Runtime.getRuntime().exec (new String[]{"open", "-a", "safari", url});
				LOGGER.info("Launched Browser successfully without extracting !!!");
			}
		
			// Each registered product not yet installed gets its own worker, and the workers can
			// run at the same time.
			Iterator<String> iterator  = registeredProducts.iterator();		
			while(iterator.hasNext())
			{
				String productCode = iterator.next();
				if(!installedProducts.contains(productCode))	
				{
					LOGGER.info("decryption is started"+productCode);				
					try {
	
						decryptTask = new DecryptTask(productCode);
						decryptTask.execute();	
						// execute returns at once, so this line is logged before the decryption
						// has run.
						LOGGER.info("Decryption completed");
	
					} catch (Exception e) {
						LOGGER.error(e);
					}
				}
			}
		
		}
	}
	
	/*
	 * Decrypt method Will Called on a different Thread as a result decryption will happening as background thread
	 */
	class DecryptTask extends SwingWorker<Void, Integer>{

		private String productCode;
		public DecryptTask(String productCode){
			
			this.productCode=productCode;
		}
		//Actual Decryption Method Calls 
			@Override
			public Void doInBackground() throws Exception{
				
				LOGGER.info(" in background Decryption in progress");	
				// The encrypted source is user home, then the downloads setting, then the product
				// code, joined with no separator.
				String encProductName = System.getProperty("user.home") + PropertyFile.getLauncherProperty("launcher.home.downloads") + productCode;
				String decProductName = PropertyFile.getLauncherProperty("launcher.application.home.epub");							
				String decFileName = FileManager.extractEncryptedZip(encProductName, decProductName, PRODUTS_DECRYPTION_KEY);
				LOGGER.info("status of decryption"+decFileName);
				LOGGER.info(" in background Decryption completed");	
				
				// Recorded as installed only if extraction did not return an "Error Msg: " string. A
				// failed product stays uninstalled and is tried again on the next start.
				if (decFileName.startsWith("Error Msg: ")) {
					return null;
				}
				// The tasks run at the same time: one at a time, each re-reads the data file into the
				// shared static field, adds its own code to the installed set and writes the file.
				synchronized (ServerStartStopActionListner.class) {
					installInfo = DataFileUtils.getInstallationInformation();
					installInfo.getInstalledProducts().add(productCode);
					DataFileUtils.writeToFile(installInfo);
				}
				
				return null;
			}

			/*
			 * State changed to complete so opened the safari browser with default URL. A task that
			 * threw has its failure logged and opens nothing.
			 */
			public void done() {	
		
				try {
					get();
					servRun.setStates();
					servRun=null;
					
					Runtime.getRuntime().exec (new String[]{"open", "-a", "safari", url});
										
				} catch (IOException e) {
					LOGGER.error(e.getMessage());
				}
				catch(NullPointerException np)
				{
					LOGGER.error(np.getMessage());
				}
				catch(Exception ex)
				{
					LOGGER.error(ex.getMessage());
				}	
			}
				
	}
	
	/**
	 * Method to show the warning message about tampered system and automatically shut down of server application.
	 */
	public static void shoutDownServer() {
		
		LOGGER.info("Server is shutting down....");
		// Starts a 15 second timer before the dialog opens. The modal dialog blocks this thread
		// until the user or the timer closes it, and then the JVM exits.
		createCloseTimer(15).start();	
		setWarningMsg("System date was tampered , Application will shutdown. Please Correct system date and time or connect to the internet and relunch the application.");
		System.exit(0);
	}
	
	/**
	 * Creates a one-shot timer that closes the open option pane dialogs.
	 * 
	 * @param seconds - no of seconds
	 * @return Timer
	 */
	private static Timer createCloseTimer(final int seconds)
	{	
		ActionListener close = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Window[] windows = Window.getWindows();
				for (Window window : windows) 
				{
					if (window instanceof JDialog)
					{
						JDialog dialog = (JDialog) window;
						// Only dialogs whose content pane holds exactly one JOptionPane are
						// closed, so other dialogs stay open.
						if (dialog.getContentPane().getComponentCount() == 1
								&& dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
							dialog.dispose();
						}
					}
				}   
			}
		};
		// Seconds are converted to milliseconds, so 15 becomes 15000.
		Timer t =new Timer((seconds*1000), close);
		t.setRepeats(false);
		return t;
	}
	
	/**
	 * Method to show warning message as message dialog.
	 * 
	 * @param text - warning message as string
	 */
	public static void setWarningMsg(String text) {
		Toolkit.getDefaultToolkit().beep();	 
		JOptionPane optionPane = new JOptionPane(text, JOptionPane.WARNING_MESSAGE);
		JDialog dialog = optionPane.createDialog("Warning!");
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);		
	}

}
