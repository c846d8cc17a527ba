/*
 * Drives the launcher inside this JVM, set up as Mac with port 9000 held, and observes it through
 * the SAFARI_LOG file, where each opened URL appears as a line with its HTTP status. launch writes
 * a data file with the given registered and optionally installed products, runs JettyFromMain.main
 * and waits for the next log line. The tests check the chosen port, the page opened for each
 * installation state, decryption of downloaded archives at start, the Restart button and the
 * clock-tracker thread. In a child JVM they check that closing the window stops Jetty and the
 * browser.
 */
package com.welrovan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrovan.decryption.FileManager;
import com.welrovan.main.JettyFromMain;
import com.welrovan.main.LauncherChild;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.utils.DataFileUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerRunnerTest {

	/**
	 * Read from the environment when the class loads, so the run must set SAFARI_LOG or loading
	 * fails.
	 */
	private static final File SAFARI_LOG = new File(System.getenv("SAFARI_LOG"));
	private static ServerSocket portInUse;

	@BeforeClass
	public static void pretendMac() throws Exception {
		LauncherChild.pretendMac();
		try {
			// Holding 9000 makes the launcher look past it; kept in a field so it stays open for
			// the whole class.
			portInUse = new ServerSocket(9000);
		} catch (IOException alreadyInUse) {
			// 9000 is in use either way
		}
	}

	private static List<String> safariLog() throws IOException {
		// A missing log counts as no lines.
		return SAFARI_LOG.exists() ? Files.readAllLines(SAFARI_LOG.toPath()) : Arrays.asList();
	}

	private static String waitForSafari(int lineIndex) throws Exception {
		// Up to 300 polls at 100 ms, about 30 s, for a line beyond the index taken before the
		// action.
		for (int i = 0; i < 300; i++) {
			List<String> lines = safariLog();
			if (lines.size() > lineIndex) {
				return lines.get(lineIndex);
			}
			Thread.sleep(100);
		}
		fail("the Safari stand-in was not called");
		return null;
	}

	/** Writes the data file with these products registered (and installed if so), starts the launcher. */
	private static String launch(boolean installed, String... products) throws Exception {
		DataFileUtils.writeToFile(InstallationInformation.getInstance());
		InstallationInformation info = DataFileUtils.getInstallationInformation();
		info.getRegisteredProducts().addAll(Arrays.asList(products));
		if (installed) {
			info.getInstalledProducts().addAll(Arrays.asList(products));
		}
		DataFileUtils.writeToFile(info);
		// Lines already present are skipped, so only the URL opened by this launch is returned.
		int lineIndex = safariLog().size();
		JettyFromMain.main(new String[0]);
		return waitForSafari(lineIndex);
	}

	private static Frame newestWindow() {
		Frame newest = null;
		for (Frame frame : Frame.getFrames()) {
			// Each launch adds a frame; the last showing match in getFrames order is taken as the
			// newest.
			if (LauncherChild.TITLE.equals(frame.getTitle()) && frame.isShowing()) {
				newest = frame;
			}
		}
		return newest;
	}

	private static long clockThreads() {
		// Counts threads whose stack includes DateAndTimeTracker.run, which shows whether the
		// clock thread is running.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> Arrays.toString(thread.getStackTrace()).contains("DateAndTimeTracker.run")).count();
	}

	@Test
	public void startServesTheAppOnTheFirstFreePortAndOpensTheLoginPage() throws Exception {
		long clockThreads = clockThreads();
		// With no products the login page opens; the whole line, including status 200, must match.
		Matcher opened = Pattern.compile("http://localhost:(\\d+)/login.html 200").matcher(launch(true));

		assertTrue(opened.matches());
		int port = Integer.parseInt(opened.group(1));
		// The port is above 9000 and the one below it accepts connections, so the launcher skipped
		// a busy port.
		assertTrue(port > 9000);
		new Socket("localhost", port - 1).close();
		JButton restart = LauncherChild.findButton(newestWindow());
		assertTrue(restart.isEnabled());
		assertTrue(LauncherChild.components(newestWindow()).stream().anyMatch(component -> component instanceof JLabel
				&& "Click Restart button to re-launch the program.".equals(((JLabel) component).getText())));
		// Waits up to 5 s for exactly one more tracker thread, since it may start after the page
		// opens.
		for (int i = 0; i < 50 && clockThreads() == clockThreads; i++) {
			Thread.sleep(100);
		}
		assertEquals(clockThreads + 1, clockThreads());
	}

	@Test
	public void registeredAndInstalledProductsOpenTheDashboard() throws Exception {
		// Products that are both registered and installed lead to the dashboard.
		assertTrue(launch(true, "P1", "P2").matches("http://localhost:\\d+/dashboard.html 200"));
	}

	@Test
	public void registeredProductsAreDecryptedAtStartAndOneWithoutArchiveStaysUninstalled() throws Exception {
		File downloads = new File(System.getProperty("user.home") + PropertyFile.getLauncherProperty("launcher.home.downloads"));
		downloads.mkdirs();
		// A unique stamp proves the pages read later were extracted during this run.
		String stamp = "made " + System.nanoTime();
		for (String code : new String[] { "D1", "D2" }) {
			File folder = new File("target/" + code + "-book");
			folder.mkdirs();
			Files.writeString(new File(folder, "page.html").toPath(), code + stamp);
			// Each archive is moved into downloads under the bare product code, the name the
			// launcher looks for.
			String archive = FileManager.createEncryptedZip(folder.getPath(), code, "YOUR_PRODUCTS_DECRYPTION_KEY");
			Files.move(Paths.get(archive), new File(downloads, code).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// D3 is registered but has no archive, so it must stay out of the installed set.
		new File(downloads, "D3").delete();

		String opened = launch(false, "D1", "D2", "D3");

		Set<String> installed = DataFileUtils.getInstallationInformation().getInstalledProducts();
		// Decryption may finish after the page opens, so the installed set is polled for up to 10
		// s.
		for (int i = 0; i < 100 && installed.size() < 2; i++) {
			Thread.sleep(100);
			installed = DataFileUtils.getInstallationInformation().getInstalledProducts();
		}
		assertEquals(new HashSet<String>(Arrays.asList("D1", "D2")), installed);
		String content = PropertyFile.getLauncherProperty("launcher.application.home.epub");
		assertEquals("D2" + stamp, Files.readString(Paths.get(content, "D2-book", "page.html")));
		assertEquals("D1" + stamp, Files.readString(Paths.get(content, "D1-book", "page.html")));
		assertTrue(LauncherChild.findButton(newestWindow()).isEnabled());
		// The dashboard opens for registered products even though none was installed before the
		// launch.
		assertTrue(opened.matches("http://localhost:\\d+/dashboard.html 200"));
	}

	@Test
	public void restartOpensTheSamePageAgain() throws Exception {
		String opened = launch(true);
		int lineIndex = safariLog().size();

		// The click runs on the event thread, and the same URL must be opened again.
		SwingUtilities.invokeAndWait(LauncherChild.findButton(newestWindow())::doClick);

		assertEquals(opened, waitForSafari(lineIndex));
	}

	@Test
	public void closingTheWindowEndsTheProgramAndStopsJetty() throws Exception {
		File home = new File("target/home-close").getAbsoluteFile();
		File log = new File(home + ".log");

		// Runs in a child JVM because closing the window ends the whole program.
		Object[] result = LauncherChild.run(home, log, List.of());

		String output = (String) result[1];
		assertEquals(output, 0, result[0]);
		assertTrue(output, output.contains("Closing window"));
		// The shutdown hook stops Jetty's connector, and the log records the browser being killed.
		assertTrue(output, output.contains("Stop Jetty Hook: Stopped ServerConnector"));
		assertTrue(Files.readString(log.toPath()).contains("killall Safari"));
	}
}
