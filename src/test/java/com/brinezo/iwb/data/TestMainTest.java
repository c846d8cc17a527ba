/*
 * Runs TestMain.main with System.out captured. It expects the output to mention EntityManagerImpl
 * and a file named after launcher.db.home plus ".mv.db" to exist under user.home.
 */
package com.brinezo.iwb.data;

import static org.junit.Assert.assertTrue;

import com.welrovan.utils.PropertyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class TestMainTest {

	@Test
	public void persistenceUnitOpensOnTheLauncherDatabase() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TestMain.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(console);
		}

		assertTrue(printed.toString(), printed.toString().contains("EntityManagerImpl"));
		assertTrue(new File(System.getProperty("user.home") + PropertyFile.getLauncherProperty("launcher.db.home") + ".mv.db").exists());
	}
}
