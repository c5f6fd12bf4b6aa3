/*
 * Stand-in for the app's server, for tests and the start example only: its endpoints for
 * purchase orders and expenses.
 */
package com.valmero.stubs;

class StubPurchases {

	static void register(StubServer s) {
	}
}
