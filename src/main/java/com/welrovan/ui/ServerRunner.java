/*
 * Shows a small launcher frame whose first display starts the Jetty server and whose Restart
 * button reopens the application in the browser on macOS. The JettyServer constructor builds the
 * frame with the button disabled, registers the frame as its own window listener and adds a
 * shutdown hook. Showing the frame fires windowOpened, which hands the server and path to
 * ServerStartStopActionListner and starts it. That listener keeps a back reference and calls
 * setStates when start-up work is done, which enables the button. Each click rebuilds the URL from
 * launcher properties, the shared port and whether any products are registered.
 */
package com.welrovan.ui;

import com.welrovan.server.JettyServer;
import com.welrovan.ui.listener.ServerStartStopActionListner;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.utils.DataFileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * ServerRunner Class
 * Launcher window that starts the Jetty server on opening and lets the user
 * re-launch the application in the browser.
 */
public class ServerRunner extends JFrame implements WindowListener {
	
	public static Logger log = Logger.getLogger(ServerRunner.class);
	
	private static final long serialVersionUID = 8261022096695034L ;
	private ServerStartStopActionListner startStop;
	private JButton btnlaunch; //Widget
	private JLabel statusMessage; //Text
	/**
	 * Static, so all instances share it; only the int constructor writes it, and the Restart
	 * handler reads it.
	 */
	private static int portNo;
	private JettyServer jetty;
	private static String paths; // path handed to the start/stop listener
	
	final JPanel panel = new JPanel(); //Panel
	private String urlPath;	 // used for storing url path
	private InstallationInformation installInfo; // holds information about installed prods	
	
	// Constructor
	public ServerRunner(int portNumber){
		this.portNo=portNumber;
	}	
	
	public static Image getImage(String pathAndFileName ) {
		// Resolves the name with the thread's context class loader, so images are read from the
		// classpath rather than the file system.
		URL imageUrl = Thread.currentThread().getContextClassLoader().getResource(pathAndFileName);
		return Toolkit.getDefaultToolkit().getImage(imageUrl);
	}	
	/*  Initiate Widget and status Bar
	 *  Used to start Jetty Server and enabling launch button
	 */
	public ServerRunner (JettyServer jettyServer,String path){
		
		super ("Start/Stop SIWB Application");
		// Closing the window ends the JVM, which runs the shutdown hook registered below.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		btnlaunch = new JButton("Restart");
		btnlaunch.setPreferredSize(new Dimension(130,50));
		// Stays disabled until the start-up listener calls setStates.
		btnlaunch.setEnabled(false);
		statusMessage = new JLabel("Starting up the Program... Please wait.");
		jetty = jettyServer;
		paths = path;
		// Must be registered before setVisible so the first windowOpened event reaches this frame
		// and starts the server.
		this.addWindowListener(this);
		log.info("-----Get the Path-----" + path);
		
		//ActionListener for the Restart button
		btnlaunch.addActionListener (new ActionListener(){
			
			public void actionPerformed (ActionEvent e){
				
				if (jettyServer.isStarted()){
					
					String os = System.getProperty("os.name").toLowerCase();
					int index = os.indexOf(" ");
					// Keeps the text before the first space: "mac os x" has a space at index 3 and
					// yields "mac", while a name with no space is kept whole.
					String firstString= os.substring(0, index < 0 ? os.length() : index);
                    log.info("firstString = " + firstString);
                     
                    if(firstString.equalsIgnoreCase("mac")) {
                    	try {
							String baseUrl = PropertyFile.getLauncherProperty("launcher.get.url");
							int portNumber = portNo;
							log.info("This is the port number i got "+portNumber);
							
							// Checking whether the current user has registered products.
							installInfo = DataFileUtils.getInstallationInformation();
							Set<String> registeredProducts = installInfo.getRegisteredProducts();
							int size = registeredProducts.size();
							log.info("Number of installed products.." + size);
							// Any registered product opens the dashboard path; an empty set opens
							// the login page.
							if (size > 0) {
								log.info("System found installed product(s), launching dashBoard");
								// launch dash board page 
								urlPath = PropertyFile.loadLauncherPropertyFile().getProperty("launcher.get.url.path.dashboard");								
							} else {
								log.info("Could not found installed product(s), launching IWB login page");
								// no registered products, so open the IWB login page
								urlPath = PropertyFile.loadLauncherPropertyFile().getProperty("launcher.get.url.path.loginpage");
							}

							// Parts are joined with no separator, so the property values must
							// carry any colon or slash; a missing path property appends the text
							// null.
							String url =  baseUrl + portNumber + urlPath ;
							// Passing an argument array runs the open command without shell
							// parsing of the URL.
							Runtime.getRuntime().exec (new String[]{"open", "-a", "safari", url});
							log.info("Jetty Object is created here");
							log.info("Jetty Started......");
							
						} catch (Exception e1) {
							e1.printStackTrace();
							// A failure in reading properties or installation data, or in
							// launching, is shown in a dialog over this frame.
							JOptionPane.showMessageDialog(ServerRunner.this, e1.getMessage());
						}
                    }
				}
			}
		});		
		//Components added to the panel using the constraints
		panel.add(new JLabel(new ImageIcon(getImage(PropertyFile.getLauncherProperty("launcher.main.image")))));				
		panel.add(btnlaunch,new BorderLayout());
		panel.add(statusMessage);
		add(panel);
		
		setResizable(false);
		ImageIcon icon = new ImageIcon (getImage(PropertyFile.getLauncherProperty("launcher.icon.image")));			
		this.setIconImage(icon.getImage());
		setSize (510, 345);
		
		
		// Runs on a normal JVM exit, including the close button and System.exit in the listener;
		// it stops the server only if it is running, then ends the browser processes, printing any
		// error.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){
			
			public void run() {
				if (jettyServer.isStarted()){
					try {
						jettyServer.stop();
						ProcessBuilder pb = new ProcessBuilder("killall","Safari");
						pb.start();	
						
					} catch (Exception e) {				
						e.printStackTrace();
					}
				}
			}
		},"Stop Jetty Hook"));
		
		// Showing the frame is what triggers windowOpened and so the server start.
		setVisible (true);
	}
	
	//Status Message Update once the decryption get completed
	public void setStates()
	{
		// Called by the start-up listener once decryption finishes or none is needed, letting the
		// user re-launch.
		btnlaunch.setEnabled(true);
		statusMessage.setText("Click Restart button to re-launch the program.");
		log.info(">>>>>>>>>> " + statusMessage.getText());
	}

	public void windowOpened(WindowEvent e){
		log.info("Window is opened ");
		// A new listener is built per event; it gets this frame so it can call setStates later.
		startStop = new ServerStartStopActionListner(jetty,paths);	
		this.startStop.setServerRunnerRef(this);
		startStop.startJettyServer();
	}

	
	public void windowClosing(WindowEvent e){
	}



	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
