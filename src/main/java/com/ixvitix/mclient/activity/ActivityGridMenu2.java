/*
 * Shows one level of a menu tree as a three-column icon grid built from menu maps passed in the
 * launching Intent, and opens deeper levels by starting another copy of itself. Tapping an entry
 * either fetches a submenu and starts a new instance of this screen for request 0, or hands the
 * entry's url map to UrlAction. Each nested instance reports navigation, logout and exit result
 * codes to its parent through setResult and finish, and onActivityResult relays them upward until
 * the top-level instance (isApp) handles them. The static flags make the startup notice and the
 * update check happen once per process, until an exit confirmation resets them. Entries flagged
 * "showc" get their counts fetched asynchronously and written into the grid item maps that the
 * adapter already holds.
 */
package com.ixvitix.mclient.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityGridMenu2 extends ActivityBase {
	/**
	 * Dialog id that the back key shows on the top-level instance; it reuses Menu.FIRST as its
	 * value.
	 */
	private static final int LOGOUT = Menu.FIRST;
	/**
	 * Static, so it outlives single instances: the notice toast shows only on the first onCreate
	 * until an exit confirmation sets it back to false.
	 */
	private static boolean wakeFlag = false;
	/**
	 * Static guard for the update-check thread, reset by the same exit confirmations as wakeFlag.
	 */
	private static boolean updateFlag = false;
	private boolean isCreate;
	/**
	 * True only for the top-level grid; children started from the click listener always get false.
	 * It selects the submenu DAO call, the authKey, the title bar button, the back-key behaviour
	 * and whether the hard-disk entry appears.
	 */
	private boolean isApp;
	private MClientGridMenuAdapter adapter;
	/**
	 * The adapter's backing list; each entry holds icon, itemTitle, menu, flag and auth, and later
	 * listSize. The hard-disk entry carries only icon, itemTitle and flag.
	 */
	private List<Map<String, Object>> gridViewList;
	/**
	 * Starts empty, so an Intent without a menuList extra produces a grid with no menu entries.
	 */
	private List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	private GridView gridView;
	/**
	 * Read from the extras; when true, exit and logout restart at the login screen or clear state
	 * instead of just returning a result code.
	 */
	private boolean startFlag = false;
	private String title = "";
	/**
	 * Compared with "1" to decide whether the top-level grid gets the extra hard-disk entry.
	 */
	private String isHD;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Builds the list, the layout and the click handling inside one try block; any exception shows
	 * an error dialog whose button finishes the activity.
	 */
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (!wakeFlag) {
				Toast toast = Toast.makeText(getApplicationContext(), "使用幸福工厂的定向优惠流量需要到当地联通公司办理后方能享受，否则按正常公网流量计费!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				wakeFlag = true;
			}

			isCreate = true;

			// 处理传入的参数
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// The extra is checked for null and for equality with the empty string before the
				// unchecked cast to a list of maps.
				if (bundle.get("menuList") != null && !bundle.get("menuList").equals("")) {
					menuList = (List<Map<String, Object>>) bundle.get("menuList");
				}
				// getBoolean yields false when the key is absent, so an Intent without isApp opens
				// a sub level.
				isApp = bundle.getBoolean("isApp");
				title = bundle.getString("title");
				if (bundle.containsKey("startFlag")) {
					startFlag = bundle.getBoolean("startFlag");
				}
			}
			isHD = MServerSettingInfoDAO.getInstance().getHD();

			gridViewList = new ArrayList<Map<String, Object>>();
			// Labels equal to "---" are skipped, so the menus "A", "---", "B" become two grid
			// items.
			for (Map<String, Object> menu : menuList) {
				String label = (String) menu.get("label");
				if (!label.equals("---")) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Falls back to the menu.png drawable when the container has nothing for the
					// menu's icon name.
					Integer drawable = DrawableContainer.getInstance().getDrawable((String) menu.get("icon"));
					if (drawable == null) {
						drawable = DrawableContainer.getInstance().getDrawable("menu.png");
					}
					boolean auth = false;
					map.put("icon", drawable);
					map.put("itemTitle", label);
					map.put("menu", menu);
					map.put("flag", "menu");
					map.put("auth", auth);
					boolean showCount = false;
					// showc must be a Boolean when present; if true, saveListSize fills listSize
					// into this same map once its async call returns.
					if (menu.get("showc") != null) {
						showCount = (Boolean) menu.get("showc");
					}
					if (showCount) {
						saveListSize(map, menu);
					}					

					gridViewList.add(map);
				}
			}
			
			// Appended after the loop so the hard-disk entry always comes last; its "HDFile" flag
			// is what the click listener checks.
			if (isApp&&isHD.equals("1")) {
				Map<String, Object> map = new HashMap<String, Object>();
				Integer drawable = DrawableContainer.getInstance().getDrawable("menu.png");
				map.put("icon", drawable);
				map.put("itemTitle", "手机硬盘");
				map.put("flag", "HDFile");

				gridViewList.add(map);
			}

			// 定义GridView，根据分辨率计算列距
			int gridWidthSpacing = (MClientFunction.getWidthPixels() - MClientFunction.dip2px(240)) / 3;
			// 实例化adapter
			adapter = new MClientGridMenuAdapter(ActivityGridMenu2.this, gridViewList);

			gridView = new GridView(this);

			// The column count must stay at 3 to match the divisor in the spacing formula and the
			// 240 dp total.
			gridView.setNumColumns(3);
			gridView.setColumnWidth(MClientFunction.dip2px(80));
			gridView.setCacheColorHint(0);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setVerticalSpacing(gridWidthSpacing);
			gridView.setHorizontalSpacing(gridWidthSpacing);
			gridView.setAdapter(adapter);

			RelativeLayout parentLayout = new RelativeLayout(this);
			// The title layout is pinned to the top; the grid's BELOW rule refers to
			// R.id.title_background inside this inflated layout.
			RelativeLayout titleLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title, null);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			parentLayout.addView(titleLayout, titleLayoutParams);

			// The bar gets SHORTCUT_BAR_ID, and the grid's ABOVE rule uses the same id, so the
			// grid fills the space between the title and the bar.
			View shortcutBarLayout = UICreator.createShortcutBar(this, SHORTCUT_BAR_ID, hasShortcutBar, hasMoreShortcutItem, shortcutField,
					getShortcutBarListener(this, parentLayout));
			RelativeLayout.LayoutParams shortcutBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			shortcutBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parentLayout.addView(shortcutBarLayout, shortcutBarLayoutParams);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			gridView.setId(10001);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.title_background);
			layoutParams.addRule(RelativeLayout.ABOVE, SHORTCUT_BAR_ID);

			parentLayout.addView(gridView, layoutParams);

			setContentView(parentLayout);

			OnItemClickListener listener = new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);

					// Checked first because the hard-disk entry has no "menu" map to read.
					if (gridViewList.get(position).get("flag").equals("HDFile")) {
						Intent intent = new Intent(ActivityGridMenu2.this, ActivityHDFileTab.class);
						startActivity(intent);
					} else {
						final Map<String, Object> menu = (Map<String, Object>) gridViewList.get(position).get("menu");
						// A menu without a url map keeps "empty_url" and is treated as a folder
						// whose submenu is loaded from the server.
						String actionType = "empty_url";
						Map<String, Object> url = (Map<String, Object>) menu.get("url");
						if (url != null) {
							actionType = (String) url.get("actionType");
						}
						if (actionType.equalsIgnoreCase("empty_url")) {
							// The top level loads with getMenuOfAppAsync and sub levels with
							// getSubMenuAsync; both success paths start another ActivityGridMenu2
							// with isApp false and the entry label as its title.
							if (ActivityGridMenu2.this.isApp) {
								MClientProgressDialog.show(ActivityGridMenu2.this, "数据初始化", false, null);
								MServerDAO.getInstance().getMenuOfAppAsync((String) menu.get("id"), new DAOAsyncListener() {

									public void onError(DAOReturnObject returnObject) {
										MClientProgressDialog.dismiss();
										final int returnCode = returnObject.getReturnCode();
										// A login-required error opens dialog 105. Any other error
										// shows its message, and only a session-end code makes the
										// close button send ACTIVITY_RESULT_CODE_LOGOUT to the
										// parent and finish.
										if (returnCode == DAOReturnObject.CODE_NEED_LOGIN) {
											ActivityGridMenu2.this.showDialog(105);
										} else {
											new AlertDialog.Builder(ActivityGridMenu2.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
													.setNeutralButton("关闭", new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int whichButton) {
															if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																ActivityGridMenu2.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																ActivityGridMenu2.this.finish();
															}
														}
													}).show();
										}
									}

									public void setProgressMessage(String message) {
										MClientProgressDialog.setMessage(message);
									}

									public void onSuccess(DAOReturnObject returnObject) {
										MClientProgressDialog.dismiss();
										Intent intent = new Intent(ActivityGridMenu2.this, ActivityGridMenu2.class);
										// A null or empty return object still starts the child,
										// with an empty list, so it shows an empty grid.
										if (returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals("")) {
											intent.putExtra("menuList", (ArrayList<Map<String, Object>>) returnObject.getReturnObject());
										} else {
											intent.putExtra("menuList", new ArrayList<Map<String, Object>>());
										}
										intent.putExtra("isApp", false);
										intent.putExtra("title", (String) menu.get("label"));
										// Request code 0 routes the child's result codes into this
										// activity's onActivityResult.
										ActivityGridMenu2.this.startActivityForResult(intent, 0);
									}

								});
							} else {
								MClientProgressDialog.show(ActivityGridMenu2.this, "数据初始化", false, null);
								MServerDAO.getInstance().getSubMenuAsync((String) menu.get("id"), new DAOAsyncListener() {

									public void onError(DAOReturnObject returnObject) {
										MClientProgressDialog.dismiss();
										final int returnCode = returnObject.getReturnCode();
										if (returnCode == DAOReturnObject.CODE_NEED_LOGIN) {
											ActivityGridMenu2.this.showDialog(105);
										} else {
											new AlertDialog.Builder(ActivityGridMenu2.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
													.setNeutralButton("关闭", new DialogInterface.OnClickListener() {

														public void onClick(DialogInterface dialog, int whichButton) {
															if (returnCode == DAOReturnObject.CODE_SESSION_END) {
																ActivityGridMenu2.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																ActivityGridMenu2.this.finish();
															}
														}
													}).show();
										}
									}

									public void setProgressMessage(String message) {
										MClientProgressDialog.setMessage(message);
									}

									public void onSuccess(DAOReturnObject returnObject) {
										MClientProgressDialog.dismiss();
										Intent intent = new Intent(ActivityGridMenu2.this, ActivityGridMenu2.class);
										if (returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals("")) {
											intent.putExtra("menuList", (ArrayList<Map<String, Object>>) returnObject.getReturnObject());
										} else {
											intent.putExtra("menuList", new ArrayList<Map<String, Object>>());
										}
										intent.putExtra("isApp", false);
										intent.putExtra("title", (String) menu.get("label"));
										ActivityGridMenu2.this.startActivityForResult(intent, 0);
									}

								});
							}
						} else {
							// A non-folder entry goes to UrlAction with the authKey for this level
							// and the menu id as authId.
							Map<String, String> parameters = new HashMap<String, String>();
							if (isApp) {
								parameters.put("authKey", AUTH_KEY_APP);
							} else {
								parameters.put("authKey", AUTH_KEY_MENU);
							}
							parameters.put("authId", (String) menu.get("id"));
							UrlAction.doAction(ActivityGridMenu2.this, url, parameters);
						}
					}
				}
			};
			gridView.setOnItemClickListener(listener);
			if (isApp) {
				// The top level gets an exit button wired to onClickListener (dialog 103); sub
				// levels pass true and no button text or listener.
				UICreator.setTitleView(ActivityGridMenu2.this, title, false, "退出", onClickListener);
			} else {
				UICreator.setTitleView(ActivityGridMenu2.this, title, true, null, null);
			}

			// Looper.prepare gives the worker thread a message queue for UpdateManager to use, and
			// Looper.loop keeps the thread processing it.
			if (!updateFlag) { // 运行一次
				new Thread() {
					public void run() {
						Looper.prepare();
						String defPartyId = MClientFunction.getStrResById(ActivityGridMenu2.this, R.string.partyId);
						UpdateManager mUpdateManager = new UpdateManager(ActivityGridMenu2.this);
						mUpdateManager.checkUpdateInfo(defPartyId);
						Looper.loop();
					}
				}.start();
				updateFlag = true;
			}
			
			// 预加载各音乐网站的播放脚本
			new Thread() {
				public void run() {			
					Constants.kugouJs = HttpClientUtils.httpClient(
							Constants.audioApiUrl + "?type=1&webSit=kugou", null);
					Constants.qqmusicJs = HttpClientUtils.httpClient(
							Constants.audioApiUrl + "?type=1&webSit=qqmusic", null);				
					Constants.letvJs = HttpClientUtils.httpClient(
							Constants.audioApiUrl + "?type=1&webSit=letv", null);
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ActivityGridMenu2.this.finish();
				}
			}).show();
		}
	}

	/**
	 * Clears isCreate on the first resume after creation.
	 */
	protected void onResume() {
		super.onResume();
		if (isCreate) {
			isCreate = false;
		}
	}

	/**
	 * Reads dto, lytn and qflt from the menu's url map, so only entries carrying a url map are
	 * passed here. Errors are ignored and leave the item without listSize.
	 */
	private void saveListSize(Map<String, Object> menuItem, Map<String, Object> menu) {
		Map<String, Object> url = (Map<String, Object>) menu.get("url");
		String dto = (String) url.get("dto");
		String layout = (String) url.get("lytn");
		ArrayList<HashMap<String, String>> ft = (ArrayList<HashMap<String, String>>) url.get("qflt");
		MServerDAO.getInstance().getListSizeAsync(dto, layout, ft, new DAOAsyncListener() {
			public void onError(DAOReturnObject returnObject) {
			}

			public void setProgressMessage(String message) {
			}

			public void onSuccess(DAOReturnObject returnObject) {
				String ls = (String) returnObject.getReturnObject();
				// The map is already inside gridViewList, so notifying the adapter is enough to
				// redraw the count.
				menuItem.put("listSize", ls);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The menu is rebuilt before each display with a single exit item, id 103, which
	 * onOptionsItemSelected turns into dialog 103.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(100, 103, 103, "退出").setIcon(android.R.drawable.ic_menu_revert);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Dispatches on item id and always returns true, so the selection counts as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		if (item.getItemId() == 99) {
			Intent intent = new Intent(ActivityGridMenu2.this, ActivityModifyPassword.class);
			startActivityForResult(intent, 0);
		} else if (item.getItemId() == 100) {
		} else if (item.getItemId() == 101) {
			MClientFunction.notifyClicked(this);
			// Sends ACTIVITY_RESULT_CODE_GO_INDEX upward; only sub levels finish, so the top level
			// stays open.
			setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
			if (!isApp) {
				finish();
			}
		} else if (item.getItemId() == 102) {
			showDialog(102);
		} else if (item.getItemId() == 103) {
			showDialog(103);
		}

		return true;
	}

	/**
	 * Rebuilds the grid from the guest or member app field according to currentStatus, returning
	 * early without changes when that field is null. onActivityResult calls it on the top level
	 * after a user change.
	 */
	public void refreshActivity() {
		if ((currentStatus == STATUS_MEMBER && this.memberAppField == null)
				|| (currentStatus == STATUS_GUEST && this.guestAppField == null)) {
			return;
		}

		if (currentStatus == STATUS_GUEST) {
			this.menuList = (ArrayList<Map<String, Object>>) this.guestAppField.get("app");
		} else {
			this.menuList = (ArrayList<Map<String, Object>>) this.memberAppField.get("app");
		}
		// Cleared in place rather than replaced because the adapter holds this same list object.
		this.gridViewList.clear();
		for (Map<String, Object> menu : this.menuList) {
			String label = (String) menu.get("label");
			if (!label.equals("---")) {
				Map<String, Object> map = new HashMap<String, Object>();
				Integer drawable = DrawableContainer.getInstance().getDrawable((String) menu.get("icon"));
				if (drawable == null) {
					drawable = DrawableContainer.getInstance().getDrawable("menu.png");
				}
				boolean auth = false;
				map.put("icon", drawable);
				map.put("itemTitle", label);
				map.put("menu", menu);
				map.put("flag", "menu");
				map.put("auth", auth);

				boolean showCount = false;
				if (menu.get("showc") != null) {
					showCount = (Boolean) menu.get("showc");
				}
				if (showCount) {
					saveListSize(map, menu);
				}

				this.gridViewList.add(map);
			}
		}
		
		// The hard-disk entry is added again after the rebuild, under the same isApp and isHD rule
		// as in onCreate.
		if (isApp&&isHD.equals("1")) {
			Map<String, Object> map = new HashMap<String, Object>();
			Integer drawable = DrawableContainer.getInstance().getDrawable("menu.png");
			map.put("icon", drawable);
			map.put("itemTitle", "手机硬盘");
			map.put("flag", "HDFile");

			gridViewList.add(map);
		}
		
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Runs a url action with an empty parameter map, so no authKey or authId is sent.
	 */
	public void replaceAndGoActivity(Map url) {
		UrlAction.doAction(this, url, new HashMap<String, String>());
	}

	/**
	 * Handles the title bar exit button on the top level by showing the same confirmation as
	 * options item 103.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			MClientFunction.notifyClicked(ActivityGridMenu2.this);
			showDialog(103);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isApp) {
				showDialog(LOGOUT);
			} else {
				if (currentStatus == lastStatus) {
					this.finish();
				} else {
					this.finish();
				}
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Maps each showDialog id to a dialog; any other id goes to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Log.w("wwwwwwwwwwwwwwwww",id+"");
		Dialog dialog;
		switch (id) {
		// Confirming resets both static flags so the next launch shows the notice and checks for
		// updates again, then returns ACTIVITY_RESULT_CODE_EXIT.
		case LOGOUT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					updateFlag = false;
					wakeFlag = false;
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
					setResult(ACTIVITY_RESULT_CODE_EXIT);
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
				}
			});
			dialog = builder.create();
			break;
		// With startFlag it opens the login screen, passing startFlag false; otherwise it returns
		// the exit code to the parent.
		case 102:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setIcon(android.R.drawable.ic_dialog_alert);
			builder2.setTitle("确定要退出吗？");
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
					if (startFlag) {
						Intent intent = new Intent(ActivityGridMenu2.this, ActivityLogin.class);
						intent.putExtra("startFlag", false);
						startActivity(intent);
					} else {
						setResult(ACTIVITY_RESULT_CODE_EXIT);
					}
					finish();
				}
			});
			builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
				}
			});
			dialog = builder2.create();
			break;
		// With startFlag it deletes the cache files, stops ServicePopMessage, finishes, starts an
		// async logout whose callbacks are empty, waits 200 ms and then calls restartPackage.
		// Without startFlag it only returns the exit code.
		case 103:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setIcon(android.R.drawable.ic_dialog_alert);
			builder3.setTitle("确定要退出吗？");
			builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
					updateFlag = false;
					wakeFlag = false;
					if (startFlag) {
						MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
						stopService(new Intent(ActivityGridMenu2.this, ServicePopMessage.class));
						finish();
						MServerDAO.getInstance().logout(new DAOAsyncListener() {

							public void onError(DAOReturnObject returnObject) {
							}

							public void onSuccess(DAOReturnObject returnObject) {
							}

							public void setProgressMessage(String message) {
							}

						});
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
						am.restartPackage(getPackageName()); 
					} else {
						setResult(ACTIVITY_RESULT_CODE_EXIT);
						finish();
					}
				}
			});
			builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
				}
			});
			dialog = builder3.create();
			break;
		// A login form dialog; confirming calls doLogin with the server url, the current party id,
		// the typed user id and password, and an empty last argument.
		case 105:
			final RelativeLayout loginLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
			final EditText userText = (EditText) loginLayout.findViewById(R.id.userId);
			final EditText pwdText = (EditText) loginLayout.findViewById(R.id.password);

			AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this);
			loginBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			loginBuilder.setTitle("需要登录");
			loginBuilder.setView(loginLayout);
			loginBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
					String url = MServerSettingInfoDAO.getInstance().getUrl();
					String partyId = MClientFunction.getCurrentPartyId();
					String userId = userText.getText().toString();
					String password = pwdText.getText().toString();
					doLogin(url, partyId, userId, password, "");
				}
			});
			loginBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityGridMenu2.this);
				}
			});
			dialog = loginBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Child results from request 0 are either handled here or passed up with setResult and finish,
	 * so a chain of nested grids unwinds one level at a time until the top level acts.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case ACTIVITY_RESULT_CODE_REFRESH:
				break;
			case ACTIVITY_RESULT_CODE_GO_INDEX:
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				if (!isApp) {
					finish();
				}
				break;
			// Result code 10000 only shows a confirmation toast.
			case 10000:
				Toast toast = Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_SHORT);
				toast.show();
				break;
			// The top level syncs lastStatus and rebuilds its grid in place; lower levels pass the
			// code up and close.
			case ACTIVITY_RESULT_CODE_USER_CHANGED:
				if (isApp) {
					this.lastStatus = this.currentStatus;
					this.refreshActivity();
				} else {
					setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
					finish();
				}
				break;
			case ACTIVITY_RESULT_CODE_LOGOUT:
				// Mirrors the logout handling of dialog 102: with startFlag it reopens login,
				// otherwise it passes the code up.
				if (startFlag) {
					Intent intent = new Intent(this, ActivityLogin.class);
					intent.putExtra("startFlag", false);
					startActivity(intent);
				} else {
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				}
				finish();
				break;
			case ACTIVITY_RESULT_CODE_EXIT:
				// Same shutdown sequence as confirming dialog 103 with startFlag.
				if (startFlag) {
					MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
					stopService(new Intent(this, ServicePopMessage.class));
					finish();
					MServerDAO.getInstance().logout(new DAOAsyncListener() {

						public void onError(DAOReturnObject returnObject) {
						}

						public void onSuccess(DAOReturnObject returnObject) {
						}

						public void setProgressMessage(String message) {
						}

					});
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
					am.restartPackage(getPackageName()); 
				} else {
					setResult(ACTIVITY_RESULT_CODE_EXIT);
					finish();
				}
				break;
			case ACTIVITY_RESULT_CODE_GO_URL:
				// The child supplies the url map in its result extras under
				// ACTIVITY_STRING_GO_URL.
				Map<String, Object> url = (Map<String, Object>) data.getExtras().get(ACTIVITY_STRING_GO_URL);
				UrlAction.doAction(this, url, new HashMap<String, String>());
				break;
			default:
				// For any other result code, counts are fetched again, but only for items whose
				// earlier fetch stored a listSize.
				for (Map<String, Object> menuItem : gridViewList) {
					if (menuItem.get("listSize") != null) {
						Map<String, Object> menu = (Map<String, Object>) menuItem.get("menu");
						saveListSize(menuItem, menu);
					}
				}
			}
			break;
		}
	}
}
