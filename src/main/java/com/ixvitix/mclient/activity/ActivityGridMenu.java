/*
 * Shows a menu screen made of a banner ViewPager with dot indicators and three GridViews whose
 * cells are cut from a menu list passed in the launching Intent. The banner comes from a JSON
 * image feed, or from three built-in images when the feed is empty or fails. Tapping a cell does
 * one of three things: it opens the HD file tab, fetches a submenu from MServerDAO and opens a new
 * ActivityGridMenu for it with request code 0, or hands the cell's url map to UrlAction. Child
 * screens report exit, logout, user-change and go-index outcomes through setResult. Each parent's
 * onActivityResult acts on these or passes them upward until they reach the instance started with
 * startFlag true. Background threads load the banner feed, run an update check and cache two audio
 * scripts in Constants; the banner thread hands its result to the UI thread through mHandler.
 */
package com.ixvitix.mclient.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentaza.mclient.common.Constants;
import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.HttpClientUtils;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.ixvitix.mclient.activity.adapter.MClientGridMenuAdapter;
import com.ixvitix.mclient.activity.bean.MyPagerAdapter;
import com.ixvitix.mclient.activity.bean.NewsBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener only to move the selected dot when the banner page
 * changes; the other two callbacks are empty.
 */
public class ActivityGridMenu extends ActivityBase implements
		ViewPager.OnPageChangeListener {

	/**
	 * Static, so it outlives one instance within the process: the traffic-billing toast appears on
	 * the first onCreate only, until the exit dialogs 103 or LOGOUT set this back to false.
	 */
	private static boolean wakeFlag = false;
	/**
	 * Static guard for the update-check thread started in onCreate; like wakeFlag it is cleared
	 * only by the exit dialogs 103 and LOGOUT, so the next screen created after such an exit
	 * checks again.
	 */
	private static boolean updateFlag = false;

	/**
	 * Dialog id used by the back key on the app-level screen; it shares onCreateDialog's id space
	 * with 102, 103 and 105.
	 */
	private static final int LOGOUT = 1;

	/**
	 * Reassigned for each grid in onCreate, so afterwards it refers to the third grid's adapter;
	 * the grids themselves are reached through getAdapter().
	 */
	private MClientGridMenuAdapter adapter;
	private GridView gridView, gridView1, gridView2;

	private RelativeLayout menu;
	/**
	 * True for the top-level screen built from the app menu; every child screen opened from a cell
	 * is started with false, which changes the submenu call, the title bar, the back key and how
	 * results are forwarded.
	 */
	private boolean isApp;
	private String isHD;
	/**
	 * Taken only from the launching Intent; marks the root instance that handles logout and exit
	 * itself instead of returning a result to a parent.
	 */
	private boolean startFlag = false;
	/**
	 * Each entry is a menu map read by getGridView (label, icon, showc, url, id); stays an empty
	 * list when the Intent carries none, which leaves all three grids empty.
	 */
	private List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Three inclusive start/end index pairs into menuList, one per grid: 0–7, 8–10 and 11–12, so
	 * at most 8, 3 and 2 cells; entries past index 12 are not shown.
	 */
	private int[] gridItemBounds = { 0, 7, 8, 10, 11, 12 };
	/**
	 * Banner feed read on the feed thread; expected to return a JSON object whose img field holds
	 * an array of objects with title, img and url.
	 */
	private String imgUrl = Constants.serviceUrl + "/xfgc/servlet/xfgcImg?method=getImg";
	/**
	 * Set in onCreate and cleared by the first onResume.
	 */
	private boolean isCreate;
	/**
	 * Cell lists backing the three adapters; refreshActivity refills these same objects, so the
	 * adapters see the new cells.
	 */
	private List<Map<String, Object>> gridViewList0;
	private List<Map<String, Object>> gridViewList1;
	private List<Map<String, Object>> gridViewList2;
	private String title = "";
	private ViewPager viewPager;
	private ImageView[] dots;

	/**
	 * Banner entries; the feed thread finishes appending before it posts message 1, and only then
	 * does the UI thread build the pager adapter and dots from it.
	 */
	private ArrayList<NewsBean> list = null;
	private ImageView dot;
	private LinearLayout viewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			// The no-title feature requested next has to come before setContentView, which is why
			// the whole view tree is built first and set near the end of this method.
			super.onCreate(savedInstanceState);

			// 设置无标题
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Example: opening a submenu creates a new instance, but wakeFlag is already true, so
			// the toast does not appear a second time.
			if (!wakeFlag) {
				Toast toast = Toast
						.makeText(
								getApplicationContext(),
								"使用幸福工厂的定向优惠流量需要到当地联通公司办理后方能享受，否则按正常公网流量计费!",
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				wakeFlag = true;
			}

			isCreate = true;

			// Extras carry the menu slice, whether this is the app-level screen, and the title; a
			// missing isApp reads as false and a missing title as null.
			Bundle pBundle = getIntent().getExtras();

			if (pBundle != null) {
				// Rejects both an absent key and an empty-string placeholder before casting to the
				// list type.
				if (pBundle.get("menuList") != null
						&& !pBundle.get("menuList").equals(""))
					menuList = (List<Map<String, Object>>) pBundle
							.get("menuList");
				isApp = pBundle.getBoolean("isApp");
				title = pBundle.getString("title");

				// containsKey keeps the default false for child screens, which are started without
				// startFlag.
				if (pBundle.containsKey("startFlag"))
					startFlag = pBundle.getBoolean("startFlag");
			}

			isHD = MServerSettingInfoDAO.getInstance().getHD();

			LayoutInflater inflate = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			RelativeLayout viewLayout;
			// The inflated block holds the pager and the three grids; it is placed between the
			// title bar at the top and the shortcut bar at the bottom of a plain RelativeLayout
			// root.
			menu = (RelativeLayout) inflate.inflate(R.layout.antivity_grid_menu, null);
			viewLayout = new RelativeLayout(this);
			viewLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));

			RelativeLayout titleView = (RelativeLayout) inflate.inflate(
					R.layout.title, null);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			viewLayout.addView(titleView, params1);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The shortcut bar gets SHORTCUT_BAR_ID so the menu block's ABOVE rule can refer to
			// it.
			viewLayout.addView(UICreator.createShortcutBar(this,
					SHORTCUT_BAR_ID, hasShortcutBar,
					hasMoreShortcutItem, shortcutField,
					getShortcutBarListener(this, viewLayout)), params3);
			
			
			// The pager has no adapter until mHandler receives message 1, so it shows nothing
			// before the feed thread finishes.
			viewPager = (ViewPager) menu.findViewById(R.id.viewpager);
			list = new ArrayList<NewsBean>();

			// 设置 一个监听器，当ViewPager中的页面改变时调用
			viewPager.setOnPageChangeListener(this);

			// Cell lists are built before the adapters; for cells marked showc, getGridView may
			// already start count requests through saveListSize.
			gridViewList0 = getGridView(gridItemBounds[0], gridItemBounds[1]);
			gridViewList1 = getGridView(gridItemBounds[2], gridItemBounds[3]);
			gridViewList2 = getGridView(gridItemBounds[4], gridItemBounds[5]);
			
			// Keeps network work off the UI thread; this thread only fills list and posts message
			// 1, leaving every view change to mHandler.
			Thread thread = new Thread(new Runnable() {
				   @Override
				   public void run() {
				    // getJsonFromUrl returns an empty string on failure, and new JSONObject on an
				    // empty string throws JSONException, so a dead feed ends in the catch and then
				    // in the default banners.
				    String resultData = getJsonFromUrl(imgUrl);
				    Log.d("resultData=",resultData);
				    JSONObject jsonObject;
				    try {
				     jsonObject = new JSONObject(resultData);
				     String imgJson = jsonObject.getString("img");
				     JSONArray jsonBodyArr = new JSONArray(imgJson);
				     // Each array element becomes one NewsBean; a missing key makes get throw
				     // JSONException partway through, keeping the beans already added.
				     for (int i = 0; i < jsonBodyArr.length(); i++) {
				      JSONObject objectBody = (JSONObject) jsonBodyArr.opt(i);
				      String title = (String) objectBody.get("title");
				      String img = (String) objectBody.get("img");
				      String url = (String) objectBody.get("url");
				      
				      NewsBean newbeans = new NewsBean();
				      newbeans.setImgUrl(img);
				      newbeans.setName(title);
				      newbeans.setUrl(url);
				      list.add(newbeans);
				     }
				    
				    } catch (JSONException e) {
				     e.printStackTrace();
				    }
				    // Example: a feed with two valid entries gives size 2 and two pages; an empty
				    // array or a failure on the first element gives 0, and addDefaultNews supplies
				    // three local images instead.
				    if(list.size() > 0){
				     mHandler.sendEmptyMessage(1);
				    }else {
				     addDefaultNews();
				    }
				   }
				  });
				  
				  thread.start();

			// One adapter per grid, each built from that grid's cell list.
			adapter = new MClientGridMenuAdapter(ActivityGridMenu.this, gridViewList0);
			this.gridView = (GridView) menu.findViewById(R.id.gridView);
			// A transparent selector hides the default highlight on pressed cells.
			gridView.setSelector((new ColorDrawable(Color.TRANSPARENT)));
			gridView.setAdapter(adapter);
			adapter = new MClientGridMenuAdapter(ActivityGridMenu.this, gridViewList1);
			this.gridView1 = (GridView) menu.findViewById(R.id.gridView1);
			// Column count equals cell count, so the second and third grids put all their cells in
			// one row; three cells give three columns.
			gridView1.setNumColumns(gridViewList1.size());
			gridView1.setSelector((new ColorDrawable(Color.TRANSPARENT)));
			gridView1.setAdapter(adapter);
			adapter = new MClientGridMenuAdapter(ActivityGridMenu.this, gridViewList2);
			this.gridView2 = (GridView) menu.findViewById(R.id.gridView2);
			gridView2.setNumColumns(gridViewList2.size());
			gridView2.setSelector((new ColorDrawable(Color.TRANSPARENT)));
			gridView2.setAdapter(adapter);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the menu block below the view with id title_background and above the shortcut
			// bar added earlier.
			params2.addRule(RelativeLayout.BELOW, R.id.title_background);
			params2.addRule(RelativeLayout.ABOVE, SHORTCUT_BAR_ID);
			viewLayout.addView(menu, params2);
			this.setContentView(viewLayout);

			// The three grid listeners differ only in the list they read; position is used as an
			// index into gridViewList0, the list this grid's adapter was built from.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MClientFunction.notifyClicked(ActivityGridMenu.this);
					// getGridView puts flag menu on every cell it builds; a cell flagged HDFile
					// opens the HD file tab instead of a menu action.
					if (((String) gridViewList0.get(position).get("flag"))
							.equals("HDFile")) {
						Intent intent1 = new Intent(
								ActivityGridMenu.this,
								ActivityHDFileTab.class);
						ActivityGridMenu.this.startActivity(intent1);
					} else {

						// menu is the original menuList entry stored by getGridView; a missing url
						// map counts as empty_url, which means the cell only opens a submenu.
						Map menuItem = (Map) gridViewList0.get(position).get("menu");
						// 判断是否为空url
						String actionType = "empty_url";
						Map url = (Map) menuItem.get("url");
						if (url != null) {
							actionType = (String) url.get("actionType");
						}

						// Submenu path: a non-cancelable progress dialog stays up until one of the
						// listener callbacks dismisses it.
						if (actionType.equalsIgnoreCase("empty_url")) {
							MClientProgressDialog.show(ActivityGridMenu.this,
									"数据初始化", false, null);
							// The app-level screen asks for an app's menu and other screens for a
							// submenu; both open a new ActivityGridMenu with isApp false, so from
							// the second level down only getSubMenuAsync is used.
							if (isApp) {
								MServerDAO.getInstance().getMenuOfAppAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);

												// A null or empty-string result still opens the
												// child screen, with an empty menu list and
												// therefore empty grids.
												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												// Request code 0 is the only one onActivityResult
												// acts on, so the child's result code decides what
												// this screen does when the child returns.
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);
											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												// CODE_NEED_LOGIN opens login dialog 105; other
												// errors show their message. Only for
												// CODE_SESSION_END does the close button also return
												// the logout result and finish, and the parents pass
												// that result upward.
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);
												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											// Lets the DAO change the text of the progress dialog
											// shown before the call.
											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							} else {
								MServerDAO.getInstance().getSubMenuAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);
												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);
											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);

												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							}
						} else {
							// Other actions carry an authorisation key (app key on the app-level
							// screen, menu key otherwise) and the item id as authId, and UrlAction
							// performs them.
							Map<String, String> parameters = new HashMap<String, String>();
							if (isApp)
								parameters.put("authKey", AUTH_KEY_APP);
							else
								parameters.put("authKey", AUTH_KEY_MENU);
							parameters
									.put("authId", (String) menuItem.get("id"));
							UrlAction.doAction(ActivityGridMenu.this, url,
									parameters);
						}
					}
				}
			});

			// Same handling as the first grid, reading cells from gridViewList1 by position.
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MClientFunction.notifyClicked(ActivityGridMenu.this);
					if (((String) gridViewList1.get(position).get("flag"))
							.equals("HDFile")) {
						Intent intent1 = new Intent(
								ActivityGridMenu.this,
								ActivityHDFileTab.class);
						ActivityGridMenu.this.startActivity(intent1);
					} else {

						Map menuItem = (Map) gridViewList1.get(position).get("menu");
						// 判断是否为空url
						String actionType = "empty_url";
						Map url = (Map) menuItem.get("url");
						if (url != null) {
							actionType = (String) url.get("actionType");
						}

						if (actionType.equalsIgnoreCase("empty_url")) {
							MClientProgressDialog.show(ActivityGridMenu.this,
									"数据初始化", false, null);
							if (isApp) {
								MServerDAO.getInstance().getMenuOfAppAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);

												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);

											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);
												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							} else {
								MServerDAO.getInstance().getSubMenuAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);
												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);
											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);
												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							}
						} else {
							Map<String, String> parameters = new HashMap<String, String>();
							if (isApp)
								parameters.put("authKey", AUTH_KEY_APP);
							else
								parameters.put("authKey", AUTH_KEY_MENU);
							parameters
									.put("authId", (String) menuItem.get("id"));
							UrlAction.doAction(ActivityGridMenu.this, url,
									parameters);
						}
					}
				}
			});
			// Same handling as the first grid, reading cells from gridViewList2 by position.
			gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MClientFunction.notifyClicked(ActivityGridMenu.this);
					if (((String) gridViewList2.get(position).get("flag"))
							.equals("HDFile")) {
						Intent intent1 = new Intent(
								ActivityGridMenu.this,
								ActivityHDFileTab.class);
						ActivityGridMenu.this.startActivity(intent1);
					} else {

						Map menuItem = (Map) gridViewList2.get(position).get("menu");
						// 判断是否为空url
						String actionType = "empty_url";
						Map url = (Map) menuItem.get("url");
						if (url != null) {
							actionType = (String) url.get("actionType");
						}

						if (actionType.equalsIgnoreCase("empty_url")) {
							MClientProgressDialog.show(ActivityGridMenu.this,
									"数据初始化", false, null);
							if (isApp) {
								MServerDAO.getInstance().getMenuOfAppAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);

												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);
											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);
												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							} else {
								MServerDAO.getInstance().getSubMenuAsync(
										(String) menuItem.get("id"),
										new DAOAsyncListener() {
											public void onSuccess(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												Intent intent = new Intent(
														ActivityGridMenu.this,
														ActivityGridMenu.class);
												if (returnObject
														.getReturnObject() != null
														&& !returnObject
																.getReturnObject()
																.equals("")) {
													intent.putExtra(
															"menuList",
															(ArrayList<Map<String, Object>>) returnObject
																	.getReturnObject());
												} else {
													intent.putExtra(
															"menuList",
															new ArrayList<Map<String, Object>>());
												}
												intent.putExtra("isApp", false);
												intent.putExtra(
														"title",
														(String) menuItem
																.get("label"));
												ActivityGridMenu.this
														.startActivityForResult(
																intent, 0);
											}

											public void onError(
													DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												final int returnCode = returnObject
														.getReturnCode();
												if (returnCode == DAOReturnObject.CODE_NEED_LOGIN)
													ActivityGridMenu.this
															.showDialog(105);
												else {
													new AlertDialog.Builder(
															ActivityGridMenu.this)
															.setTitle("错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int sumthin) {
																			if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																				ActivityGridMenu.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				ActivityGridMenu.this
																						.finish();
																			}
																		}
																	}).show();
												}
											}

											public void setProgressMessage(
													String message) {
												MClientProgressDialog
														.setMessage(message);
											}
										});
							}
						} else {
							Map<String, String> parameters = new HashMap<String, String>();
							if (isApp)
								parameters.put("authKey", AUTH_KEY_APP);
							else
								parameters.put("authKey", AUTH_KEY_MENU);
							parameters
									.put("authId", (String) menuItem.get("id"));
							UrlAction.doAction(ActivityGridMenu.this, url,
									parameters);
						}
					}
				}
			});

			// 判断状态，设置标题
			if (isApp) {
				// Only the app-level screen gets an exit button in the title bar; it is wired to
				// onClickListener, which opens confirm dialog 103.
				UICreator.setTitleView(this, title, false, "退出", onClickListener);

			} else
				UICreator.setTitleView(this, title, true, null, null);

			// The flag is set right after the thread starts, not when the check ends, so two quick
			// creations still start only one check.
			if (!updateFlag) {// 运行一次
				/**
				 * 升级检测
				 */
				new Thread() {
					public void run() {
						// Looper.prepare gives this worker thread a message queue so UpdateManager
						// can use Handler-based code on it, and Looper.loop then keeps the thread
						// processing messages.
						Looper.prepare();
						String strId = MClientFunction.getStrResById(
								ActivityGridMenu.this, R.string.partyId);
						UpdateManager mUpdateManager = new UpdateManager(
								ActivityGridMenu.this);
						mUpdateManager.checkUpdateInfo(strId);
						Looper.loop();
					}
				}.start();
				updateFlag = true;
			}
			
			// Fetches two scripts from the audio API into static Constants fields for other
			// screens; this runs on every onCreate, and each later run overwrites the values.
			new Thread(){
				
				@Override
				public void run() {
						Constants.qqmusicJs = HttpClientUtils
								.httpClient(
										Constants.audioApiUrl + "?type=1&webSit=qqmusic",
										null);
						Constants.letvJs = HttpClientUtils
								.httpClient(
										Constants.audioApiUrl + "?type=1&webSit=letv",
										null);

				}
				
			}.start();
			

		} catch (Exception e) {
			// Any exception while building the screen is shown in an error dialog whose close
			// button finishes this activity.
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int sumthin) {
						ActivityGridMenu.this.finish();
					}
				}).show();
		}
	}

	/**
	 * Scans menuList from index 0 but keeps only positions n1 to n2 inclusive. Entries labelled
	 * --- are dropped without a later entry taking their place. Example: n1 8, n2 10 with a
	 * 10-entry menuList yields cells for indices 8 and 9 only.
	 */
	private List<Map<String, Object>> getGridView(int n1, int n2) {
		List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuList.size() && i <= n2; i++) {
			if (i < n1)
				continue;
			// Each entry scanned up to n2 needs a non-null label, because equals is called on it.
			String label = (String) menuList.get(i).get("label");
			if (label.equals("---"))
				continue;
			Map<String, Object> map = new HashMap<String, Object>();
			// Icon names with no known drawable fall back to the generic menu.png.
			Integer imageId = DrawableContainer.getInstance().getDrawable(
					(String) menuList.get(i).get("icon"));
			if (imageId == null)
				imageId = DrawableContainer.getInstance().getDrawable(
						"menu.png");

			boolean auth = false;

			map.put("icon", imageId);
			map.put("itemTitle", label);
			map.put("menu", menuList.get(i));
			map.put("flag", "menu");
			map.put("auth", auth);

			// When showc is true the server is asked for the item's list size; the answer is
			// written later into this same cell map by saveListSize.
			boolean showc = false;
			if (menuList.get(i).get("showc") != null)
				showc = ((Boolean) menuList.get(i).get("showc"))
						.booleanValue();
			if (showc)
				saveListSize(map, (Map) menuList.get(i));
			maplist.add(map);
		}
		
		//返回一个List集合
		return maplist;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isCreate) {
			isCreate = false;
		}

	}

	/**
	 * Reads dto, lytn and qflt from the entry's url map and requests a count. On success the count
	 * is stored under listSize on the cell map passed in, which getGridView adds to its list.
	 * Errors are ignored, so the cell simply shows no count.
	 */
	private void saveListSize(final Map menuItem, Map menu) {
		Map url = (Map) menu.get("url");
		String dto = (String) url.get("dto");
		String layout = (String) url.get("lytn");
		ArrayList queryFields = (ArrayList) url.get("qflt");
		MServerDAO.getInstance().getListSizeAsync(dto, layout,
				queryFields, new DAOAsyncListener() {
					public void onSuccess(DAOReturnObject returnObject) {
						String listSize = (String) returnObject
								.getReturnObject();

						menuItem.put("listSize", listSize);
						// The cell may belong to any of the three grids, so every grid already
						// assigned has its adapter told to redraw.
						for (GridView grid : new GridView[] { gridView, gridView1, gridView2 })
							if (grid != null)
								((MClientGridMenuAdapter) grid.getAdapter()).notifyDataSetChanged();
					}

					public void onError(DAOReturnObject returnObject) {
					}

					public void setProgressMessage(String message) {
					}
				});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		 return true;
	}

	/**
	 * Rebuilt each time the menu opens, with a single exit entry, id 103; onOptionsItemSelected
	 * also handles ids 99 to 102, which this menu does not add.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		 menu.clear();
			menu.add(100, 103, 103, "退出").setIcon(
					android.R.drawable.ic_menu_revert);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		// Id 99 opens password change with request code 0; its result code 10000 produces the
		// success toast in onActivityResult.
		if (item.getItemId() == 99) {
			Intent intent;

			intent = new Intent(ActivityGridMenu.this, ActivityModifyPassword.class);
			this.startActivityForResult(intent, 0);
		} else if (item.getItemId() == 100) {

		} else if (item.getItemId() == 101) {
			// Passes go-index to the parent; the app-level screen stays open, since that chain
			// ends at it.
			MClientFunction.notifyClicked(this);
			setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
			if (!isApp)
				finish();
		} else if (item.getItemId() == 102) {
			showDialog(102);
		} else if (item.getItemId() == 103) {
			showDialog(103);
		}
		return true;
	}

	/**
	 * Rebuilds the grids from the guest or member app list for the current status, returning early
	 * when the matching field is null so the existing cells stay. The same list objects are
	 * cleared and refilled, the column counts recomputed, and each adapter notified.
	 */
	public void refreshActivity() {
		if ((currentStatus == STATUS_MEMBER && memberAppField == null)
				|| (currentStatus == STATUS_GUEST && guestAppField == null))
			return;
		if (currentStatus == STATUS_GUEST) {
			menuList = (ArrayList) guestAppField.get("app");
		} else {
			menuList = (ArrayList) memberAppField.get("app");
		}
		gridViewList0.clear();
		gridViewList0.addAll(getGridView(gridItemBounds[0], gridItemBounds[1]));
		gridViewList1.clear();
		gridViewList1.addAll(getGridView(gridItemBounds[2], gridItemBounds[3]));
		gridViewList2.clear();
		gridViewList2.addAll(getGridView(gridItemBounds[4], gridItemBounds[5]));
		gridView1.setNumColumns(gridViewList1.size());
		gridView2.setNumColumns(gridViewList2.size());
		for (GridView grid : new GridView[] { gridView, gridView1, gridView2 })
			((MClientGridMenuAdapter) grid.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Performs a url action with no extra parameters.
	 */
	public void replaceAndGoActivity(Map url) {
		UrlAction.doAction(this, url, new HashMap());
	}

	/**
	 * Back on the app-level screen asks for confirmation through dialog LOGOUT; on any other
	 * screen it finishes at once, as both status branches do the same. Returning true consumes the
	 * key, so the default back handling does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isApp)
				showDialog(LOGOUT);
			else if (currentStatus == lastStatus) {
				finish();
			} else {
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Builds the managed dialogs by id: 103 and LOGOUT confirm exit, 102 confirms going back to
	 * login, 105 asks for credentials. The activity keeps a dialog once created and shows the same
	 * instance on later showDialog calls with that id.
	 */
	protected Dialog onCreateDialog(int id) {
		Log.w("wwwwwwwwwwwwwwwww", "" + id);
		Dialog dialog = null;
		switch (id) {
		case 103:
			AlertDialog.Builder builder103 = new AlertDialog.Builder(this);
			builder103.setIcon(android.R.drawable.ic_dialog_alert);
			builder103.setTitle("确定要退出吗？");
			builder103.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Clearing the static flags lets the next screen created show the
							// toast and check for updates again.
							updateFlag = false;
							wakeFlag = false;
							MClientFunction.notifyClicked(ActivityGridMenu.this);
							// Root screen: clears the cache, stops the message service, finishes,
							// starts a logout whose listener ignores the outcome, waits 200 ms on
							// this thread, then restarts the package. Other screens return exit to
							// the parent, which repeats this in onActivityResult up to the root.
							if (startFlag) {
								MServerCacheDAO.getInstance().deleteAllFiles(
										getCacheDir());
								ActivityGridMenu.this.stopService(new Intent(ActivityGridMenu.this,ServicePopMessage.class));
								finish();
								MServerDAO.getInstance().logout(new DAOAsyncListener() {
									public void onSuccess(DAOReturnObject returnObject) {
									}

									public void onError(DAOReturnObject returnObject) {
									}
									public void setProgressMessage(String message) {
									}

								});
		
								try {
									// Short pause after starting the logout request and before
									// restartPackage.
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								//重启应用
								ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
								am.restartPackage(getPackageName());

							} else {
								setResult(ACTIVITY_RESULT_CODE_EXIT);
								finish();
							}

						}
					});
			builder103.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityGridMenu.this);
						}
					});
			dialog = builder103.create();
			break;
		case 102:
			AlertDialog.Builder builder102 = new AlertDialog.Builder(this);
			builder102.setIcon(android.R.drawable.ic_dialog_alert);
			builder102.setTitle("确定要退出吗？");
			builder102.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityGridMenu.this);
							// The root screen opens login with startFlag false; other screens
							// return exit to their parent. Unlike dialog 103, the static flags are
							// left unchanged.
							if (startFlag) {
								Intent intent = new Intent(ActivityGridMenu.this,
										ActivityLogin.class);
								intent.putExtra("startFlag", false);
								startActivity(intent);
							} else
								setResult(ACTIVITY_RESULT_CODE_EXIT);
							finish();
						}
					});
			builder102.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityGridMenu.this);
						}
					});
			dialog = builder102.create();
			break;
		case LOGOUT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("确定要退出吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Shown only by the app-level back key; it resets the static flags and
							// returns exit to whoever started this screen, without the cache and
							// service cleanup of dialog 103.
							updateFlag = false;
							wakeFlag = false;
							MClientFunction.notifyClicked(ActivityGridMenu.this);
							setResult(ACTIVITY_RESULT_CODE_EXIT);
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityGridMenu.this);
						}
					});
			dialog = builder.create();
			break;
		case 105:

			// Built once and then reused as a managed dialog, so the user id and password typed
			// earlier are still there when it shows again.
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.login_dialog, null);
			final EditText userText = (EditText) layout
					.findViewById(R.id.userId);
			final EditText pwdText = (EditText) layout
					.findViewById(R.id.password);

			AlertDialog ad = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("需要登录")
					.setView(layout)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MClientFunction.notifyClicked(ActivityGridMenu.this);
									String url = MServerSettingInfoDAO
											.getInstance().getUrl();
									String partyId = MClientFunction
											.getCurrentPartyId();
									String userId = userText.getText()
											.toString();
									String password = pwdText.getText()
											.toString();
									// Uses the server url from settings and the current party id;
									// the last argument is passed as an empty string.
									doLogin(url, partyId, userId, password, "");

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MClientFunction.notifyClicked(ActivityGridMenu.this);
								}
							}).create();
			dialog = ad;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Acts only on request code 0, the code used for child menus and password change. Each result
	 * is either handled here or re-sent with setResult, so the chain keeps climbing toward the
	 * root.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case ACTIVITY_RESULT_CODE_GO_URL:
				// The child returns a url map under ACTIVITY_STRING_GO_URL, and this screen
				// performs it.
				Map url = (Map) data.getExtras().get(ACTIVITY_STRING_GO_URL);
				UrlAction.doAction(this, url, new HashMap());
				break;
			case ACTIVITY_RESULT_CODE_LOGOUT:
				// Same choice as dialog 102, except that a non-root screen passes logout upward
				// instead of exit.
				if (startFlag) {
					Intent intent = new Intent(ActivityGridMenu.this,
							ActivityLogin.class);
					intent.putExtra("startFlag", false);
					startActivity(intent);
				} else
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_EXIT:
				// Same sequence as the confirm button of dialog 103, reached when a child reports
				// exit.
				if (startFlag) {
					MServerCacheDAO.getInstance().deleteAllFiles(
							getCacheDir());
					ActivityGridMenu.this.stopService(new Intent(ActivityGridMenu.this,ServicePopMessage.class));
					finish();

					MServerDAO.getInstance().logout(new DAOAsyncListener() {
						public void onSuccess(DAOReturnObject returnObject) {
						}

						public void onError(DAOReturnObject returnObject) {
						}

						public void setProgressMessage(String message) {
						}

					});

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 重启应用
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				} else {
					setResult(ACTIVITY_RESULT_CODE_EXIT);
					finish();
				}
				break;
			case ACTIVITY_RESULT_CODE_GO_INDEX:
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				if (!isApp)
					finish();
				break;
			case ACTIVITY_RESULT_CODE_USER_CHANGED:
				// The app-level screen records the new status and reloads its grids; deeper
				// screens close and forward the change.
				if (isApp) {
					lastStatus = currentStatus;
					refreshActivity();
				} else {

					setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
					finish();
				}
				break;
			// Result code sent back after a successful password change.
			case 10000:
				Toast toast = Toast.makeText(getApplicationContext(),
						"密码修改成功!", Toast.LENGTH_SHORT);
				toast.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
		
	}

	/**
	 * Marks the dot at position selected and all others unselected; with three dots and position
	 * 2, dots 0 and 1 become unselected and dot 2 selected. dots comes from initDot and has one
	 * entry per banner page.
	 */
	@Override
	public void onPageSelected(int position) {

		for (int i = 0; i < dots.length; i++) {
			dots[position].setBackgroundResource(R.drawable.dot_selected);

			if (position != i) {
				dots[i].setBackgroundResource(R.drawable.dot_unselected);
			}
			 
		}
		
	}
	
	 // 图片列表加载完成后设置ViewPager适配器和位置点
	 private Handler mHandler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
	   // Message 1 is the only one used; it arrives after list is complete and builds the pager
	   // adapter, shows the first page and creates the dots. The Handler is created with the
	   // activity on the UI thread, so these view calls run there.
	   switch (msg.what) {
	   case 1:
	    try {
	        MyPagerAdapter pageradapter = new MyPagerAdapter(ActivityGridMenu.this,list);
	           viewPager.setAdapter(pageradapter);
	           viewPager.setCurrentItem(0);
	           initDot();
	    }catch (Exception e) {
	     // Errors while building the pager are only logged.
	     Log.i("qz", e.toString());
	    }
	    break;
	   default:                                   
	    break;
	   }
	  }
	 };

	/**
	 * Fallback banners: three local drawables with a null image url and empty name and link,
	 * followed by the same message 1 a successful feed sends. Runs on the feed thread.
	 */
	private void addDefaultNews() {
		NewsBean bean = new NewsBean();
		bean.setImgUrl(null);
		bean.setName("");
		bean.setUrl("");
		bean.setImgid(R.drawable.image2);
		list.add(bean);
		NewsBean bean1 = new NewsBean();
		bean1.setImgUrl(null);
		bean1.setName("");
		bean1.setUrl("");
		bean1.setImgid(R.drawable.image3);
		list.add(bean1);
		NewsBean bean2 = new NewsBean();
		bean2.setImgUrl(null);
		bean2.setName("");
		bean2.setUrl("");
		bean2.setImgid(R.drawable.image4);
		list.add(bean2);
		mHandler.sendEmptyMessage(1);
	}

	/*
	 * 初始化广告位置点
	 */
	private void initDot() {
		// One dot per banner page, indexed like the pager and tagged with its index; each sits
		// centred in its own RelativeLayout with weight 1, so the dots share the row width
		// equally.
		viewGroup = (LinearLayout) menu.findViewById(R.id.viewGroup);
		dots = new ImageView[list.size()];
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dotParams.weight = 1.0f;
		for (int i = 0; i < list.size(); i++) {
			dot = new ImageView(this);
			dots[i] = dot;
			dots[i].setTag(i);
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.dot_selected);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_unselected);
			}
			
			RelativeLayout r = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

			r.addView(dots[i],layoutParams2);
			viewGroup.addView(r,dotParams);
		}
	}
	
	/**
	 * Reads the whole response body with 5-second connect and read timeouts and joins the lines
	 * without separators. Any failure is logged and the text read so far is returned, so callers
	 * get an empty or partial string rather than an exception.
	 */
	public static String getJsonFromUrl(String url) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL jsonUrl = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) jsonUrl
					.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			Log.d("HttpUitl", "getJsonFromUrl error!");
		} finally {
			// Only the reader is closed here.
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Click handler for the title bar's exit button on the app-level screen; opens confirm dialog
	 * 103.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MClientFunction.notifyClicked(ActivityGridMenu.this);
			showDialog(103);
		}
	};
}
