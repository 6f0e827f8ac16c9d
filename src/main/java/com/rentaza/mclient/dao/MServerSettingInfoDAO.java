/*
 * Stores app settings, saved accounts and traffic totals as files in a given directory. Settings
 * live in a Properties object that load rebuilds from the defaults plus setting.info. The getters
 * read that in-memory copy, so they reflect the last load, while each setter reloads, changes a
 * key and saves the whole set. Saved accounts are a JSON array in userinfo.json whose entry 0
 * repeats the last login. Traffic totals are two integers in stream.info that grow after each
 * server request.
 */
package com.rentaza.mclient.dao;

import android.content.Context;

import com.rentaza.mclient.common.HttpClientUtils;
import com.rentaza.mclient.common.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

/**
 * 系统设置(文件目录下的 setting.info)、已保存帐号(userinfo.json)与流量统计(stream.info)
 */
public class MServerSettingInfoDAO {

	private static final String SETTING_FILE = "setting.info";
	private static final String USER_FILE = "userinfo.json";
	private static final String STREAM_FILE = "stream.info";
	/**
	 * KEYS and DEFAULTS are parallel, and setInitInfo passes its arguments in the same order, so
	 * all three must change together.
	 */
	private static final String[] KEYS = { "saveUserInfo", "savePsd", "autoLogin", "HD", "vibrated", "lbs",
			"gridMenu", "digitalCert", "skinStyle", "msgInterval", "url" };
	private static final String[] DEFAULTS = { "1", "1", "0", "0", "0", "0", "1", "0", "0", "1", "" };

	private static MServerSettingInfoDAO instance = null;

	/**
	 * Besides KEYS, it holds any extra keys found in the file, such as defPartyId, userPIN or
	 * importCert.
	 */
	private Properties settings = new Properties();

	public static synchronized MServerSettingInfoDAO getInstance() {
		if (instance == null) {
			instance = new MServerSettingInfoDAO();
		}
		return instance;
	}

