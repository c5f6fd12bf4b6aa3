/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * the filing cabinet and its documents.
 */
package com.valmero.stubs;

class StubFiling {

	static void register(StubServer s) {
	}
}
