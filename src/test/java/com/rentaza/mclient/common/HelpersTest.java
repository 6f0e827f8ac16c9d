/*
 * Checks the app's static helpers without a server: size, MIME-type and date formatting, demo
 * account strings, drawable lookups by name or by action, deep copies of nested maps, the no-load
 * address list and the advanced list adapter's row view. It ends by running TestJson.main.
 */
package com.rentaza.mclient.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitix.mclient.activity.ActivityExistUserInfo;
import com.ixvitix.mclient.activity.R;
import com.ixvitix.mclient.activity.adapter.MClientAdvancedListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class HelpersTest {

	@Test
	public void sizesTypesAndDates() {
		// Below 1024 the count stays in bytes with the 字节 suffix. 1536 / 1024 = 1.5 gives "1.5KB",
		// and 3145728 / 1048576 = 3 gives "3MB", with no decimal for a whole number.
		assertEquals("1023字节", MClientFunction.convertByte2String(1023));
		assertEquals("1.5KB", MClientFunction.convertByte2String(1536));
		assertEquals("3MB", MClientFunction.convertByte2String(3 * 1024 * 1024));
		assertEquals("image/*", MClientFunction.getMIMEType(new File("a.JPG")));
		assertEquals("audio/*", MClientFunction.getMIMEType(new File("b.amr")));
		assertEquals("*/*", MClientFunction.getMIMEType(new File("c.doc")));
		// The pattern for the DATE type must parse the dashed year-month-day form. Calendar months
		// count from zero, hence the DECEMBER constant.
		Calendar day = MClientFunction.getFormatCalendar("2026-12-16",
				MClientFunction.getFormatPatternByType(MClientFunction.DATE));
		assertEquals(16, day.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.DECEMBER, day.get(Calendar.MONTH));
	}

	@Test
	public void demoNamesIconsAndCopies() {
		// A demo string of party, user and password gives a map with a title, an icon and the user
		// id; a string with only two parts gives null.
		Map<String, Object> demo = MClientFunction.convertIdToDemoName("ydbg", "demo,zhang,111111");
		assertEquals("移动办公", demo.get("itemTitle"));
		assertEquals(R.drawable.icon_ydbg, demo.get("icon"));
		assertEquals("zhang", demo.get("userId"));
		assertNull(MClientFunction.convertIdToDemoName("ydbg", "demo,zhang"));

		// The file name "201.png" is looked up to the menu_201 drawable id.
		assertEquals(Integer.valueOf(R.drawable.menu_201), DrawableContainer.getInstance().getDrawable("201.png"));
		Map<String, Object> url = new HashMap<String, Object>();
		url.put("actionType", "delete");
		// A delete action gets the system delete icon, and a null action map falls back to the
		// send icon.
		assertEquals(Integer.valueOf(android.R.drawable.ic_menu_delete), DrawableContainer.getUrlIcon(url));
		assertEquals(Integer.valueOf(android.R.drawable.ic_menu_send), DrawableContainer.getUrlIcon(null));

		Map<String, Object> original = new HashMap<String, Object>();
		original.put("url", url);
		// The copy must be deep: changing the nested map in the copy leaves the original's nested
		// map as it was.
		Map<String, Object> copy = (Map<String, Object>) MClientFunction.copyListOrMap(original);
		((Map<String, Object>) copy.get("url")).put("actionType", "save");
		assertEquals("delete", url.get("actionType"));
		assertEquals("save", ((Map<String, Object>) copy.get("url")).get("actionType"));
	}

	@Test
	public void noLoadListAdvancedListAndSampleJson() {
		// The comma list adds two hosts. youku.com, never added here, is expected to be present
		// already, so the call extends the list rather than replacing it.
		Constants.addUrlList("a.com,b.com");
		assertTrue(Constants.urlList.contains("youku.com") && Constants.urlList.contains("b.com"));

		// Only built, not set up: the activity serves as the adapter's context.
		Activity activity = Robolectric.buildActivity(ActivityExistUserInfo.class).get();
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		Map<String, Object> field = new HashMap<String, Object>();
		field.put("name", "name");
		fields.add(field);
		Map<String, Object> name = new HashMap<String, Object>();
		name.put("value", "张三");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", name);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("data", data);
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		records.add(record);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Each field names a key in the record's data map, and that entry's "value" is shown. The
		// value view is looked up by id 1000.
		TextView value = (TextView) new MClientAdvancedListAdapter(activity, records, fields).getView(0, null, parent)
				.findViewById(1000);
		assertEquals("张三", value.getText().toString());

		// Runs the sample JSON program; the test only needs it to finish without throwing.
		TestJson.main(new String[0]);
	}
}
