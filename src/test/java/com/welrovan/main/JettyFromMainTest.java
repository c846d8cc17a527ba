/*
 * Covers JettyFromMain's startup checks. It tests a registry record that does not match this
 * machine for each binding kind, and OS-name parsing that decides whether Mac setup runs. It also
 * tests reading the serial number and hardware UUID from system_profiler output.
 */
package com.welrovan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.utils.MacUUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.Test;

public class JettyFromMainTest {

	@Test
	public void alteredRegistrationShowsTheDialogAndExitsWithoutJetty() throws Exception {
		// One child per binding kind, each with its own home so the registry files stay apart;
		// machine number 1 stands in for a value that differs from this machine's hash.
		for (char charType : new char[] { 'A', 'B', 'C' }) {
			File home = new File("target/home-registry-" + charType).getAbsoluteFile();
			// Plain concatenation, so the property supplies the leading separator.
			File registry = new File(home + PropertyFile.getLauncherProperty("app.registry.key.file"));
			registry.getParentFile().mkdirs();
			MacUUID macUUID = new MacUUID();
			macUUID.setCharType(charType);
			macUUID.setMachineNo(1);
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(registry))) {
				out.writeObject(macUUID);
			}

			// With no arguments the child runs JettyFromMain's main, and its watcher prints and
			// closes the dialog.
			Object[] result = LauncherChild.run(home, new File(home + ".log"), List.of());

			String output = (String) result[1];
			assertEquals(output, 0, result[0]);
			assertTrue(output, output.contains("Dialog: Registration details are found altered"));
			// Jetty's connector start message is absent, so the server never started.
			assertFalse(output, output.contains("Started ServerConnector"));
		}
	}

	@Test
	public void anOsNameWithoutASpaceIsTakenWholeAndIsNotMac() throws Exception {
		String osName = System.getProperty("os.name");
		// Cleared first, so any value afterwards could only come from main. "Linux" has no space
		// and must not be read as Mac, so no database URL is set.
		System.clearProperty("env.databaseURL");
		System.setProperty("os.name", "Linux");
		try {
			JettyFromMain.main(new String[0]);
		} finally {
			System.setProperty("os.name", osName);
		}

		assertNull(System.getProperty("env.databaseURL"));
	}

	@Test
	public void profilerIdentifiersAreReadAfterTheirMarkers() throws Exception {
		// Runs only where system_profiler exists; each expected value is the text after its
		// marker, up to the newline.
		String profile = new String(new ProcessBuilder("system_profiler", "SPHardwareDataType").start().getInputStream().readAllBytes());

		assertTrue(profile.contains("Serial Number (system): " + JettyFromMain.getMacSerialNumber() + "\n"));
		assertTrue(profile.contains("Hardware UUID: " + JettyFromMain.getHardwareSerialNumber() + "\n"));
	}
}
