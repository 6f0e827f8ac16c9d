/*
 * Checks the popup-message polling service ServicePopMessage and the ActivityPopMessage screen its
 * notification opens. One test saves login details, starts the service with interval 1, and pumps
 * the main looper until a notification appears. It then opens the notification's intent and walks
 * the list to a message's detail panel. The other test restarts the service with a null intent and
 * checks that work is still scheduled.
 */
package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startApp();
	}

	@Test
	public void aLaterPollLogsInAgainAndPostsTheMessages() throws Exception {
		// The stored user lets the service log in again by itself when it polls.
		MServerSettingInfoDAO.getInstance().addUserInfo(app.getFilesDir(), MServerSettingInfoDAO.getInstance().getUrl(),
				"demo", "zhang", "111111", "1", "0");
		Robolectric.buildService(ServicePopMessage.class, new Intent(app, ServicePopMessage.class).putExtra("interval", 1))
				.create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 200 rounds of 50 ms each: most rounds only run the due main-looper tasks, but
		// every tenth round (i = 9, 19, ...) moves the clock five minutes ahead so the next poll
		// comes due, up to 100 simulated minutes.
		for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i % 10 == 9 ? 5 * 60 : 0));
		}
		// Notification id 1 carries the unread count, 2 here.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(2, notification.number);
		assertEquals("您有2条未读消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivityPopMessage.class.getName(), open.getComponent().getClassName());
		ActivityPopMessage screen = Robolectric.buildActivity(ActivityPopMessage.class, open).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.message_list);
		assertEquals("放假通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msg_title)).getText().toString());
		// Tapping row 1 flips the screen to the message panel and shows that message's title.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(R.id.message_panel, ((ViewFlipper) screen.findViewById(R.id.messageg_fliper)).getCurrentView().getId());
		assertEquals("会议安排", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aServiceRestartedWithoutItsIntentKeepsPolling() throws Exception {
		ServicePopMessage service = Robolectric.buildService(ServicePopMessage.class).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A restarted sticky service gets a null intent; a pending main-looper task afterwards
		// shows that polling was still scheduled.
		service.onStartCommand(null, 0, 2);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
