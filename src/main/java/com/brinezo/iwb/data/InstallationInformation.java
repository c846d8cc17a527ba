/*
 * Holds one shared, serializable record of an installation: a school, a product node, products
 * keyed by product code, sets of product codes, a list of users, verification lines, the last
 * action and usage state. Callers obtain it through getInstance, which builds it on first use with
 * every collection empty, and then read or replace its parts. Getters hand back the live
 * collections, so changes made through them are seen by every later caller. The lookup and save
 * helpers work on whichever collections are held at the time, so a setter that swaps a collection
 * changes what they see.
 */
package com.brinezo.iwb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class InstallationInformation  implements Serializable{

	private static final long serialVersionUID = -2217408673029255939L;
	public static Logger log = Logger.getLogger(InstallationInformation.class);
	
	/**
	 * Created by getInstance and then returned on every call; the constructor is private, so this
	 * is the only way to obtain an instance.
	 */
	private static InstallationInformation singleton = null;
	
	private School school = null;
	private ProductNode productNode = null;
	private Map<String, Product> products  = null;
	private Set<String> installedProducts  = null;
	private Set<String> enrolledProducts  = null;
	private Set<String> selectedProducts  = null;
	private Set<String> registeredProducts  = null;
	private List<SlzUser> slzUsers = null;
	private List<VerificationLine> verificationLines = null;
	private String lastAction = null;
	private Long lastUsedDate;
	private boolean isContinue;
	
	public boolean isContinue() {
		return isContinue;
	}

	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	public Long getLastUsedDate() {
		return lastUsedDate;
	}

	public void setLastUsedDate(Long lastUsedDate) {
		this.lastUsedDate = lastUsedDate;
	}



	/**
	 * Get instance of InstallationInformation
	 * 
	 * @return instance of class
	 */
	public static InstallationInformation getInstance() {
		// Only the first call constructs; later calls return the same object with whatever state
		// earlier callers left in it.
		if(singleton == null) {
			singleton = new InstallationInformation();
		}
		return singleton;

	}


	/**
	 * Private constructor
	 */
	private InstallationInformation() {
		// Every collection starts empty and non-null, so lookups and saves work before any setter
		// is called; the TreeSets keep product codes in natural string order with no duplicates.
		school = new School();
		productNode = new ProductNode();
		products    = new HashMap<String, Product>();
		installedProducts    = new TreeSet<String>();
		enrolledProducts    = new TreeSet<String>();
		selectedProducts    = new TreeSet<String>();
		registeredProducts    = new TreeSet<String>();
		slzUsers = new ArrayList<SlzUser>();
		verificationLines = new ArrayList<VerificationLine>();
		// A fresh instance reports "newInstall" as its last action until setLastAction changes it.
		lastAction = "newInstall";
		
	}

	public School getSchool() {
		return school;
	}


	public void setSchool(School school) {
		this.school = school;
		log.info("school saved");

	}


	public ProductNode getProductNode() {
		return productNode;
	}


	public void setProductNode(ProductNode productNode) {
		this.productNode = productNode;
		log.info("Product Node saved");
	}

	public Map<String, Product> getProducts() {
		return products;
	}

	/**
	 * Replaces the map that getProductByCode and saveProduct use; after passing null, both throw
	 * NullPointerException.
	 */
	public void setProducts(Map<String, Product> products) {
		this.products = products;
	}

	public Set<String> getInstalledProducts() {
		return installedProducts;
	}

	public void setInstalledProducts(Set<String> installedProducts) {
		this.installedProducts = installedProducts;
	}

	public Set<String> getEnrolledProducts() {
		return enrolledProducts;
	}

	public void setEnrolledProducts(Set<String> enrolledProducts) {
		this.enrolledProducts = enrolledProducts;
	}

	public Set<String> getSelectedProducts() {
		return selectedProducts;
	}

	public void setSelectedProducts(Set<String> selectedProducts) {
		this.selectedProducts = selectedProducts;
	}

	public Set<String> getRegisteredProducts() {
		return registeredProducts;
	}

	public void setRegisteredProducts(Set<String> registeredProducts) {
		this.registeredProducts = registeredProducts;
	}

	public List<SlzUser> getSlzUsers() {
		return slzUsers;
	}

	public void setSlzUsers(List<SlzUser> slzUsers) {
		this.slzUsers = slzUsers;
	}

	public List<VerificationLine> getVerificationLines() {
		return verificationLines;
	}

	public void setVerificationLines(List<VerificationLine> verificationLines) {
		this.verificationLines = verificationLines;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public Product getProductByCode(String productCode){
		// Returns null when no product has this code.
		return getProducts().get(productCode);	
	}

	public void saveProduct(Product product){
		String productCode = product.getProductCode();
		// Keyed by the product's current code, so saving a second product with the same code
		// replaces the first; changing a product's code after saving does not move its map entry.
		getProducts().put(productCode, product);
	}

	public SlzUser getSlzUserByName(String username){
		List<SlzUser> users = getSlzUsers();
		// Linear scan in list order; the first user whose name equals the argument is returned.
		for(Iterator<SlzUser> iterator = users.iterator(); iterator.hasNext();) {
			SlzUser user = iterator.next();
			if((user.getUserName()).equals(username)){
				log.info("SlzUser getSlzUserByUUID......."+username);
				return user;
			}
		}
		// no match: hand out a fresh user
		SlzUser slzUser = new SlzUser();
		log.info("New SlzUser created .... ");
		// The new user is not added to the list; a caller must pass it to saveSlzUser to keep it.
		return slzUser;
	}


	public SlzUser getSlzUserByUUID(String authUUID){
		List<SlzUser> users = getSlzUsers();
		// Same scan as getSlzUserByName, but matched on authUUID, and a miss likewise returns an
		// unsaved user.
		for(Iterator<SlzUser> iterator = users.iterator(); iterator.hasNext();) {
			SlzUser user = iterator.next();
			if((user.getAuthUUID()).equals(authUUID)){
				log.info("SlzUser getSlzUserByUUID......."+authUUID);
				return user;
			}
		}
		// no match: hand out a fresh user
		SlzUser slzUser = new SlzUser();
		log.info("New SlzUser created .... ");
		return slzUser;
	}

	public void saveSlzUser(SlzUser slzUser){
		List<SlzUser> users = getSlzUsers();
		// Membership uses SlzUser's equals; when an equal user is already listed nothing is added
		// or replaced and only the log line differs, so changes must be made on the stored object
		// itself.
		if(!users.contains(slzUser)){
			users.add(slzUser);
			log.info("New User " + slzUser.getFirstName() + " " + slzUser.getLastName() + " added");
		} else {
			log.info("Existing User " + slzUser.getFirstName() + " " + slzUser.getLastName() + " updated");
		}
	}

	public void saveVerificationLines(VerificationLine vl){
		List<VerificationLine> lines = getVerificationLines();
		// Appends without any duplicate check, so saving the same line twice lists it twice.
		lines.add(vl);
	}

}
