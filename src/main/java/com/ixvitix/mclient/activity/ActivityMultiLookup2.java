/*
 * Lets the user pick several records from a paged server list and returns their ids and labels,
 * comma-joined, to the calling activity. onCreate splits the incoming selectedId and selectedLabel
 * strings into idList and labelList. It then builds a title bar, a search box and either an
 * advanced or a plain checkbox list, and calls refreshActivity to load the current page.
 * refreshActivity fetches a page asynchronously and hands its records to whichever adapter was
 * built, while the three paging methods change page and reload. Typed keywords reach the advanced
 * adapter through textFilterHandler, and the title bar's confirm button joins both lists into the
 * result.
 */
package com.ixvitix.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.ixvitix.mclient.activity.adapter.MClientAdvancedCheckBoxListAdapter2;
import com.ixvitix.mclient.activity.adapter.MClientCheckBoxListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMultiLookup2 extends ActivityBase{
	private String dataObjectName;
    /**
     * Layout description from the caller: its "lbl" becomes the title, its "item" list is passed
     * to the adapter, and its "layout" is sent with every data request.
     */
    private Map<String, Object> listLayout;
    
    private List queryFilter;
    
    private String selectedId;
    private String selectedLabel;
    
    /**
     * Page number sent with each request; the paging methods keep it between 1 and the "tp" total
     * of the last response.
     */
    private int page;
    
    private int startFieldIndex = 0;
    
    /**
     * Last server response. It starts as an empty map, so its "rl" is null until the first
     * onSuccess replaces it.
     */
    private Map<String, Object> listData = new HashMap<String, Object>();
    
    private EditText  valueView;
    
    /**
     * "1" selects the advanced adapter and keyword filtering; any other value, including this
     * default when no listLayout arrives, selects the plain checkbox list.
     */
    private String isAdvancedList = "0";//是否是高级列表
    
    /**
     * These two lists hold the current selection; the confirm button reads them through the
     * getters at click time, so a list installed with setIdList or setLabelList is the one
     * returned.
     */
    private List<String> idList = new ArrayList<String>();//返回结果记录id列表
    private List<String> labelList = new ArrayList<String>();//返回label列表
    /**
     * Built only in advanced mode; refreshActivity and textFilterHandler touch it only when
     * isAdvancedList is "1".
     */
    private MClientAdvancedCheckBoxListAdapter2 checkBoxListAdapter; //高级列表的adapter
    
    /**
     * In plain mode refreshActivity gets the adapter back from this view by cast.
     */
    private ListView listView;
    
    public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}
	
	public List<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}

	public String getDataObjectName() {
		return dataObjectName;
	}

	public void setDataObjectName(String dataObjectName) {
		this.dataObjectName = dataObjectName;
	}

	public Map<String, ?> getListLayout() {
		return listLayout;
	}

	public void setListLayout(Map<String, Object> listLayout) {
		this.listLayout = listLayout;
	}

	public List<?> getQueryFilter() {
		return queryFilter;
	}

	public void setQueryFilter(List queryFilter) {
		this.queryFilter = queryFilter;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
    public int getStartFieldIndex() {
		return startFieldIndex;
	}

	public void setStartFieldIndex(int startFieldIndex) {
		this.startFieldIndex = startFieldIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			//request no title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			//get param
			Bundle extras = getIntent().getExtras();
	        // selectedId and selectedLabel are split below without a null check, so callers pass
	        // both; a missing one throws into the catch, which shows the error and closes.
	        if (extras != null) {
	            this.dataObjectName = extras.getString("dataObjectName");
	            this.listLayout = (Map<String, Object>)extras.get("listLayout");
	            this.queryFilter = (List)extras.get("queryFilter");
	            this.selectedId = extras.getString("selectedId");
	            this.selectedLabel = extras.getString("selectedLabel");
	            this.page = extras.getInt("page");
	            
	        }
	        
	        //set title view
	        String title = "";
	        if (this.listLayout != null) {
	            title = (String)listLayout.get("lbl");
	            isAdvancedList = FieldUtil.isAdvancedList(listLayout);//设置是否为高级列表
	            
	        }
	        
	      //设置list view
			//id字符串生成id列表
			String[] ids = selectedId.split(",");
			for(String id : ids){
				if(!id.equals("") && id != null){
					idList.add(id);
				}
			}
			//label字符串生成label列表
			if(!selectedLabel.equals("")){
				String[] labels = selectedLabel.split(",");
				for(String label : labels){
					labelList.add(label);
				}			
			}
			RelativeLayout relativeLayout = new RelativeLayout(this);
			// The list area is the screen height in pixels minus 80 dp, pinned to the top and
			// centred.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
			          LayoutParams.FILL_PARENT,
			          MClientFunction.getHeightPixels()-MClientFunction.dip2px(80)
			    );
			lp2.addRule( RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			if(isAdvancedList.equals("1")){//高级列表
				//获取所有记录
				List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
				// listData is still the initial empty map here, so the adapter starts with an
				// empty record list and the first page arrives through refreshActivity.
				if(listData.get("rl") != null){
					recordList = (List<Map<String, Object>>)listData.get("rl");
				}
				checkBoxListAdapter = new MClientAdvancedCheckBoxListAdapter2(ActivityMultiLookup2.this, recordList, (List<Map<String, Object>>) listLayout.get("item"));//通过checkbox list实现
				listView = UICreator.createAdListView(this, checkBoxListAdapter, null, null);
				listView.setAdapter(checkBoxListAdapter);
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.addView(listView, layoutParams);
				layoutParams.setMargins(10, 10, 10, 0);
				linearLayout.setId(1000);
				relativeLayout.addView(linearLayout,lp2);
			}else{
				// The plain adapter receives listData's "rl", which is null until onSuccess
				// supplies the real records.
				listView = (ListView) UICreator.createListView(this, new MClientCheckBoxListAdapter(ActivityMultiLookup2.this, (List)listData.get("rl"), (List)listLayout.get("item")), null); //通过checkbox list实现
				HorizontalScrollView scrollView = new HorizontalScrollView(this);  //支持滚动
				scrollView.addView(listView);
				scrollView.setId(1000);
				relativeLayout.addView(scrollView,lp2);
			}
			LinearLayout linealayout = new LinearLayout(this); //define the root layout
			linealayout.setOrientation(LinearLayout.VERTICAL);
			
			LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			RelativeLayout titleView = (RelativeLayout) inflate.inflate(R.layout.title, null);
			// These 48 dp high params are reused for the search box, so both rows get the same
			// height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, MClientFunction.dip2px(48));
			linealayout.addView(titleView, layoutParams);
			
			valueView =  new EditText(this);
			valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// The placeholder is a hint, not text, so the box starts empty and the typed letters
			// are the whole keyword.
			valueView.setHint("请输入汉子拼音首字母进行搜索");
			valueView.setSingleLine(true);
			valueView.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit posts the whole current text, lower-cased and trimmed, as the
					// message object; the handler runs it on the main thread after this callback
					// returns.
					textFilterHandler.sendMessage(textFilterHandler.obtainMessage(0, valueView.getText().toString().toLowerCase().trim()));
				}
				
			});
			valueView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText v1 = (EditText)v;
					if(v1.getText().toString().equals("请输入汉子拼音首字母进行搜索")){
						v1.setText("");
					}
				}
			});
			linealayout.addView(valueView, layoutParams);
			// The vertical order is title bar, then search box, then the list area.
			linealayout.addView(relativeLayout);
			
			 setContentView(linealayout);
	        
	        //点击确定，select key
	        View.OnClickListener ol = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                //0. notify click
	                MClientFunction.notifyClicked(ActivityMultiLookup2.this);
	                
	                //1. 设置返回值
	                String keys = "";//返回值
	                // Example: ids [7, 9] build ",7,9", and the substring drops the leading comma
	                // to give "7,9"; an empty list leaves "".
	                for(int j=0;j< ActivityMultiLookup2.this.getIdList().size();j++){
						keys = keys + "," + ActivityMultiLookup2.this.getIdList().get(j);
					}
	                //去除多余第一个逗号
					if(keys.length()>0){
						keys = keys.substring(1);
					}
					//返回值label
					String labels = "";
					// Labels are joined the same way and returned as "description".
					for(int k=0;k< ActivityMultiLookup2.this.getLabelList().size();k++){
						labels = labels + "," + ActivityMultiLookup2.this.getLabelList().get(k);
					}
				    //去除多余第一个逗号
					if(labels.length()>0){
						labels = labels.substring(1);
					}
	                Intent intent = new Intent();
	                intent.putExtra("key", keys);
	                intent.putExtra("description", labels);
	                // The caller receives RESULT_OK with the "key" and "description" extras.
	                ActivityMultiLookup2.this.setResult(RESULT_OK, intent);
	                ActivityMultiLookup2.this.finish();
	            }
	        };
			// Puts the title and a "确定" button wired to ol into the inflated title bar.
			UICreator.setTitleView(this, title, true, "确定",ol);
			
			// Loads the page given in the extras into the adapters built above.
			refreshActivity();
		}catch(Exception e) {
			e.printStackTrace();
			// Any setup failure shows the exception text, and closing the dialog finishes the
			// activity.
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int sumthin) {ActivityMultiLookup2.this.finish(); } }).show();
		}
	}
	
	protected void goPreviousPage() {
		// Page 1 or lower only shows a toast; otherwise page 3, for example, becomes 2 and is
		// reloaded.
		if(this.page<=1){
			Toast toast = Toast.makeText(getApplicationContext(), "已到第一页,不能前翻!", Toast.LENGTH_LONG);
			toast.show();
		}else{
			page--;
			this.refreshActivity();
		}
	}
	
	protected void goNextPage() {
		int totalPage = 0;
		if(listData != null){
			totalPage = (Integer) listData.get("tp");
		}
		
		// Example: with "tp" 4, page 4 shows the last-page toast, while page 2 moves to 3 and
		// reloads.
		if(this.page>=totalPage){
			Toast toast = Toast.makeText(getApplicationContext(), "已到最后一页,不能后翻!", Toast.LENGTH_LONG);
			toast.show();
		}else{
			page++;
			this.refreshActivity();
		}
	}
	
	protected void goJumpPage(String jumpPageText) {
		String s = jumpPageText.trim();
		
		// A blank entry falls back to the current page, so that page is simply reloaded.
		if(s.equals("") || s==null){
			s = String.valueOf(page);
		}

		// Only digits pass, so "-1" or "2a" get the format toast before any parsing.
		for(int i=0; i<s.length();i++) {
			if(!Character.isDigit(s.charAt(i))) {
				Toast toast = Toast.makeText(getApplicationContext(), "页码格式错误!", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		
		int jumpPage = Integer.parseInt(s);
		int totalPage = 0;
		if(listData != null){
			totalPage = (Integer) listData.get("tp");
		}
		
		// Example: with "tp" 4, "5" and "0" get the page-missing toast, while "3" loads page 3.
		if(jumpPage>totalPage || jumpPage<1){
			Toast toast = Toast.makeText(getApplicationContext(), "指定页不存在!", Toast.LENGTH_LONG);
			toast.show();
		}else{
			page = jumpPage;
			this.refreshActivity();
		}
	}
	
    @Override
    public void refreshActivity() {
        try {
            // The dialog stays up until onSuccess or onError dismisses it.
            MClientProgressDialog.show(this, "数据初始化", false, null);

            // The request carries the data object name, listLayout's "layout", the caller's filter
            // and the current page.
            MServerDAO.getInstance().getListDataAsync(dataObjectName, (String)listLayout.get("layout"), queryFilter, page, new DAOAsyncListener() {
                @Override
                public void onSuccess(DAOReturnObject returnObject) {
                    //set listData object
                    listData = (Map<String, Object>)returnObject.getReturnObject();
                    if(isAdvancedList.equals("1")){//高级列表
                    	//处理recordlist
                    	List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
    					// A missing "rl" becomes an empty list for the advanced adapter, which
    					// then redraws.
    					if(listData.get("rl") != null){
    						recordList = (List<Map<String, Object>>)listData.get("rl");
    					}
                    	checkBoxListAdapter.setRecordList(recordList);
                    	checkBoxListAdapter.notifyDataSetChanged();
                    }else{
                    	MClientCheckBoxListAdapter adapter = (MClientCheckBoxListAdapter)listView.getAdapter();
                    	adapter.setRecordList((List)listData.get("rl"));
                    	adapter.notifyDataSetChanged();
                    }
                   
                    MClientProgressDialog.dismiss();
                }

                @Override
                public void onError(DAOReturnObject returnObject) {
                	MClientProgressDialog.dismiss();
                	// Captured so the dialog button can tell whether the session ended.
                	final int returnCode = returnObject.getReturnCode();
                	// Closing the dialog after a session end returns ACTIVITY_RESULT_CODE_LOGOUT
                	// and finishes; after other errors the activity stays open.
                	new AlertDialog.Builder(ActivityMultiLookup2.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage()).setNeutralButton("关闭", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int sumthin) { if(returnCode==DAOReturnObject.CODE_SESSION_END) {ActivityMultiLookup2.this.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT); ActivityMultiLookup2.this.finish();} } }).show();
                }
                
                @Override
                public void setProgressMessage(String message) {
                	MClientProgressDialog.setMessage(message);
                }
            });
        }catch(Exception e) {
        	e.printStackTrace();
    		new AlertDialog.Builder(this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int sumthin) {ActivityMultiLookup2.this.finish(); } }).show();
        }
    }
    
    /**
     * Created along with the activity on the UI thread, so keywords are handled on the main
     * looper; plain lists ignore them.
     */
    Handler textFilterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String keyword = (String)msg.obj;
			if(isAdvancedList.equals("1")){//高级列表
				checkBoxListAdapter.filtDatas(keyword);
			}
		}	
	};
	
}
