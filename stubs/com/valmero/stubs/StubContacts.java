/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * contacts, companies, trades, project statuses, projects and their contacts.
 */
package com.valmero.stubs;

class StubContacts {

	static void register(StubServer s) {
	}
}
