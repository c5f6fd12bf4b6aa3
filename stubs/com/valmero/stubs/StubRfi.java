/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * RFIs.
 */
package com.valmero.stubs;

class StubRfi {

	static void register(StubServer s) {
	}
}
