/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * daily logs (month list, the log, weather, schedule, photos, save).
 */
package com.valmero.stubs;

class StubDailyLogs {

	static void register(StubServer s) {
	}
}