	private void load(File dir) {
		// 读完再替换，后台线程读取设置时不会看到空的url
		Properties loaded = new Properties();
		for (int i = 0; i < KEYS.length; i++) {
			loaded.setProperty(KEYS[i], DEFAULTS[i]);
		}
		File file = new File(dir, SETTING_FILE);
		try {
			if (file.exists()) {
				Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
				// Values from the file override the defaults; keys absent from the file keep their
				// default.
				loaded.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		settings = loaded;
	}

	private void save(File dir) {
		try {
			// Creates the directory first so the first save into a fresh directory succeeds.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, SETTING_FILE));
			settings.store(out, null);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads first so the file, not a stale in-memory copy, is the base. A null value leaves the
	 * key unchanged, but the file is still rewritten.
	 */
	private void set(File dir, String key, String value) {
		load(dir);
		if (value != null) {
			settings.setProperty(key, value);
		}
		save(dir);
	}

	/**
	 * 保存设置，参数为null的项保持原值；首次调用写入默认值
	 */
	public void setInitInfo(File dir, String saveUserInfo, String savePsd, String autoLogin, String HD,
			String vibrated, String lbs, String gridMenu, String digitalCert, String skinStyle, String msgInterval,
			String url) {
		String[] values = { saveUserInfo, savePsd, autoLogin, HD, vibrated, lbs, gridMenu, digitalCert, skinStyle,
				msgInterval, url };
		// Example: a call with only url non-null changes just url. On a first call with no file,
		// every key is written with its default.
		load(dir);
		for (int i = 0; i < KEYS.length; i++) {
			if (values[i] != null) {
				settings.setProperty(KEYS[i], values[i]);
			}
		}
		save(dir);
	}

	private String get(String key) {
		// Missing keys read as "", including keys outside KEYS that have no default.
		return settings.getProperty(key, "");
	}

	public String getSaveUserInfo() {
		return get("saveUserInfo");
	}

	public String getSavePsd() {
		return get("savePsd");
	}

	public String getAutoLogin() {
		return get("autoLogin");
	}

	public String getHD() {
		return get("HD");
	}

	public String getVibrated() {
		return get("vibrated");
	}

	public String getLbs() {
		return get("lbs");
	}

	public String getGridMenu() {
		return get("gridMenu");
	}

	public String getDigitalCert() {
		return get("digitalCert");
	}

	public String getSkinStyle() {
		return get("skinStyle");
	}

	public String getMsgInterval() {
		return get("msgInterval");
	}

	public String getUrl() {
		return get("url");
	}

	/**
	 * Uses the app's files directory, whereas setDefUserId takes the directory explicitly.
	 */
	public void setDefPartyId(Context context, String partyId) {
		set(context.getFilesDir(), "defPartyId", partyId);
	}

	public void setDefUserId(File dir, String userId) {
		set(dir, "defUserId", userId);
	}

	/**
	 * Reads the in-memory copy without reloading, unlike getUserPIN, getP12PIN and hasImportCert.
	 */
	public String getDefPartyId() {
		return get("defPartyId");
	}

	public String getDefUserId() {
		return get("defUserId");
	}

	public String getUserPIN(Context context) {
		load(context.getFilesDir());
		return get("userPIN");
	}

	public String getP12PIN(Context context) {
		load(context.getFilesDir());
		return get("p12PIN");
	}

	public boolean hasImportCert(Context context) {
		load(context.getFilesDir());
		// Only the stored string "1" counts as imported.
		return "1".equals(get("importCert"));
	}

	public void setImportCert(Context context, boolean imported) {
		set(context.getFilesDir(), "importCert", imported ? "1" : "0");
	}

	/**
	 * 已保存帐号：第0项为最后登录的帐号，其后为各帐号
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getExistUserInfo(File dir) {
		File file = new File(dir, USER_FILE);
		try {
			if (file.exists()) {
				// readAll reads and closes the stream; a missing or unreadable file gives a new
				// empty list.
				String text = new String(HttpClientUtils.readAll(new FileInputStream(file)), "UTF-8");
				return (List<Map<String, Object>>) JsonUtil.json2Object(new JSONArray(text));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Map<String, Object>>();
	}

	public Map<String, Object> getLastUserInfo(File dir) {
		List<Map<String, Object>> users = getExistUserInfo(dir);
		// Returns an empty map, not null, when nothing is saved.
		return users.isEmpty() ? new HashMap<String, Object>() : users.get(0);
	}

	public void addUserInfo(File dir, String url, String partyId, String userId, String password, String savePsd,
			String autoLogin) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("url", url);
		user.put("partyId", partyId);
		user.put("userId", userId);
		// When savePsd is "0" the password is stored as "", but the account is still kept.
		user.put("password", "0".equals(savePsd) ? "" : password);
		user.put("autoLogin", autoLogin);
		List<Map<String, Object>> users = getExistUserInfo(dir);
		// Drops the old last-login copy at index 0 before removing duplicates.
		if (!users.isEmpty()) {
			users.remove(0);
		}
		// Walks backward so a removal does not shift entries not yet checked. An account matches
		// only when url, partyId and userId are all equal.
		for (int i = users.size() - 1; i >= 0; i--) {
			Map<String, Object> old = users.get(i);
			if (String.valueOf(url).equals(String.valueOf(old.get("url"))) && partyId.equals(old.get("partyId"))
					&& userId.equals(old.get("userId"))) {
				users.remove(i);
			}
		}
		users.add(user);
		// The new entry is appended among the accounts and also placed at index 0 as the last
		// login. Example: [B, A, B] after logging in as A becomes [A, B, A].
		users.add(0, user);
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, USER_FILE));
			out.write(JsonUtil.object2Json(users).toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 累计流量 {"req":发送字节,"res":接收字节}
	 */
	public Map<String, Integer> getStreamInfo(File dir) {
		Map<String, Integer> stream = new HashMap<String, Integer>();
		Properties stored = new Properties();
		try {
			File file = new File(dir, STREAM_FILE);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				stored.load(in);
				in.close();
				// The keys are present only when the file exists and parses; otherwise the map is
				// empty, and callers must check containsKey.
				stream.put("req", Integer.valueOf(stored.getProperty("req", "0")));
				stream.put("res", Integer.valueOf(stored.getProperty("res", "0")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Synchronized so that concurrent additions do not both read the old totals and lose one
	 * increment.
	 */
	public synchronized void addStreamInfo(File dir, int req, int res) {
		// A null directory skips recording.
		if (dir == null) {
			return;
		}
		Map<String, Integer> stream = getStreamInfo(dir);
		Properties stored = new Properties();
		// Adds to the stored totals, treating a missing total as 0. Example: a stored req of 100
		// plus a req of 20 writes 120.
		stored.setProperty("req", String.valueOf(req + (stream.containsKey("req") ? stream.get("req") : 0)));
		stored.setProperty("res", String.valueOf(res + (stream.containsKey("res") ? stream.get("res") : 0)));
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, STREAM_FILE));
			stored.store(out, null);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
