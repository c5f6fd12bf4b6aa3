/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * timecards, their employees and cost codes.
 */
package com.valmero.stubs;

class StubTimecards {

	static void register(StubServer s) {
	}
}
