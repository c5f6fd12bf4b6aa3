/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * daily logs' present-on-site lists (employees, subcontractors, others, equipment, contacts).
 */
package com.valmero.stubs;

class StubSiteCrew {

	static void register(StubServer s) {
	}
}
