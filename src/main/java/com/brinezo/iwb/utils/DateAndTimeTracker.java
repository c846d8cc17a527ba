/*
 * Runs as an endless background check against the system clock being set back: each pass reloads
 * the installation data and, when that data allows, compares the current UTC time with the stored
 * last-used time. A clock that has moved forward simply advances the stored value. A clock that
 * has not moved forward is corrected from the timestamp returned by the school's zone server for
 * the registered product with the latest order expiry. With no active network interface, the
 * server is shut down instead.
 */
package com.brinezo.iwb.utils;

import com.welrovan.ui.listener.ServerStartStopActionListner;
import com.welrovan.utils.PropertyFile;
import com.brinezo.iwb.data.InstallationInformation;
import com.brinezo.iwb.data.Product;
import com.brinezo.iwb.data.School;
import com.brinezo.iwb.exception.VerificationFailureException;
import com.brinezo.iwb.slzplatform.SlzIntegration;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * @description Keeps track of the last usage of IWB in the background. It
 *              records the last used system date/time; if the system date/time
 *              is not after the last saved date/time, the date/time settings
 *              are considered tampered. In that case, when a network is
 *              available, the current date/time is fetched from the zone
 *              server web service, otherwise the server is shut down.
 */

public class DateAndTimeTracker implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(DateAndTimeTracker.class);
	private InstallationInformation installInfo;
	/**
	 * Read once at construction and used as milliseconds for Thread.sleep; a missing or
	 * non-numeric property makes Long.parseLong throw, so the tracker cannot be built.
	 */
	private long threadWaitingTime = Long.parseLong(PropertyFile.getLauncherProperty("app.thread.waiting.time"));
	private boolean isContinue = false;
	private String productCode;

	@Override
	public void run() {

		LOGGER.info("Thread waiting time is   " + threadWaitingTime);
		// Never exits; an interrupt during the sleep is only logged and the next pass starts at
		// once.
		for (;;) {

			// Reloaded each pass so that a value written by the previous pass is seen.
			installInfo = DataFileUtils.getInstallationInformation();

			if (installInfo.isContinue())
				checklastUsedDate();
			LOGGER.info("Is date and time thread active " + isContinue);
			try {
				Thread.sleep(threadWaitingTime);
			} catch (InterruptedException e) {
				LOGGER.error("Exception from data and time thread.." + e.getMessage());
			}
		}


	}

	public void checklastUsedDate() {
		LOGGER.info("Inside check for lastUsedDate...");
		LOGGER.info("Status of internet is " + isOnline());
    
		Date todayDate = DataFileUtils.getTodayInUTC();

		Date lastUsedDate = new Date(installInfo.getLastUsedDate());
 
		LOGGER.info("Lastuseddate is ../////" + lastUsedDate );

		 try{
			// Equal times also take this branch: a stored value of 1000 ms and a current value of
			// 1000 ms count as tampering.
			if (!todayDate.after(lastUsedDate)) {

			LOGGER.info("Date and time has been tempered...");
              if (isOnline()) {

					LOGGER.info("Inside time from net ..");
					// Any exception here, including a null date from verifyProducts reaching
					// getTime, goes to the outer catch, which logs it and leaves the stored date
					// unchanged.
					Date time1 = verifyProducts(getProductCode());

					LOGGER.info("product having maximum expiredate is  "+getProductCode());
					LOGGER.info("Last Used date going to write is:" + new Date(time1.getTime()));

					installInfo.setLastUsedDate(time1.getTime());

					DataFileUtils.writeToFile(installInfo);

					LOGGER.info("Internet time written is...." + time1);

	            } 
               
               else {

					LOGGER.info("NET IS NOT CONNECTED AND DATE HAS BEEN TEMPERED..APPLICATION IS Going TO SHUT DOWN");
                    ServerStartStopActionListner.shoutDownServer();

				}

			}
			else { // Current date/time is after the last used date/time, so
				// record the current date/time as the last used one
				LOGGER.info("date and time ha snot been corrupted..Everything is fine..");
				LOGGER.info("Last Used date going to write is:" + new Date(DataFileUtils.getTodayInUTC().getTime()));
				// Reads the clock again, so the stored value can be slightly later than todayDate.
				installInfo.setLastUsedDate(DataFileUtils.getTodayInUTC().getTime());

				DataFileUtils.writeToFile(installInfo);
				LOGGER.info("Every Thing is fine..$$$$$$");


			}

		} catch (Exception e) {

			LOGGER.error(e.getMessage());
		}
	}

