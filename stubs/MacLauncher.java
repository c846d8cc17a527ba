/*
 * Stand-in for macOS: the launcher takes its only start path when os.name begins with "mac".
 * AWT's fonts and the JDK's socket options are loaded first, under the real os.name (setting it
 * at JVM start breaks both on Linux), then os.name is set to "Mac OS X" and the launcher's own
 * main is called.
 * Run as a single source file with the project's classpath.
 */
public class MacLauncher {

	public static void main(String[] args) throws Exception {
		java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		java.nio.channels.SocketChannel.open().close();
		System.setProperty("os.name", "Mac OS X");
		com.welrovan.main.JettyFromMain.main(args);
	}
}
