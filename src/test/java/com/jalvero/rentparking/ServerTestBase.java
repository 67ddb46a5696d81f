package com.jalvero.rentparking;

import org.junit.AfterClass;

/** Base of the test classes that talk to the server stand-in: it is stopped when a class is done. */
public abstract class ServerTestBase {
    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }
}
