package com.brinezo.iwb.data;

import java.io.Serializable;

/**
 * The school the installation belongs to, with the URL of its zone server.
 */
public class School implements Serializable {

	private static final long serialVersionUID = 6284103938522961497L;

	/**
	 * When passed to SlzIntegration.verify, this should have no trailing slash, because a path
	 * starting with "/" is appended to it.
	 */
	private String zoneUrl;

	public String getZoneUrl() {
		return zoneUrl;
	}

	public void setZoneUrl(String zoneUrl) {
		this.zoneUrl = zoneUrl;
	}
}
