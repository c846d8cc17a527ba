/*
 * Makes one HTTP GET to a zone server's registration verify endpoint and turns the outcome into
 * either the response body or a checked exception. Only status 200 counts as success. Any other
 * status reads the error stream and throws VerificationFailureException with that text, while
 * network failures surface as IOException.
 */
package com.brinezo.iwb.slzplatform;

import com.brinezo.iwb.exception.VerificationFailureException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Calls the school's zone server.
 */
public class SlzIntegration {

	private static final Logger LOGGER = Logger.getLogger(SlzIntegration.class);

	/**
	 * Asks the zone server to verify a registration. Returns the response body, JSON whose
	 * "timestamp" is the server's time; throws VerificationFailureException with the body as its
	 * message when the server refuses the registration.
	 */
	public static String verify(String zoneUrl, String registrationUUID) throws IOException, VerificationFailureException {
		// The UUID is URL-encoded as UTF-8 so characters such as spaces or ampersands cannot break
		// the query. zoneUrl is used exactly as given.
		URL url = new URL(zoneUrl + "/registration/verify?registrationUUID="
				+ URLEncoder.encode(registrationUUID, StandardCharsets.UTF_8));
		LOGGER.info("Verifying registration at " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// getResponseCode sends the request; connection failures appear here as IOException,
			// which is distinct from a refusal.
			int status = connection.getResponseCode();
			// For error statuses getInputStream would throw, so the body is read from
			// getErrorStream, which can be null when the server sent no body.
			InputStream body = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			String response = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
			if (status != HttpURLConnection.HTTP_OK) {
				throw new VerificationFailureException(response);
			}
			return response;
		} finally {
			// Runs on success, on refusal and on I/O error alike.
			connection.disconnect();
		}
	}
}
