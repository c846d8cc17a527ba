/*
 * Persists one InstallationInformation object to a file by Java serialization and reads it back.
 * The path is user.home joined with the launcher property app.data.file. Reads and writes take the
 * class lock, so a write in one thread never interleaves with a read in another. Callers work
 * read-modify-write: get the object, change it, then pass it to writeToFile, as the tests do.
 * getTodayInUTC gives the UTC clock as a Date shifted into the default zone.
 */
package com.brinezo.iwb.utils;

import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Reads and writes the installation information kept in the data file under the user's home.
 * Synchronized, as the decryption workers and the clock thread use the file at the same time.
 */
public class DataFileUtils {

	private static final Logger LOGGER = Logger.getLogger(DataFileUtils.class);
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static File getDataFile() {
		// Plain string concatenation, so the property value must begin with a path separator or
		// the file name runs into the home folder's name.
		return new File(System.getProperty("user.home") + PropertyFile.getLauncherProperty("app.data.file"));
	}

	/**
	 * Gives the stored installation information, the process-wide instance when no data file
	 * exists yet, or null when the file cannot be read.
	 */
	public static synchronized InstallationInformation getInstallationInformation() {
		File dataFile = getDataFile();
		// With no file yet, the getInstance object itself is returned. Tests therefore write it
		// first and read it back to get a separate deserialized copy.
		if (!dataFile.exists()) {
			return InstallationInformation.getInstance();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile))) {
			return (InstallationInformation) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.error("Unable to read the data file " + dataFile + ": " + e.getMessage());
			// Null means the file exists but could not be deserialized; the tracker test treats
			// null as "not written yet".
			return null;
		}
	}

	public static synchronized void writeToFile(InstallationInformation installInfo) throws IOException {
		File dataFile = getDataFile();
		// Creates any missing parent folders; a failing write propagates as IOException.
		dataFile.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile))) {
			out.writeObject(installInfo);
		}
	}

	/**
	 * The current UTC wall-clock time, read like the zone server's timestamps: as
	 * yyyy-MM-dd HH:mm:ss in the default time zone.
	 */
	public static Date getTodayInUTC() {
		SimpleDateFormat utcFormat = new SimpleDateFormat(DATE_PATTERN);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Formats now in UTC, then parses that text in the default zone. At 14:00:05.750 UTC
			// in a UTC+2 zone, the text reads 14:00:05, and the result is the instant whose local
			// reading is 14:00:05. Milliseconds are dropped.
			return new SimpleDateFormat(DATE_PATTERN).parse(utcFormat.format(new Date()));
		} catch (ParseException e) {
			// The pattern parses its own output, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
