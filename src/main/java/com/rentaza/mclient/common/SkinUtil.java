/*
 * Keeps the colors and backgrounds of the current skin in static fields and hands them out through
 * static getters. ChangeSkin reads the skin style string from MServerSettingInfoDAO. Only when
 * that string differs from the last one seen does it refill the fields, using the default loader
 * for "0" or the dark loader for "1". Text fields hold color values already resolved through the
 * stored activity's resources, while background fields hold drawable resource ids. setThemeBySkin
 * applies the matching Android theme to an activity, or sends the user back to ActivityMClient
 * when no style is set, and every getter returns 0 until a loader has run.
 */
package com.rentaza.mclient.common;

import android.app.Activity;
import android.content.Intent;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.ixvitix.mclient.activity.ActivityMClient;
import com.ixvitix.mclient.activity.R;

/**
 * Not instantiable, so all state lives in static fields shared by every caller in the process.
 */
public class SkinUtil {
	
	/**
	 * Read by getColorResource. It is replaced on every setThemeBySkin call and on every skin
	 * load, so it is always the most recent activity passed in.
	 */
	private static Activity activity=null;
	
	//控制默认皮肤与夜间模式换皮肤标志
	private static String lastSkinStyle = null;
	
	//模拟翻页相关样式定义
	private static  int pageTuringBtnTxt;//分页按钮的文字颜色
	/**
	 * Background fields like this one hold drawable resource ids, not color values, so the loaders
	 * assign them directly instead of going through getColorResource.
	 */
	private static  int pageTuringBtnBg;//分页按钮的背景
	private static  int totalPageTxt;//总页数的文字颜色
	//列表页相关样式定义
	private static  int listColumnsHeadTxt;//列表中首行的文字样式
	private static  int listItemEvenBg;//列表的偶数条背景
	private static  int listItemOddBg;//列表的奇数条背景
	private static  int listColumnsLineBg;//列表首行下面的线颜色
	private static  int listColumnsHeadBg;//列表中首行的背景
	private static  int listItemTxt;//列表记录的文字样式
	private static  int listItemDividerBg;//列表记录之间的分隔线颜色
	private static  int listPageBtnBg;//列表分页按钮样式
	private static  int listPageBtnTxt;//列表分页按钮文字样式
	//复杂列表样式定义
	private static  int advancedListHead;//复杂列表首行文字样式
	private static  int advancedListBody;//复杂列表记录文字样式
	//Form页面样式定义
	private static  int formSectionTxt;//section文字样式
	private static  int formSectionBg;//section背景
	private static  int formSectionLineBg;//section下面的线颜色
	private static  int formItemLineBg;//Item下面的线颜色
	private static  int formFieldValueEdit;//可编辑字段文字样式
	private static  int formFieldLabelTxt;//字段名的文字样式
	private static  int formFieldValueTxt;//字段值的文字样式
	private static  int formTabTxt;//Tab名的文字样式
	private static  int formTabTxtOver;//选中Tab名的文字样式
	private static  int formTabBg;//TabWidget背景
	private static  int formTabBtn;//Tab背景
	//其他
	private static  int dialogViewTxt;
	/**
	 * Resolved color values like the other Txt fields, set by both loaders.
	 */
	private static  int btnTxt;
	private static  int btnTxtOver;
	//登陆界面
	private static  int loginBtnBg;//登陆界面登陆按钮背景
	private static  int loginBtnTxt;//登陆界面登陆按钮字体样式
	private static  int loginTabBg;//登陆界面TabWidget背景
	private static  int loginBodyBg;//登陆界面背景
	private static  int loginLineBg;//登陆界面主体下面线
	//顶部
	private static  int rightBtnTxt;//顶部导航按钮字体样式
	private static  int leftBtnTxt;//顶部左按钮字体样式
	private static  int titleTxt;//顶部module-title字体样式
	private static  int titleBg;//顶部背景
	/**
	 * Drawable resource ids, assigned by both loaders like the other Bg fields.
	 */
	private static  int titleLeftBtnBg;
	private static  int titleRightBtnBg;
	//三页滑页
	private static  int menuTitleTxt;//菜单名称字体样式
	private static  int menuItemBg;//菜单Item背景
	//导航条
	private static  int shortcutBarBg;//快捷按钮背景
	private static  int shortcutBarTxt;//快捷按钮字体样式
	//导航条弹出
	private static  int shortcutDialogBg;//快捷弹框背景
	
