package com.ixvitix.mclient.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server and waits for the app's background requests to answer. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startStubServer() throws Exception {
		StubServer.start("stubs/server-data.json");
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}
}
