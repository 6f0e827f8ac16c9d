/*
 * Keeps a per-account cache directory and discards it when the server's data timestamp ldt
 * changes. loadCacheFromStore compares the given ldt with the one saved in the directory's ldt
 * file. On a mismatch it deletes the directory through deleteAllFiles, recreates it and saves the
 * new value.
 */
package com.rentaza.mclient.dao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 用户缓存：每个服务器/会员/用户一个缓存目录，服务端数据时间(ldt)变化时清空
 */
public class MServerCacheDAO {

	private static MServerCacheDAO instance = null;

	public static synchronized MServerCacheDAO getInstance() {
		if (instance == null) {
			instance = new MServerCacheDAO();
		}
		return instance;
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public void deleteAllFiles(File dir) {
		// Children are removed first because a directory can only be deleted when it is empty.
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteAllFiles(file);
			}
		}
		dir.delete();
	}

	/**
	 * 载入该用户的缓存；服务端的ldt与保存的不同时缓存作废
	 */
	public void loadCacheFromStore(File dir, String ldt, String url, String partyId, String userId) {
		// The directory name is the hex hashCode of url|partyId|userId, so each server, party and
		// user combination gets its own folder.
		File currentCacheDir = new File(dir, "cache_" + Integer.toHexString((url + "|" + partyId + "|" + userId).hashCode()));
		File ldtFile = new File(currentCacheDir, "ldt");
		Properties stored = new Properties();
		try {
			if (ldtFile.exists()) {
				FileInputStream in = new FileInputStream(ldtFile);
				stored.load(in);
				in.close();
			}
			// A null ldt is treated as "". With no ldt file yet the stored value is null, so the
			// first call always creates the directory.
			String current = ldt == null ? "" : ldt;
			if (!current.equals(stored.getProperty("ldt"))) {
				deleteAllFiles(currentCacheDir);
				currentCacheDir.mkdirs();
				stored.setProperty("ldt", current);
				// The ldt file is written only after mkdirs, because its parent directory must
				// exist.
				FileOutputStream out = new FileOutputStream(ldtFile);
				stored.store(out, null);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