	/**
	 * 换肤功能；每个返回到皮肤界面需要设置的单列换肤方法
	 * @param activity
	 */
	public static void ChangeSkin(Activity activity){

		// Read on every call; the loaders below run only when this value has changed since the
		// last call.
		String skinStyle = MServerSettingInfoDAO.getInstance().getSkinStyle();
		
		// lastSkinStyle starts null, so the first call with a non-null style always loads.
		// Example: calls with "0", "0", "1" load default, skip, then load dark. The value is
		// recorded before parsing, so a repeat of a value that loaded nothing is skipped as well.
		if(!skinStyle.equals(lastSkinStyle)){
			lastSkinStyle = skinStyle;
			// A style that is not a decimal integer makes parseInt throw NumberFormatException.
			switch(Integer.parseInt(skinStyle)) { 
				case 0:	
					loadDefaultSkinConfig(activity);
					break; //活力
				case 1:
					loadDarkSkinConfig(activity);
					break; //夜间模式
				// Any other number, e.g. "2", loads nothing and leaves the previous skin's values
				// in place.
				default : 
			} 
		}

	}
	
	/**
	 * 定义皮肤方案中跳转目标页面的样式
	 */
	public static void setThemeBySkin(Activity ac){
		// Stored even on the restart branch, so later color lookups resolve against this activity.
		activity = ac;
		String skinStyle = MServerSettingInfoDAO.getInstance().getSkinStyle();
		// No style configured: restart at ActivityMClient instead of applying a theme.
		if (skinStyle == null || skinStyle.equalsIgnoreCase("")) {
			Intent intent = new Intent(ac,
					ActivityMClient.class);
			// If ActivityMClient is already in the task, the activities above it are closed rather
			// than a new copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			// Removes the calling activity so it does not stay behind the restarted screen.
			activity.finish();
		}else{
			// Only "0" maps to the default theme. Every other number, including ones ChangeSkin
			// loads nothing for, gets the dark theme.
			switch(Integer.parseInt(skinStyle)) { 
				case 0:	
					// 默认主题
					activity.setTheme(R.style.MClientTheme);
					break;
				default: 
					// 其它皮肤使用夜间模式的主题
					activity.setTheme(R.style.MClientTheme_dark);
					break; 
			} 
		}
	}
	
	/**
	 * Overwrites all 44 skin fields from the _default resources, so nothing from a previous skin
	 * survives a switch.
	 */
	private static void loadDefaultSkinConfig(Activity activity){
		
		// Must come before the getColorResource calls, which read this field.
		SkinUtil.activity = activity;
		
		// Colors are resolved now and stored as values, so they stay fixed until the next load.
		pageTuringBtnTxt = getColorResource(R.color.page_turing_btn_txt_default);
		totalPageTxt = getColorResource(R.color.total_page_txt_default);
		listColumnsHeadTxt = getColorResource(R.color.list_columns_head_txt_default);
		listItemTxt = getColorResource(R.color.list_item_txt_default);
		listPageBtnTxt = getColorResource(R.color.list_page_btn_txt_default);
		advancedListHead = getColorResource(R.color.advanced_list_head_txt_default);
		advancedListBody = getColorResource(R.color.advanced_list_body_txt_default);
		formSectionTxt = getColorResource(R.color.form_section_txt_default);
		formFieldLabelTxt = getColorResource(R.color.form_field_label_txt_default);
		formFieldValueTxt = getColorResource(R.color.form_field_value_txt_default);
		formFieldValueEdit = getColorResource(R.color.form_field_value_edit_default);
		formTabTxt = getColorResource(R.color.form_tab_txt_default);
		formTabTxtOver = getColorResource(R.color.form_tab_txt_over_default);
		dialogViewTxt = getColorResource(R.color.dialog_view_txt_default);
		btnTxt = getColorResource(R.color.btn_txt_default);
		btnTxtOver = getColorResource(R.color.btn_txt_over_default);
		loginBtnTxt = getColorResource(R.color.login_btn_txt_default);
		rightBtnTxt = getColorResource(R.color.right_btn_txt_default);
		leftBtnTxt = getColorResource(R.color.left_btn_txt_default);
		titleTxt = getColorResource(R.color.title_txt_default);
		menuTitleTxt = getColorResource(R.color.menu_title_txt_default);
		shortcutBarTxt = getColorResource(R.color.shortcut_txt_default);
		
		// Only ids are stored here; whoever uses them must resolve the drawables against
		// resources.
		pageTuringBtnBg = R.drawable.page_turing_btn_bg_default;
		listColumnsLineBg = R.drawable.list_columns_line_bg_default;
		listColumnsHeadBg = R.drawable.list_columns_head_bg_default;
		listItemEvenBg = R.drawable.list_item_even_bg_default;
		listItemOddBg = R.drawable.list_item_odd_bg_default;
		listItemDividerBg = R.drawable.list_item_divider_bg_default;
		listPageBtnBg = R.drawable.list_page_btn_bg_dedault;
		formSectionBg = R.drawable.form_section_bg_default;
		formSectionLineBg = R.drawable.form_section_line_bg_default;
		formItemLineBg = R.drawable.form_item_line_bg_default;
		formTabBg = R.drawable.form_tab_bg_default;
		formTabBtn = R.drawable.form_tab_btn_default;
		loginBtnBg = R.drawable.login_btn_bg_default;
		loginTabBg = R.drawable.login_tab_bg_default;
		loginBodyBg = R.drawable.login_body_bg_default;
		loginLineBg = R.drawable.login_line_bg_default;
		titleBg = R.drawable.title_bg_default;
		titleLeftBtnBg = R.drawable.title_left_btn_bg_default;
		titleRightBtnBg = R.drawable.title_right_btn_bg_default;
		menuItemBg = R.drawable.menu_item_bg_default;
		shortcutBarBg = R.drawable.shortcut_bg_default;
		shortcutDialogBg = R.drawable.shortcut_dialog_bg_default;
	}
	
