/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * punch lists.
 */
package com.valmero.stubs;

class StubPunchList {

	static void register(StubServer s) {
	}
}
