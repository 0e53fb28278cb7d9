/*
 * Waits for work on AsyncTask's serial executor by queueing a no-op task behind it and awaiting
 * it, since that executor runs tasks one at a time in order; settle() then drains the main looper
 * so results are delivered.
 */
package com.norvomex.hidephoto;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {

	/** Background tasks finish, then their results reach the screens. */
	public static void settle() throws Exception {
		background();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Background tasks finish; their results have not reached the screens yet. */
	public static void background() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		// Throws TimeoutException if the queued tasks take more than ten seconds.
		done.get(10, TimeUnit.SECONDS);
	}
}
