/*
 * Serializable bean of four string fields that compares by value over all of them. Two separately
 * built users with the same name, UUID, first and last name are equal and hash alike.
 * InstallationInformationTest relies on this: saving such a user twice leaves one entry.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable user record. Equal when all four fields are equal.
 */
public class SlzUser implements Serializable {

	private static final long serialVersionUID = 5571236004917582339L;

	private String userName;
	private String authUUID;
	private String firstName;
	private String lastName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAuthUUID() {
		return authUUID;
	}

	public void setAuthUUID(String authUUID) {
		this.authUUID = authUUID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null fields. It must cover the same fields as equals, so a new
		// field has to be added to both.
		return Objects.hash(userName, authUUID, firstName, lastName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain SlzUser, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		SlzUser other = (SlzUser) obj;
		// Objects.equals treats two nulls as equal, so users that differ only in unset fields
		// still match.
		return Objects.equals(userName, other.userName) && Objects.equals(authUUID, other.authUUID)
				&& Objects.equals(firstName, other.firstName) && Objects.equals(lastName, other.lastName);
	}
}
