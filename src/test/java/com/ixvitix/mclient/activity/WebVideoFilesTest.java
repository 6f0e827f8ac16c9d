package com.ixvitix.mclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentaza.mclient.common.Constants;
import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebVideoFilesTest {

	/**
	 * The stub serves pages under this prefix from the pages object of its data file; a name not
	 * found there gives 404.
	 */
	private static final String PAGE = "http://127.0.0.1:8088/xfgc/page/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestSupport.startApp();
		// startVideo turns this off, as the video test checks, so it is reset before each test.
		ActivityHtml.isShouldUrlLoading = true;
	}

	/**
	 * Passes the address as the "url" extra and runs the full create, start and resume sequence.
	 */
	private ActivityHtml page(String url) {
		return Robolectric.buildActivity(ActivityHtml.class, new Intent(app, ActivityHtml.class).putExtra("url", url))
				.setup().get();
	}

	/**
	 * Assumes the WebView is the view set as content, at index 0 of the content frame.
	 */
	private static WebView webView(ActivityHtml activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void aButtonWithConfirmTextOpensItsPageAfterTheConfirm() {
		ActivityHtml activity = page(PAGE + "news.html");
		Map<String, Object> url = new HashMap<String, Object>();
		url.put("actionType", UrlAction.ACTION_WEB_URL);
		url.put("url", PAGE + "mail.html");
		// A button is a map: "cfmi" holds the confirm text, and "url" holds a nested map with the
		// action type and the target address.
		Map<String, Object> button = new HashMap<String, Object>();
		button.put("id", "b1");
		button.put("cfmi", "确定要打开吗?");
		button.put("url", url);
		MClientFunction.buttonForwardAction(activity, button, "view_form", "t_notice", null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要打开吗?", shadowOf(confirm).getMessage().toString());
		// Nothing may start before the user confirms.
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so any work the click posted has run before the test looks for
		// the started screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityHtml.class.getName(), next.getComponent().getClassName());
		assertEquals(PAGE + "mail.html", next.getStringExtra("url"));
	}

	@Test
	public void thePageLoadsItsAddressButNotANoLoadSite() {
		ActivityHtml activity = page(PAGE + "news.html");
		// The shadow records the last loadUrl call, which shows the page asked for the address it
		// was given.
		assertEquals(PAGE + "news.html", shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals(PAGE + "news.html", ActivityHtml.currUrl);

		// Once letv.com is on the no-load list, a page on that host loads nothing, yet currUrl
		// still records its address.
		Constants.addUrlList("letv.com");
		ActivityHtml noLoad = page("http://www.letv.com/v/1.html");
		assertNull(shadowOf(webView(noLoad)).getLastLoadedUrl());
		assertEquals("http://www.letv.com/v/1.html", ActivityHtml.currUrl);
	}

	@Test
	public void startVideoOpensThePlayerWithTheServersPlayUrl() {
		ActivityHtml activity = page(PAGE + "video.html");
		// The running task list is set so that ActivityHtml is its top activity when startVideo
		// runs.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, ActivityHtml.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		new MyJsInterface(activity).startVideo(1, "");
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewBuffer.class.getName(), player.getComponent().getClassName());
		String path = player.getExtras().getString("vidioPath");
		// The expected address is the stub's base, then /xfgc/video/, then the file name its data
		// maps the page to, as the stub's VideoParse builds it.
		assertEquals("http://127.0.0.1:8088/xfgc/video/movie.mp4", path);
		// Opening the player leaves page loading off until setUp turns it back on.
		assertFalse(ActivityHtml.isShouldUrlLoading);

		// The player is built from the same intent: its surface must get the path, and the buffer
		// view must show right after setup.
		VideoViewBuffer video = Robolectric.buildActivity(VideoViewBuffer.class, player).setup().get();
		assertEquals(path, shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoPath());
		assertEquals(View.VISIBLE, video.findViewById(R.id.buffer).getVisibility());
	}

	@Test
	public void getVideoUrlGoesThroughTheAgentProxy() {
		// The page is fetched through the stub's agent relay on port 4128, which passes it on from
		// the page server, so the body must contain the news page heading.
		assertTrue(MyJsInterface.getVideoUrl(PAGE + "news.html").contains("<h1>新闻</h1>"));
	}

	@Test
	public void errorClosesThePageOnlyOnAFailureAnswer() {
		ActivityHtml activity = page(PAGE + "music.html");
		MyJsInterface js = new MyJsInterface(activity);
		// The stub's AudioPlay answers an error report with "00000" for a site it has a script for
		// and "10001" otherwise. The page is expected to stay open for letv and to finish for an
		// unknown site.
		js.error("http://a/b.mp3", "letv");
		assertFalse(activity.isFinishing());
		js.error("http://a/b.mp3", "unknown");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void phoneFilesAreListedWithSizeAndOpenedWithTheirType() throws Exception {
		// 2048 zero bytes are exactly 2 KB, so the row should read "song.mp3  2KB", with two
		// spaces before the size.
		File song = new File(MClientFunction.getFileDir(), "song.mp3");
		FileOutputStream out = new FileOutputStream(song);
		out.write(new byte[2048]);
		out.close();
		ActivityHDFileTab activity = Robolectric.buildActivity(ActivityHDFileTab.class).setup().get();
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		// Finds the song's row by comparing each item with the File; if none matches, row stays
		// -1.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (song.equals(list.getAdapter().getItem(i))) {
				row = i;
			}
		}
		LinearLayout view = (LinearLayout) list.getAdapter().getView(row, null, list);
		assertEquals("song.mp3  2KB", ((TextView) view.getChildAt(1)).getText().toString());
		// Clicking the row must open the file with ACTION_VIEW, a type chosen from the .mp3
		// extension, and a data URI whose path is the file's path.
		list.performItemClick(view, row, row);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("audio/*", open.getType());
		assertEquals(song.getPath(), open.getData().getPath());
	}
}
