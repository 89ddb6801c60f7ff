package com.welsafen.zambia.customer.testing;

import com.welsafen.zambia.apistub.ApiServer;

/**
 * Test support: the API stand-in (stubs/server) for a test. The seeded user, Jane Banda (Id 1001,
 * jane@example.com, password "secret1"), is signed in with the token {@link #TOKEN}.
 */
public class Api {

    public static final String TOKEN = "tok-jane";

    /** Starts the server once per JVM and puts its state back to the seed. */
    public static void start() {
        ApiServer.start();
        // The reset runs every time, so a server started by an earlier test still drops that
        // test's changes.
        ApiServer.reset();
    }
}
