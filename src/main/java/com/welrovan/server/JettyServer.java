/*
 * Jetty Server bound to one port, which the superclass constructor fixes at construction.
 */
package com.welrovan.server;

import org.eclipse.jetty.server.Server;

/**
 * The launcher's Jetty server, listening on the port it is built with.
 */
public class JettyServer extends Server {

	public JettyServer(int runningPort) {
		super(runningPort);
	}
}
