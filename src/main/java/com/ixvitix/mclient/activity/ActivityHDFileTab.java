/*
 * Lists the regular files in the app's file directory, each row showing an icon for its extension
 * plus its name and size. Tapping a row sends an ACTION_VIEW intent with the file's MIME type, and
 * a toast appears when no app can open it. The adapter and the click handler share the files list,
 * so list positions map straight to files.
 */
package com.ixvitix.mclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.common.UICreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机硬盘：列出文件目录中的文件(按后缀的图标、名称、大小)，点击按其MIME类型打开
 */
public class ActivityHDFileTab extends ActivityBase {

	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		File[] list = MClientFunction.getFileDir().listFiles();
		// listFiles returns null when the directory is missing or cannot be read, and the list
		// then stays empty. Subdirectories are skipped.
		if (list != null) {
			for (File file : list) {
				if (file.isFile()) {
					files.add(file);
				}
			}
		}
		UICreator.setTitledContentView(this, "手机硬盘", UICreator.createListView(this, new FileAdapter(), new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MClientFunction.notifyClicked(ActivityHDFileTab.this);
				File file = files.get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), MClientFunction.getMIMEType(file));
				try {
					// When no installed app handles the type, startActivity throws, and the catch
					// turns that into a short toast.
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "没有可以打开该文件的程序", Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}

	/**
	 * Reads the outer files list and builds a fresh row for every call, without reusing
	 * convertView.
	 */
	private class FileAdapter extends BaseAdapter {
		public int getCount() {
			return files.size();
		}

		public Object getItem(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			File file = files.get(position);
			LinearLayout row = new LinearLayout(ActivityHDFileTab.this);
			row.setPadding(10, 10, 10, 10);
			ImageView icon = new ImageView(ActivityHDFileTab.this);
			String name = file.getName();
			// The extension is the text after the last '.', lowercased. "Report.PDF" gives "pdf",
			// and a name with no dot such as "README" gives "readme", because lastIndexOf returns
			// -1 and the substring starts at 0.
			MClientFunction.setImageViewDrawable(icon, name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			row.addView(icon);
			TextView text = new TextView(ActivityHDFileTab.this);
			// The byte count goes to convertByte2String as an int to be turned into readable text.
			text.setText(name + "  " + MClientFunction.convertByte2String((int) file.length()));
			text.setTextColor(SkinUtil.getListItemTxt());
			text.setPadding(10, 0, 0, 0);
			row.addView(text);
			return row;
		}
	}
}