	/**
	 * Fills the same 44 fields as the default loader from the _dark resources; ChangeSkin calls it
	 * for style "1".
	 */
	private static void loadDarkSkinConfig(Activity activity){

		SkinUtil.activity = activity;
		
		pageTuringBtnTxt = getColorResource(R.color.page_turing_btn_txt_dark);
		totalPageTxt = getColorResource(R.color.total_page_txt_dark);
		listColumnsHeadTxt = getColorResource(R.color.list_columns_head_txt_dark);
		listItemTxt = getColorResource(R.color.list_item_txt_dark);
		listPageBtnTxt = getColorResource(R.color.list_page_btn_txt_dark);
		advancedListHead = getColorResource(R.color.advanced_list_head_txt_dark);
		advancedListBody = getColorResource(R.color.advanced_list_body_txt_dark);
		formSectionTxt = getColorResource(R.color.form_section_txt_dark);
		formFieldLabelTxt = getColorResource(R.color.form_field_label_txt_dark);
		formFieldValueTxt = getColorResource(R.color.form_field_value_txt_dark);
		formFieldValueEdit = getColorResource(R.color.form_field_value_edit_dark);
		formTabTxt = getColorResource(R.color.form_tab_txt_dark);
		formTabTxtOver = getColorResource(R.color.form_tab_txt_over_dark);
		dialogViewTxt = getColorResource(R.color.dialog_view_txt_dark);
		btnTxt = getColorResource(R.color.btn_txt_dark);
		btnTxtOver = getColorResource(R.color.btn_txt_over_dark);
		loginBtnTxt = getColorResource(R.color.login_btn_txt_dark);
		rightBtnTxt = getColorResource(R.color.right_btn_txt_dark);
		leftBtnTxt = getColorResource(R.color.left_btn_txt_dark);
		titleTxt = getColorResource(R.color.title_txt_dark);
		menuTitleTxt = getColorResource(R.color.menu_title_txt_dark);
		shortcutBarTxt = getColorResource(R.color.shortcut_txt_dark);
		
		pageTuringBtnBg = R.drawable.page_turing_btn_bg_dark;
		listColumnsLineBg = R.drawable.list_columns_line_bg_dark;
		listColumnsHeadBg = R.drawable.list_columns_head_bg_dark;
		listItemEvenBg = R.drawable.list_item_even_bg_dark;
		listItemOddBg = R.drawable.list_item_odd_bg_dark;
		listItemDividerBg = R.drawable.list_item_divider_bg_dark;
		listPageBtnBg = R.drawable.list_page_btn_bg_dark;
		formSectionBg = R.drawable.form_section_bg_dark;
		formSectionLineBg = R.drawable.form_section_line_bg_dark;
		formItemLineBg = R.drawable.form_item_line_bg_dark;
		formTabBg = R.drawable.form_tab_bg_dark;
		formTabBtn = R.drawable.form_tab_btn_dark;
		
		loginBtnBg = R.drawable.login_btn_bg_dark;
		loginTabBg = R.drawable.login_tab_bg_dark;
		loginBodyBg = R.drawable.login_body_bg_dark;
		loginLineBg = R.drawable.login_line_bg_dark;
		titleBg = R.drawable.title_bg_dark;
		titleLeftBtnBg = R.drawable.title_left_btn_bg_dark;
		titleRightBtnBg = R.drawable.title_right_btn_bg_dark;
		menuItemBg = R.drawable.menu_item_bg_dark;
		shortcutBarBg = R.drawable.shortcut_bg_dark;
		shortcutDialogBg = R.drawable.shortcut_dialog_bg_dark;
	}

