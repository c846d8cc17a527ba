/*
 * Exercises DateAndTimeTracker's clock checks end to end. A local zone server process starts once
 * per class on a free port. Each test writes a data file whose last-used time lies an hour before
 * or after now, starts the tracker in a child JVM through LauncherChild, and polls the data file
 * until the stored time changes. The zone server's log shows which registrations were verified and
 * with what status. A clock moving forward makes no server call, a clock set back asks the server,
 * and with no network the tracker shows a warning and ends.
 */
package com.brinezo.iwb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrovan.main.LauncherChild;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs DateAndTimeTracker's main in child JVMs on the data file under this JVM's user.home. */
public class DateAndTimeTrackerTest {

	private static final File HOME = new File(System.getProperty("user.home"));
	private static final File ZONE_LOG = new File("target/zone-server.log");
	private static final long HOUR = 3600000;
	private static Process zoneServer;
	private static int zonePort;

	@BeforeClass
	public static void startZoneServer() throws Exception {
		// Port 0 lets the OS pick a free port; closing the socket frees that port for the server
		// process.
		try (ServerSocket free = new ServerSocket(0)) {
			zonePort = free.getLocalPort();
		}
		// Runs the single-file source program with java, passing the port and the one registration
		// it accepts; output and errors go to the log the tests read.
		zoneServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ZoneServer.java", "" + zonePort,
				"known-registration").redirectErrorStream(true).redirectOutput(ZONE_LOG).start();
		// Waits for the server to log "holding", its ready signal. There is no timeout on this
		// wait.
		while (!zoneLog().contains("holding")) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stopZoneServer() {
		zoneServer.destroy();
	}

	private static String zoneLog() throws Exception {
		return Files.readString(ZONE_LOG.toPath());
	}

	private static Product product(String code, String registrationUUID, long orderExpiry) {
		Product product = new Product(code);
		product.setRegistrationUUID(registrationUUID);
		product.setOrderExpiryDate(orderExpiry);
		return product;
	}

	/** Writes the data file with the continue flag set, the zone URL at the stand-in, these products registered. */
	private static void writeDataFile(long lastUsed, Product... products) throws Exception {
		// The written instance is reread, so the changes below go to a deserialized copy.
		DataFileUtils.writeToFile(InstallationInformation.getInstance());
		InstallationInformation info = DataFileUtils.getInstallationInformation();
		info.setContinue(true);
		info.setLastUsedDate(lastUsed);
		// The tracker's verify calls reach the local server through this URL.
		info.getSchool().setZoneUrl("http://localhost:" + zonePort);
		for (Product product : products) {
			info.saveProduct(product);
			info.getRegisteredProducts().add(product.getProductCode());
		}
		DataFileUtils.writeToFile(info);
	}

	/** Starts the tracker's main, waits for its first pass to store a new last-used time, checks it goes on. */
	private static void assertFirstPassStoresTheCurrentTime(long lastUsed) throws Exception {
		// Sampled before the child starts. The stored time must lie between this value minus one
		// second and the time read after polling.
		long before = DataFileUtils.getTodayInUTC().getTime();
		// The child's home is this JVM's user.home, so both use the same data file; the "track"
		// argument makes LauncherChild run the tracker's main.
		Process tracker = LauncherChild.start(HOME, new File(HOME + ".log"), List.of(), "track");
		long stored = lastUsed;
		// Polls up to 200 times at 100 ms, about 20 s, until the stored time differs. A null read,
		// such as one during a write, counts as unchanged.
		for (int i = 0; i < 200 && stored == lastUsed; i++) {
			Thread.sleep(100);
			InstallationInformation info = DataFileUtils.getInstallationInformation();
			stored = info == null ? lastUsed : info.getLastUsedDate();
		}
		// Sampled before destroy, to show the tracker keeps running after its first pass instead
		// of exiting.
		boolean stillRunning = tracker.isAlive();
		tracker.destroy();
		assertTrue(stillRunning);
		assertTrue(stored >= before - 1000 && stored <= DataFileUtils.getTodayInUTC().getTime());
	}

	@Test
	public void mainRunsPassesWithTheSettingsWaitingTimeAndAClockMovingOnStoresTheCurrentTime() throws Exception {
		// Last used an hour ago, meaning the clock has moved forward.
		long past = DataFileUtils.getTodayInUTC().getTime() - HOUR;
		writeDataFile(past, product("P1", "known-registration", 1000));
		// Snapshot of the server log; an identical log after the run proves no server call was
		// made.
		String asked = zoneLog();

		assertFirstPassStoresTheCurrentTime(past);

		// The child's output must echo the configured waiting time with the exact spacing the
		// tracker prints.
		assertTrue(Files.readString(new File(HOME + ".out").toPath())
				.contains("Thread waiting time is   " + PropertyFile.getLauncherProperty("app.thread.waiting.time")));
		assertEquals(asked, zoneLog());
	}

	@Test
	public void clockSetBackStoresTheZoneServersTimeForTheProductWhoseOrderExpiresLast() throws Exception {
		long future = DataFileUtils.getTodayInUTC().getTime() + HOUR;
		// Last used an hour ahead means the clock was set back. P1's order expires at 8000, later
		// than P2's 4000, so only P1's registration is verified and the log ends with its 200.
		writeDataFile(future, product("P1", "known-registration", 8000), product("P2", "unknown-registration", 4000));

		assertFirstPassStoresTheCurrentTime(future);

		assertTrue(zoneLog().endsWith("verify known-registration 200\n"));
	}

	@Test
	public void clockSetBackAndRegistrationRefusedStoresTheTimeFromTheRefusal() throws Exception {
		long future = DataFileUtils.getTodayInUTC().getTime() + HOUR;
		// The only registration is unknown to the server, which answers 403; a time is still
		// stored, taken from that refusal.
		writeDataFile(future, product("P1", "unknown-registration", 1000));

		assertFirstPassStoresTheCurrentTime(future);

		assertTrue(zoneLog().endsWith("verify unknown-registration 403\n"));
	}

	@Test
	public void clockSetBackWithNoNetworkShowsTheTamperWarningAndEnds() throws Exception {
		// Skipped unless unshare -rn works; it runs the child in new user and network namespaces,
		// which have no network.
		Assume.assumeTrue(new ProcessBuilder("unshare", "-rn", "true").start().waitFor() == 0);
		writeDataFile(DataFileUtils.getTodayInUTC().getTime() + HOUR, product("P1", "known-registration", 1000));

		// run waits for the child to exit. The child's watcher prints and closes the dialog, and
		// exit status 0 shows the tracker ended on its own.
		Object[] result = LauncherChild.run(HOME, new File(HOME + ".log"), List.of("unshare", "-rn"), "track");

		String output = (String) result[1];
		assertEquals(output, 0, result[0]);
		assertTrue(output, output.contains("Dialog: System date was tampered"));
	}
}