// Checks whether any non-loopback network interface is up.
	public boolean isOnline() {
		boolean result = false;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface interf = interfaces.nextElement();

				// Only interface state is checked, so true does not mean the zone server is
				// reachable.
				if (interf.isUp() && !interf.isLoopback())
					result = true;
			}

		} catch (SocketException e) {
			LOGGER.error(e.getMessage());

		}
		return result;
	}

	public Date verifyProducts(String productCode) {
        LOGGER.info("Inside verify products.... ");
		JSONObject jsonObject = null;
		Product product = null;
		try {
			LOGGER.info("Inside try block...");
			School school = DataFileUtils.getInstallationInformation().getSchool();
			String zoneUrl = school.getZoneUrl();
			product = DataFileUtils.getInstallationInformation().getProductByCode(productCode);

			String apiResponse = SlzIntegration.verify(zoneUrl, product.getRegistrationUUID());
			jsonObject = new JSONObject(apiResponse);
		
			// The first 19 characters match the pattern below; a shorter timestamp throws, and the
			// general catch then returns null.
			String dtString = jsonObject.getString("timestamp").substring(0, 19);
            LOGGER.info("dtString ... "+ dtString );
            
     	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
      	   return formatter.parse(dtString);
		
		}

		catch (VerificationFailureException e) {

			LOGGER.info("This is the Catch Exception specific to verification failure " + isOnline());

			LOGGER.error(e.getMessage());
			// The failure message itself is parsed as JSON; errors other than ParseException
			// raised there propagate to the caller.
			Date getDateResponse = getVerificationResponse(e.getMessage());
			LOGGER.error("Verification Date info  ---> "+getDateResponse);
			return getDateResponse;

		} catch (Exception e) {

			LOGGER.info("%%%% >>Net is there but low bendwidth " + e.getMessage());
			LOGGER.error(e.getMessage());

		}

		return null;

	}

	// Reads the timestamp out of a verification failure response
	public Date getVerificationResponse(String fetchResponse) {
		Date fetchDate = null;
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(fetchResponse);
			String trimmedResponse = jsonObject.getString("timestamp").substring(0, 19);
			LOGGER.info("Trimmed Timestamp value is " + trimmedResponse);

			SimpleDateFormat formatters = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fetchDate = formatters.parse(trimmedResponse);

		} catch (ParseException e) {

			LOGGER.error(e.getMessage());
		}
		return fetchDate;

	}

	public String getProductCode() {
		Map<Date, String> m = new HashMap<Date, String>();
		InstallationInformation info = DataFileUtils.getInstallationInformation();
		Set<String> s = info.getRegisteredProducts();
		Iterator<String> i = s.iterator();
		while (i.hasNext()) {
			String p1 = i.next();
			// Keyed by expiry, so products with equal expiry collapse into one entry, and the one
			// iterated last wins.
			m.put(new Date(info.getProductByCode(p1).getOrderExpiryDate()), p1);
		}

		Set<Date> s1 = m.keySet();
		// With no registered products the key set is empty and Collections.max throws
		// NoSuchElementException. For example, expiries of 100 and 200 ms select the product at
		// 200. The result is also kept in the productCode field.
		productCode = m.get(Collections.max(s1));
		return productCode;

	}

	public static void main(String[] args) {

		// Starts the tracker on its own thread; run never returns, so the loop keeps going until
		// the process ends.
		DateAndTimeTracker tr = new DateAndTimeTracker();
		Thread t = new Thread(tr);

		t.start();

	}

}
