/*
 * Shows the messages passed in the "recordList" extra as a list and flips to a detail panel for
 * one of them. Each record is a map whose "data" entry holds a "title" map with a "value", and
 * MsgAdapter and showFormData both read that path. Tapping an item fills the panel from the same
 * recordList index and shows the next flipper child. Horizontal flings on the flipper pass through
 * the GestureDetector and move forward or back.
 */
package com.ixvitix.mclient.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentaza.mclient.common.UICreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityPopMessage extends ActivityBase implements OnTouchListener,OnGestureListener  {
    private ViewFlipper viewFlipper;//消息切换控件
    private ListView listView;//消息列表   
    private LinearLayout msgFormLayout;//消息显示布局
    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private TextView urlText;
	/**
	 * A fling counts only if it moves more than 100 pixels sideways at over 200 pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 100;  
	private static final int FLING_MIN_VELOCITY = 200;
	private MsgAdapter adapter;
	private GestureDetector gestureDetector;//手势
	private ArrayList<HashMap<String, Object>> recordList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Without this extra, recordList stays null until MsgAdapter's constructor replaces it
        // with an empty list.
        if(extras!=null && extras.containsKey("recordList")){
        	recordList = (ArrayList<HashMap<String, Object>>)extras.get("recordList");
        }
        // Has to come before setContentView on the next line, which fails otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.message);
        gestureDetector = new GestureDetector(this);
        viewFlipper = (ViewFlipper) this.findViewById(R.id.messageg_fliper);
        listView = (ListView) this.findViewById(R.id.message_list);
        msgFormLayout = (LinearLayout)this.findViewById(R.id.message_panel);
        // onDown returns false, so the detector does not consume the down event; the
        // long-clickable flipper consumes it instead, which keeps later move and up events, and so
        // onFling, coming.
        viewFlipper.setLongClickable(true);
        viewFlipper.setOnTouchListener(this);       
        titleText = (TextView)findViewById(R.id.title_text);
        timeText = (TextView)findViewById(R.id.time_text);
        contentText = (TextView)findViewById(R.id.content_text);
        urlText = (TextView)findViewById(R.id.url_text);
        // Built after recordList is read from the extras, because the constructor only fills in a
        // missing list.
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundResource(R.drawable.setting_corner);
        listView.setItemsCanFocus(true);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes recordList directly, matching the adapter's getItem.
				showFormData(recordList.get(position));
				viewFlipper.setInAnimation(ActivityPopMessage.this, R.anim.slide_in_left_page);
				viewFlipper.setOutAnimation(ActivityPopMessage.this, R.anim.slide_out_left_page);
				viewFlipper.showNext();
			}
		});
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0xFFCCCCCC));
        listView.setDividerHeight(1);
        UICreator.setTitleView(this, "新消息", true,null,null);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 // 响应滑动事件  
        return gestureDetector.onTouchEvent(event) ;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // Example: a drag from x 300 to x 150 at velocityX -800 moves 150 pixels, above 100, at a
        // speed above 200, so it counts as a left fling and shows the next child.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE   
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {   
            // Fling left   
            viewFlipper.setInAnimation(this, R.anim.slide_in_left_page);   
            viewFlipper.setOutAnimation(this, R.anim.slide_out_left_page);   
            viewFlipper.showNext();   
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE   
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {   
            // Fling right   
            viewFlipper.setInAnimation(this, R.anim.slide_in_right_page);   
            viewFlipper.setOutAnimation(this, R.anim.slide_out_right_page);   
            viewFlipper.showPrevious();   
        }   
        return false;  
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private class MsgAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MsgAdapter(){
			// getCount and getView read recordList directly, so it must not be null.
			if(recordList==null){
				recordList = new ArrayList<HashMap<String, Object>>();
			}
			this.inflater = LayoutInflater.from(ActivityPopMessage.this);
		}
		
		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			return recordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if(convertView==null){
    			 view = inflater.inflate(R.layout.message_item, null);
    		}else{
    			 view = convertView;
    		}
    		TextView title = (TextView)view.findViewById(R.id.msg_title);
    		// Each record must hold data.title.value; a missing map throws here.
    		String titleText = ((Map)((Map)recordList.get(pos).get("data")).get("title")).get("value").toString();
    		title.setText(titleText);
    		title.setSingleLine(false);    		
			return view;
		}
		
	}
	
	private void showFormData(Map<String, Object> record){
		Map<String, Object> data = (Map<String, Object>)record.get("data");
		String title = ((Map)data.get("title")).get("value").toString();
		
		String url = "";
		// The link row is shown with a clickable anchor only for a non-empty url; otherwise it is
		// removed from the layout.
		if(url!=null && !"".equals(url)){
			urlText.setVisibility(View.VISIBLE);
			urlText.setText(Html.fromHtml("<b>链接: </b>" + "<a href="+url+">"+url+"</a> "));
		    urlText.setMovementMethod(LinkMovementMethod.getInstance());
		    
		}else{
			urlText.setVisibility(View.GONE);
		}		
		titleText.setText(title);
	}
}
