/*
 * Builds and styles screen elements from SkinUtil's current values. These include the title bar, a
 * bottom shortcut bar, login screen backgrounds and button, small text-row panels used as dialog
 * content, and list views with advanced-list text cells. Most methods look up fixed ids in the
 * activity's layout, so the activity must already have a content view holding those ids. The
 * caller supplies click handling, and shortcut items carry their data in the view tag so one
 * listener can serve all of them.
 */
package com.rentaza.mclient.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitix.mclient.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 按当前皮肤创建和设置界面元素
 */
@SuppressWarnings("rawtypes")
public class UICreator {

	/** 快捷栏最多直接显示的项数，其余在"更多"对话框中 */
	public static final int SHORTCUT_BAR_SIZE = 4;
	/**
	 * Tag given to the "more" item so a shared click listener can tell it apart from real shortcut
	 * maps.
	 */
	public static final String SHORTCUT_MORE = "more";

	/**
	 * 设置标题栏：标题文字、返回按钮(关闭当前页)和右侧按钮
	 */
	public static void setTitleView(final Activity activity, String title, boolean hasBackButton, String rightText,
			View.OnClickListener rightListener) {
		activity.findViewById(R.id.title_background).setBackgroundResource(SkinUtil.getTitleBg());
		TextView titleText = (TextView) activity.findViewById(R.id.TitleText);
		titleText.setText(title);
		titleText.setTextColor(SkinUtil.getTitleTxt());
		Button left = (Button) activity.findViewById(R.id.LeftButton);
		// Buttons are only made visible here, never hidden. When hasBackButton is false the left
		// button keeps the visibility the layout gives it, and the same holds for the right button
		// when rightText is null.
		if (hasBackButton) {
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(SkinUtil.getTitleLeftBtnBg());
			left.setTextColor(SkinUtil.getLeftBtnTxt());
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reports the click to MClientFunction before closing the activity that owns
					// the title bar.
					MClientFunction.notifyClicked(activity);
					activity.finish();
				}
			});
		}
		Button right = (Button) activity.findViewById(R.id.RightButton);
		if (rightText != null) {
			right.setVisibility(View.VISIBLE);
			right.setText(rightText);
			right.setBackgroundResource(SkinUtil.getTitleRightBtnBg());
			right.setTextColor(SkinUtil.getRightBtnTxt());
			right.setOnClickListener(rightListener);
		}
	}

	/**
	 * 以标题栏(带返回按钮)和其下的内容作为activity的界面
	 */
	public static void setTitledContentView(Activity activity, String title, View content) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Inflated with the wrapper as parent but not attached, so the title gets LinearLayout
		// layout params before addView.
		layout.addView(activity.getLayoutInflater().inflate(R.layout.title, layout, false));
		layout.addView(content);
		activity.setContentView(layout);
		// Runs after setContentView because setTitleView finds the title views through the
		// activity.
		setTitleView(activity, title, true, null, null);
	}

	/**
	 * 底部快捷栏：每项的tag为该快捷项，"更多"项的tag为SHORTCUT_MORE
	 */
	public static View createShortcutBar(Activity activity, int id, boolean hasShortcutBar, boolean hasMoreShortcutItem,
			List shortcutField, View.OnClickListener listener) {
		LinearLayout bar = new LinearLayout(activity);
		bar.setId(id);
		// When the bar is disabled or there are no fields, an empty bar is returned with its id
		// still set, so callers can position other views relative to it.
		if (!hasShortcutBar || shortcutField == null) {
			return bar;
		}
		bar.setBackgroundResource(SkinUtil.getShortcutBarBg());
		LayoutInflater inflater = LayoutInflater.from(activity);
		// At most SHORTCUT_BAR_SIZE items are shown; with 6 shortcuts, items 0 to 3 appear on the
		// bar.
		for (int i = 0; i < shortcutField.size() && i < SHORTCUT_BAR_SIZE; i++) {
			Map shortcut = (Map) shortcutField.get(i);
			// Falls back to menu_0 when the icon name has no drawable.
			Integer icon = DrawableContainer.getInstance().getDrawable((String) shortcut.get("icon"));
			bar.addView(createShortcutItem(inflater, bar, icon == null ? R.drawable.menu_0 : icon,
					(String) shortcut.get("label"), shortcut, listener));
		}
		if (hasMoreShortcutItem) {
			// Added only when hasMoreShortcutItem is set, independent of how many shortcuts
			// exceeded the bar size.
			bar.addView(createShortcutItem(inflater, bar, android.R.drawable.ic_menu_more, "更多", SHORTCUT_MORE, listener));
		}
		return bar;
	}

	private static View createShortcutItem(LayoutInflater inflater, LinearLayout bar, int icon, String label, Object tag,
			View.OnClickListener listener) {
		View item = inflater.inflate(R.layout.shortcut_item, bar, false);
		((ImageView) item.findViewById(R.id.shorcut_image)).setImageResource(icon);
		TextView text = (TextView) item.findViewById(R.id.shortcut_text);
		text.setText(label);
		text.setTextColor(SkinUtil.getShortcutBarTxt());
		// The tag is either the shortcut map or SHORTCUT_MORE; the listener reads it to know which
		// item was tapped.
		item.setTag(tag);
		item.setOnClickListener(listener);
		return item;
	}

	public static void setLoginBodybackground(Activity activity) {
		activity.findViewById(R.id.login_bg).setBackgroundResource(SkinUtil.getLoginBodyBg());
	}

	public static void setLoginTableBackground(Activity activity) {
		activity.findViewById(R.id.TableLayout01).setBackgroundResource(SkinUtil.getLoginTabBg());
	}

	public static void setLoginLineBackground(Activity activity) {
		activity.findViewById(R.id.login_line1).setBackgroundResource(SkinUtil.getLoginLineBg());
		activity.findViewById(R.id.login_line2).setBackgroundResource(SkinUtil.getLoginLineBg());
		activity.findViewById(R.id.login_line3).setBackgroundResource(SkinUtil.getLoginLineBg());
	}

	public static Button createLoginButton(Activity activity, boolean focusableInTouchMode) {
		Button button = (Button) activity.findViewById(R.id.loginButton);
		button.setBackgroundResource(SkinUtil.getLoginBtnBg());
		button.setTextColor(SkinUtil.getLoginBtnTxt());
		button.setFocusableInTouchMode(focusableInTouchMode);
		return button;
	}

	private static LinearLayout createTextRows(Context context, String... rows) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding values are in pixels, not dp.
		layout.setPadding(20, 10, 20, 10);
		for (String row : rows) {
			TextView text = new TextView(context);
			text.setText(row);
			// Each row is a separate TextView in the skin's dialog text color.
			text.setTextColor(SkinUtil.getDialogViewTxt());
			layout.addView(text);
		}
		return layout;
	}

	public static LinearLayout createCurrentStreamView(Context context, int req, int res, int currentReq, int currentRes) {
		// The current values are listed first, then the cumulative totals; convertByte2String
		// formats every byte count.
		return createTextRows(context, "本次发送: " + MClientFunction.convertByte2String(currentReq),
				"本次接收: " + MClientFunction.convertByte2String(currentRes),
				"累计发送: " + MClientFunction.convertByte2String(req),
				"累计接收: " + MClientFunction.convertByte2String(res));
	}

	public static LinearLayout createAboutInfoView(Context context) {
		return createTextRows(context, context.getResources().getString(R.string.app_name),
				"版本: " + context.getResources().getString(R.string.version));
	}

	public static LinearLayout createTelInfoView(Context context, String imei, String imsi) {
		// A null IMEI or IMSI shows as empty text instead of "null".
		return createTextRows(context, "IMEI: " + (imei == null ? "" : imei), "SIM: " + (imsi == null ? "" : imsi),
				"型号: " + android.os.Build.MODEL, "系统: Android " + android.os.Build.VERSION.RELEASE);
	}

	/**
	 * 授权码对话框：授权码图片和输入框(id 1000)
	 */
	public static LinearLayout createAuthCodeDialogView(Context context, Bitmap bitmap) {
		LinearLayout layout = createTextRows(context, "请输入图片中的授权码");
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		layout.addView(image);
		EditText edit = new EditText(context);
		// The fixed id 1000 lets dialog code find the entered code with findViewById.
		edit.setId(1000);
		edit.setSingleLine(true);
		layout.addView(edit);
		return layout;
	}

	public static View createListView(Context context, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		// A zero cache color hint keeps the list transparent while scrolling, so the skin
		// background shows through.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		return listView;
	}

	public static ListView createAdListView(Context context, ListAdapter adapter, AdapterView.OnItemClickListener listener,
			AdapterView.OnItemLongClickListener longClickListener) {
		// The cast holds because createListView always builds a ListView.
		ListView listView = (ListView) createListView(context, adapter, listener);
		listView.setOnItemLongClickListener(longClickListener);
		return listView;
	}

	/**
	 * 高级列表的字段值(id 1000)；第1行用首行颜色，fontColor为0时用皮肤颜色
	 */
	public static TextView createAdListValue(Context context, int row, float fontSize, String fontStyle, int fontColor,
			int lines) {
		TextView text = new TextView(context);
		// The fixed id 1000 lets callers find this value view inside an item layout.
		text.setId(1000);
		// The size is in sp, the default unit of setTextSize.
		text.setTextSize(fontSize);
		if (fontColor != 0) {
			text.setTextColor(fontColor);
		} else {
			// Row 1 uses the head color and every other row uses the body color.
			text.setTextColor(row == 1 ? SkinUtil.getAdvancedListHead() : SkinUtil.getAdvancedListBody());
		}
		// Any style other than "bold" or "italic", such as "normal", keeps the default typeface.
		if ("bold".equals(fontStyle)) {
			text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		} else if ("italic".equals(fontStyle)) {
			text.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		}
		// Both -1 and 1 give a single line; a value of 3, for example, allows up to three lines.
		if (lines == -1 || lines == 1) {
			text.setSingleLine(true);
		} else {
			text.setMaxLines(lines);
		}
		return text;
	}
}
