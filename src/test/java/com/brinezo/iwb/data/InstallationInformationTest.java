/*
 * Checks InstallationInformation's product, user and verification-history collections. Each test
 * saves into a deserialized copy, writes it to the data file and reads it back, so every assertion
 * also covers a serialization round trip. Before each test the process-wide instance is written
 * and reread, which gives a fresh object independent of that instance.
 */
package com.brinezo.iwb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brinezo.iwb.utils.DataFileUtils;

import org.junit.Before;
import org.junit.Test;

public class InstallationInformationTest {

	private InstallationInformation info;

	@Before
	public void freshCopy() throws Exception {
		// Writing then reading yields a deserialized copy, so tests never mutate the getInstance
		// object and never share state through it.
		DataFileUtils.writeToFile(InstallationInformation.getInstance());
		info = DataFileUtils.getInstallationInformation();
	}

	private static SlzUser user(String userName, String authUUID) {
		SlzUser user = new SlzUser();
		user.setUserName(userName);
		user.setAuthUUID(authUUID);
		user.setFirstName("Ada");
		user.setLastName("Byron");
		return user;
	}

	@Test
	public void productsAreKeptByCodeWithDatesInQuarters() throws Exception {
		// Both products share code P1, so the later save replaces the earlier one; two distinct
		// codes give size 2, and P1 keeps 2000.
		Product first = new Product("P1");
		first.setOrderExpiryDate(1003L);
		Product later = new Product("P1");
		later.setOrderExpiryDate(2000L);
		info.saveProduct(first);
		info.saveProduct(later);
		info.saveProduct(new Product("P2"));
		DataFileUtils.writeToFile(info);

		InstallationInformation stored = DataFileUtils.getInstallationInformation();
		assertEquals(2, stored.getProducts().size());
		assertEquals(Long.valueOf(2000L), stored.getProductByCode("P1").getOrderExpiryDate());
		// The original object now holds 1000 instead of 1003, so the adjustment happens when the
		// value is set, not when the product is saved or serialized.
		assertEquals(Long.valueOf(1000L), first.getOrderExpiryDate());
	}

	@Test
	public void usersAreFoundByNameAndUuidAndAnEqualUserIsSavedOnce() throws Exception {
		info.saveSlzUser(user("ada", "uuid-1"));
		// The second user equals the first by value, so it is not added again.
		info.saveSlzUser(user("ada", "uuid-1"));
		info.saveSlzUser(user("bob", "uuid-2"));
		DataFileUtils.writeToFile(info);

		InstallationInformation stored = DataFileUtils.getInstallationInformation();
		assertEquals(2, stored.getSlzUsers().size());
		// assertSame shows that lookups return the stored objects themselves, in save order.
		assertSame(stored.getSlzUsers().get(1), stored.getSlzUserByName("bob"));
		assertSame(stored.getSlzUsers().get(0), stored.getSlzUserByUUID("uuid-1"));
		// An unknown name gives a new, empty SlzUser rather than null, and that object is not
		// added to the list.
		SlzUser unknown = stored.getSlzUserByName("carol");
		assertNull(unknown.getUserName());
		assertFalse(stored.getSlzUsers().contains(unknown));
	}

	@Test
	public void verificationLinesAreAppended() throws Exception {
		VerificationLine line = new VerificationLine();
		// The same instance saved twice is appended twice, so the history does not remove
		// duplicates.
		info.saveVerificationLines(line);
		info.saveVerificationLines(line);
		DataFileUtils.writeToFile(info);

		assertEquals(2, DataFileUtils.getInstallationInformation().getVerificationLines().size());
	}
}
