/*
 * Describes one product entry: its code, description, two UUIDs, four dates held as Long values,
 * an offline day count, a reason and a verified flag. The four date setters store their argument
 * shifted right by two bits and the matching getters shift left by two, so the fields, and with
 * them equals, hashCode, toString and the serialized form, hold the shifted values. Equality and
 * hashing cover every field, so two products with the same code but any other difference are
 * unequal.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;

public class Product implements Serializable{

	private static final long serialVersionUID = -7692138507859775987L;
	
	private String productCode;
	private String authUUID;
	private String productDesc;
	private Long orderExpiryDate;
	private Long lastVerificationDate;
	private Long nextVerificationDate;
	private Long registrationDate;
	private String  registrationUUID;
	private Integer offlineNumDays;
	private String reason;
	private boolean isVerified;

	/**
	 * Leaves every field null and isVerified false; no date getter may be called before its
	 * setter, since shifting a null Long throws NullPointerException on unboxing.
	 */
	public Product() {
	}

	public Product(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * This constructor stores the four dates unshifted, so getOrderExpiryDate on a product built
	 * here with 1000 returns 4000.
	 */
	public Product(String productCode, String authUUID, String productDesc, Long orderExpiryDate,
			Long lastVerificationDate, Long nextVerificationDate,
			Long registrationDate, String registrationUUID,
			Integer offlineNumDays, String reason, boolean isVerified) {
		this.productCode = productCode;
		this.authUUID = authUUID;
		this.productDesc = productDesc;
		this.orderExpiryDate = orderExpiryDate;
		this.lastVerificationDate = lastVerificationDate;
		this.nextVerificationDate = nextVerificationDate;
		this.registrationDate = registrationDate;
		this.registrationUUID = registrationUUID;
		this.offlineNumDays = offlineNumDays;
		this.reason = reason;
		this.isVerified = isVerified;
	}

	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public Long getOrderExpiryDate() {
		// Reverses the setter's right shift: a stored 250 comes back as 1000. Bits dropped by the
		// setter are not recovered, so setting 1003 also reads back 1000.
		return orderExpiryDate<<2;
	}
	public void setOrderExpiryDate(Long orderExpiryDate) {
		// Arithmetic right shift divides by four, rounding toward negative infinity: 1003 is
		// stored as 250 and -5 as -2. A null argument throws NullPointerException on unboxing.
		this.orderExpiryDate = orderExpiryDate>>2;
	}
	public Long getLastVerificationDate() {
		// Same two-bit decoding as getOrderExpiryDate.
		return lastVerificationDate<<2;
	}
	public void setLastVerificationDate(Long lastVerificationDate) {
		// Same two-bit encoding as setOrderExpiryDate, dropping the low two bits.
		this.lastVerificationDate = lastVerificationDate >>2;
	}
	public Long getNextVerificationDate() {
		// Same two-bit decoding as getOrderExpiryDate.
		return nextVerificationDate<<2;
	}
	public void setNextVerificationDate(Long nextVerificationDate) {
		// Same two-bit encoding as setOrderExpiryDate.
		this.nextVerificationDate = nextVerificationDate>>2;
	}
	public Long getRegistrationDate() {
		// Same two-bit decoding as getOrderExpiryDate.
		return registrationDate<<2;
	}
	public void setRegistrationDate(Long registrationDate) {
		// Same two-bit encoding as setOrderExpiryDate.
		this.registrationDate = registrationDate>>2;
	}
	public String getRegistrationUUID() {
		return registrationUUID;
	}
	public void setRegistrationUUID(String registrationUUID) {
		this.registrationUUID = registrationUUID;
	}
	public Integer getOfflineNumDays() {
		return offlineNumDays;
	}
	public void setOfflineNumDays(Integer offlineNumDays) {
		this.offlineNumDays = offlineNumDays;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public boolean isVerified() {
		return isVerified;
	}
	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public String getAuthUUID() {
		return authUUID;
	}

	public void setAuthUUID(String authUUID) {
		this.authUUID = authUUID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds in every field with the multiplier 31, counting null as 0 and the boolean as 1231
		// or 1237; the fields match those compared in equals, so equal products hash alike.
		result = prime * result + ((authUUID == null) ? 0 : authUUID.hashCode());
		result = prime * result + (isVerified ? 1231 : 1237);
		result = prime * result
		+ ((lastVerificationDate == null) ? 0 : lastVerificationDate.hashCode());
		result = prime
		* result
		+ ((nextVerificationDate == null) ? 0 : nextVerificationDate
				.hashCode());
		result = prime * result
		+ ((offlineNumDays == null) ? 0 : offlineNumDays.hashCode());
		result = prime * result
		+ ((orderExpiryDate == null) ? 0 : orderExpiryDate.hashCode());
		result = prime * result
		+ ((productCode == null) ? 0 : productCode.hashCode());
		result = prime * result
		+ ((productDesc == null) ? 0 : productDesc.hashCode());
		result = prime * result + ((reason == null) ? 0 : reason.hashCode());
		result = prime * result
		+ ((registrationDate == null) ? 0 : registrationDate.hashCode());
		result = prime * result
		+ ((registrationUUID == null) ? 0 : registrationUUID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match rather than instanceof, so an instance of a subclass never equals a
		// Product.
		if (getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		// Each field pair matches only if both are null or both are equal; dates are compared as
		// stored, after the setters' shift.
		if (authUUID == null) {
			if (other.authUUID != null)
				return false;
		} else if (!authUUID.equals(other.authUUID))
			return false;
		if (isVerified != other.isVerified)
			return false;
		if (lastVerificationDate == null) {
			if (other.lastVerificationDate != null)
				return false;
		} else if (!lastVerificationDate.equals(other.lastVerificationDate))
			return false;
		if (nextVerificationDate == null) {
			if (other.nextVerificationDate != null)
				return false;
		} else if (!nextVerificationDate.equals(other.nextVerificationDate))
			return false;
		if (offlineNumDays == null) {
			if (other.offlineNumDays != null)
				return false;
		} else if (!offlineNumDays.equals(other.offlineNumDays))
			return false;
		if (orderExpiryDate == null) {
			if (other.orderExpiryDate != null)
				return false;
		} else if (!orderExpiryDate.equals(other.orderExpiryDate))
			return false;
		if (productCode == null) {
			if (other.productCode != null)
				return false;
		} else if (!productCode.equals(other.productCode))
			return false;
		if (productDesc == null) {
			if (other.productDesc != null)
				return false;
		} else if (!productDesc.equals(other.productDesc))
			return false;
		if (reason == null) {
			if (other.reason != null)
				return false;
		} else if (!reason.equals(other.reason))
			return false;
		if (registrationDate == null) {
			if (other.registrationDate != null)
				return false;
		} else if (!registrationDate.equals(other.registrationDate))
			return false;
		if (registrationUUID == null) {
			if (other.registrationUUID != null)
				return false;
		} else if (!registrationUUID.equals(other.registrationUUID))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints the stored fields directly, so dates given to the setters appear as a quarter of
		// the values passed in.
		return "Product [productCode=" + productCode + ", authUUID="
				+ authUUID + ", productDesc=" + productDesc
				+ ", orderExpiryDate=" + orderExpiryDate
				+ ", lastVerificationDate=" + lastVerificationDate
				+ ", nextVerificationDate=" + nextVerificationDate
				+ ", registrationDate=" + registrationDate
				+ ", registrationUUID=" + registrationUUID
				+ ", offlineNumDays=" + offlineNumDays + ", reason=" + reason
				+ ", isVerified=" + isVerified + "]";
	}


}