	/**
	 * Resolves a color id against the most recently stored activity. Both loaders store their
	 * argument first, so this returns 0 only when a loader was given a null activity. Resources
	 * throws NotFoundException for an unknown id.
	 */
	private static int getColorResource(int resid){
		if (activity != null) {
			return activity.getResources().getColor(resid);
		}else{
			return 0;
		}
	}
	
	private SkinUtil() {}

	/**
	 * Each getter returns whatever the last loader stored, or 0 if ChangeSkin has not yet loaded a
	 * skin.
	 */
	public static int getPageTuringBtnTxt() {
		return pageTuringBtnTxt;
	}

	/**
	 * A drawable resource id, not a color.
	 */
	public static int getPageTuringBtnBg() {
		return pageTuringBtnBg;
	}

	public static int getTotalPageTxt() {
		return totalPageTxt;
	}

	public static int getListColumnsLineBg() {
		return listColumnsLineBg;
	}

	public static int getListColumnsHeadTxt() {
		return listColumnsHeadTxt;
	}

	public static int getListColumnsHeadBg() {
		return listColumnsHeadBg;
	}

	public static int getAdvancedListHead() {
		return advancedListHead;
	}

	public static int getAdvancedListBody() {
		return advancedListBody;
	}

	public static int getFormSectionTxt() {
		return formSectionTxt;
	}

	public static int getFormSectionBg() {
		return formSectionBg;
	}

	public static int getFormSectionLineBg() {
		return formSectionLineBg;
	}

	public static int getFormItemLineBg() {
		return formItemLineBg;
	}

	public static int getFormTabTxt() {
		return formTabTxt;
	}

	public static int getFormTabTxtOver() {
		return formTabTxtOver;
	}

	public static int getFormTabBg() {
		return formTabBg;
	}

	public static int getFormTabBtn() {
		return formTabBtn;
	}

	public static int getDialogViewTxt() {
		return dialogViewTxt;
	}

	public static int getLoginBtnBg() {
		return loginBtnBg;
	}

	public static int getListItemEvenBg() {
		return listItemEvenBg;
	}

	public static int getListItemOddBg() {
		return listItemOddBg;
	}

	public static int getBtnTxt() {
		return btnTxt;
	}

	public static int getBtnTxtOver() {
		return btnTxtOver;
	}

	public static int getLoginBtnTxt() {
		return loginBtnTxt;
	}

	public static int getRightBtnTxt() {
		return rightBtnTxt;
	}

	public static int getTitleBg() {
		return titleBg;
	}

	public static int getTitleTxt() {
		return titleTxt;
	}

	public static int getMenuItemBg() {
		return menuItemBg;
	}

	public static int getLoginTabBg() {
		return loginTabBg;
	}

	public static int getMenuTitleTxt() {
		return menuTitleTxt;
	}

	public static int getListItemTxt() {
		return listItemTxt;
	}

	public static int getTitleLeftBtnBg() {
		return titleLeftBtnBg;
	}

	public static int getTitleRightBtnBg() {
		return titleRightBtnBg;
	}

	public static int getFormFieldLabelTxt() {
		return formFieldLabelTxt;
	}

	public static int getFormFieldValueTxt() {
		return formFieldValueTxt;
	}

	public static int getLoginBodyBg() {
		return loginBodyBg;
	}

	public static int getLeftBtnTxt() {
		return leftBtnTxt;
	}

	public static int getListItemDividerBg() {
		return listItemDividerBg;
	}

	public static int getLoginLineBg() {
		return loginLineBg;
	}

	public static int getFormFieldValueEdit() {
		return formFieldValueEdit;
	}

	/**
	 * Drawable id, like the other Bg getters.
	 */
	public static int getShortcutBarBg() {
		return shortcutBarBg;
	}

	public static int getShortcutBarTxt() {
		return shortcutBarTxt;
	}

	/**
	 * Drawable id set by both loaders.
	 */
	public static int getShortcutDialogBg() {
		return shortcutDialogBg;
	}
	public static int getListPageBtnBg() {
		return listPageBtnBg;
	}
	/**
	 * A resolved color value, unlike the drawable id returned just above.
	 */
	public static int getListPageBtnTxt() {
		return listPageBtnTxt;
	}
	
	
}
