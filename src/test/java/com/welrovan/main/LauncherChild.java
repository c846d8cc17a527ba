/*
 * Lets tests run the launcher or the tracker without a person at the screen. main starts a daemon
 * watcher that every 200 ms, on the event thread, prints and disposes any showing dialog and
 * closes the launcher frame once its first button is enabled. It then sets a Mac OS name and calls
 * the real entry point. start and run launch this class in a child JVM with its own user.home, the
 * current classpath and jetty.home, and a SAFARI_LOG variable. The child's output goes to home
 * plus ".out", which tests read.
 */
package com.welrovan.main;

import com.brinezo.iwb.utils.DateAndTimeTracker;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Test helper: starts the launcher as stubs/MacLauncher.java does, here or in a child JVM that
 * closes the first dialog it shows and the launcher window once its Restart button is enabled. A
 * child given an argument runs DateAndTimeTracker's main instead of the launcher.
 */
public class LauncherChild {

	public static final String TITLE = "Start/Stop SIWB Application";

	public static void pretendMac() throws IOException {
		// Loads fonts and opens a socket channel while os.name still holds the real value, so
		// classes these calls load are picked for the real OS before the name changes.
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		SocketChannel.open().close();
		System.setProperty("os.name", "Mac OS X");
	}

	public static List<Component> components(Container container) {
		// Depth-first with each parent before its children, so findButton returns the first button
		// in that order.
		List<Component> all = new ArrayList<Component>();
		for (Component component : container.getComponents()) {
			all.add(component);
			if (component instanceof Container) {
				all.addAll(components((Container) component));
			}
		}
		return all;
	}

	public static JButton findButton(Container container) {
		for (Component component : components(container)) {
			if (component instanceof JButton) {
				return (JButton) component;
			}
		}
		// Callers dereference the result, so the searched window must contain a button.
		return null;
	}

	/** Starts a child JVM after the command prefix (such as unshare), its output going to home + ".out". */
	public static Process start(File home, File safariLog, List<String> prefix, String... args) throws IOException {
		// Copies the prefix so the caller's list, often an immutable List.of, is never modified.
		List<String> command = new ArrayList<String>(prefix);
		command.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Djetty.home=" + System.getProperty("jetty.home"), "-cp", System.getProperty("java.class.path"),
				LauncherChild.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command);
		// The child inherits this JVM's environment plus SAFARI_LOG pointing at the given file,
		// which tests read for opened URLs and kill commands.
		builder.environment().put("SAFARI_LOG", safariLog.getPath());
		return builder.redirectErrorStream(true).redirectOutput(new File(home + ".out")).start();
	}

	/** Runs a child JVM as start does until it ends; gives its exit status, then its output. */
	public static Object[] run(File home, File safariLog, List<String> prefix, String... args) throws Exception {
		Process process = start(home, safariLog, prefix, args);
		// Waits up to 60 s, then kills the child; the second waitFor returns the exit status
		// either way.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return new Object[] { process.waitFor(), Files.readString(new File(home + ".out").toPath()) };
	}

	private static boolean closeWhatShows() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				// Takes the dialog's first content component to be a JOptionPane, as dialogs built
				// by JOptionPane are.
				JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
				System.out.println("Dialog: " + pane.getMessage());
				window.dispose();
			} else if (window instanceof JFrame && window.isShowing() && TITLE.equals(((JFrame) window).getTitle())
					&& findButton(window).isEnabled()) {
				System.out.println("Closing window");
				// WINDOW_CLOSING goes through the frame's normal close handling, like a user's
				// click; returning true ends the watcher loop.
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws Exception {
		Thread watcher = new Thread(() -> {
			try {
				boolean[] closed = { false };
				while (!closed[0]) {
					Thread.sleep(200);
					// invokeAndWait keeps window inspection on the event thread; the one-element
					// array lets the lambda hand back its result.
					EventQueue.invokeAndWait(() -> closed[0] = closeWhatShows());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so the watcher never keeps the JVM alive on its own.
		watcher.setDaemon(true);
		watcher.start();
		// The watcher starts before the entry point runs, so dialogs shown during startup are
		// caught too.
		pretendMac();
		if (args.length > 0) {
			DateAndTimeTracker.main(args);
		} else {
			JettyFromMain.main(args);
		}
	}
}
