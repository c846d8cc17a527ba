/*
 * Tests FileManager's encrypted zip handling with zip4j. It covers creating an AES-256 archive of
 * a folder, extraction with the right password, a wrong password and a missing archive, and
 * extraction of a filtered subset. It also covers main unpacking a downloaded archive named PIW2A
 * into the configured content folder. Each test builds its source folder under a JUnit temporary
 * folder.
 */
package com.welrovan.decryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrovan.utils.PropertyFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A folder "book" holding a.txt and sub/b.txt, and an archive "P1" of it made with this password. */
	private String archive(String password) throws Exception {
		File folder = temp.newFolder("book");
		new File(folder, "sub").mkdir();
		Files.writeString(new File(folder, "a.txt").toPath(), "A");
		Files.writeString(new File(folder, "sub/b.txt").toPath(), "B");
		// An older file already named P1 sits in the folder, so creation must replace it and not
		// pack it into the new archive.
		Files.writeString(new File(folder, "P1").toPath(), "an earlier P1");
		// The archive is written inside the folder itself, named by the second argument.
		return FileManager.createEncryptedZip(folder.getPath(), "P1", password);
	}

	@Test
	public void createEncryptedZipReplacesAnEarlierArchiveInsideTheFolderWithAnAes256One() throws Exception {
		String path = archive("secret");

		// The returned path is folder/P1, the archive just built.
		assertEquals(new File(temp.getRoot(), "book/P1").getPath(), path);
		List<String> files = new ArrayList<String>();
		for (Object header : new ZipFile(path).getFileHeaders()) {
			FileHeader file = (FileHeader) header;
			// Directory entries carry no encryption data, so only files are checked.
			if (!file.isDirectory()) {
				files.add(file.getFileName());
				assertEquals(Zip4jConstants.ENC_METHOD_AES, file.getEncryptionMethod());
				assertEquals(Zip4jConstants.AES_STRENGTH_256, file.getAesExtraDataRecord().getAesStrength());
			}
		}
		files.sort(null);
		// Entry names are prefixed with the folder name "book", and the stale P1 is absent.
		assertEquals(Arrays.asList("book/a.txt", "book/sub/b.txt"), files);
	}

	@Test
	public void extractEncryptedZipGivesTheFilesOnlyWithTheRightPassword() throws Exception {
		String path = archive("secret");
		String out = temp.getRoot() + "/out";

		// Failures come back as a returned string beginning "Error Msg: " rather than as an
		// exception, both for a wrong password and for a missing archive. Success returns the
		// output path.
		assertTrue(FileManager.extractEncryptedZip(path, out, "wrong").startsWith("Error Msg: "));
		assertTrue(FileManager.extractEncryptedZip(path + "-missing", out, "secret").startsWith("Error Msg: "));
		assertEquals(out, FileManager.extractEncryptedZip(path, out, "secret"));
		assertEquals("A", Files.readString(Paths.get(out, "book/a.txt")));
		assertEquals("B", Files.readString(Paths.get(out, "book/sub/b.txt")));
	}

	@Test
	public void extractSelectedFilesTakesOnlyEntriesNamingAListedString() throws Exception {
		String out = temp.getRoot() + "/out";

		// "b.t" is matched as a substring of entry names, so it selects book/sub/b.txt but not
		// book/a.txt.
		FileManager.extractSelectedFilesFromEncryptedZip(archive("secret"), out, "secret", Arrays.asList("b.t"));

		assertTrue(new File(out, "book/sub/b.txt").exists());
		assertFalse(new File(out, "book/a.txt").exists());
	}

	@Test
	public void mainExtractsTheDownloadedPiw2aArchiveIntoTheContentFolder() throws Exception {
		// main looks for user.home, "/", the downloads property and then PIW2A; REPLACE_EXISTING
		// lets reruns overwrite an earlier copy.
		File downloaded = new File(System.getProperty("user.home") + "/" + PropertyFile.getLauncherProperty("launcher.home.downloads") + "PIW2A");
		downloaded.getParentFile().mkdirs();
		Files.move(Paths.get(archive("ZIP_PASSWORD_PLACEHOLDER")), downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File extracted = new File(PropertyFile.getLauncherProperty("launcher.application.home.epub"), "book/sub/b.txt");
		// Deleting the target first makes the final read prove that main extracted it during this
		// run.
		extracted.delete();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			FileManager.main(new String[0]);
		} finally {
			System.setOut(out);
		}

		assertEquals("B", Files.readString(extracted.toPath()));
		// main prints the content folder after "Decrypted File: ".
		assertTrue(printed.toString().contains("Decrypted File: " + PropertyFile.getLauncherProperty("launcher.application.home.epub")));
	}
}
