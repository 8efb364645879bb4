/*
 * Shows the signed-in user's recharge records in a paged list, filtered by a game tab (this game
 * or all games) and a month tab (this month or one of the two before it). Each tab click cancels
 * any request still in flight, records the choice in selGame or selMonth, and calls refreshList,
 * which clears the list and fetches page 1. The "more" footer calls loadMore, which fetches the
 * next page and appends it. The two response handlers share pageNum, curRequet and the footer
 * adapter: they roll the page counter back when a request fails, and checkHasMore uses the size of
 * the page that came back to decide the footer state.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListAdapter;
import com.ixlero.sdk.slidebar.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.MD5;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderRechargeInquiryActivty extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so it outlives this screen: onCreate clears it, and only the kefu button sets it to
	 * true, just before finish().
	 */
	public static boolean directToKehu = false;
	/**
	 * A page holding at least this many rows is taken to mean more pages may follow.
	 */
	private final int onePageItemNum = 20;
	
	private View viewNetFail;
	private ImageView back;
	private Button backGameBtn;
	private View tab0;
	private View tab1;
	private View cursor0;
	private View cursor1;
	private View kefuBtn;
	private TextView thisMonthTF;
	private TextView preMonthTF;
	private TextView prepreMonthTF;
	
	
	private View emptyNoHisView;
	private View emptyLoadingView;
	
	private ListView listView;
	private SliderbarRechargeInquiryListAdapter listAdapter;
	
	private ViewGroup listBottomView;
	private View moreBtn;
	private SliderbarRechargeInquiryListBottmAdapter listBottomAdapter;
	
	/**
	 * The most recent client, kept so it can be cancelled on tab change or destroy; both response
	 * handlers reset it to null when their reply arrives.
	 */
	private AsyncHttpClient curRequet;
	
	/**
	 * Page last requested: refreshList sets it to 1, loadMore adds 1, and failures undo that.
	 */
	private int pageNum;
	/**
	 * 0 adds game_id to the query and the sign; 1 leaves both out.
	 */
	private int selGame;
	/**
	 * 0 to 2, sent to the server plus one as searchdateflag.
	 */
	private int selMonth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(PPSGameSliderRechargeInquiryActivty.this,"sliderbar_ppsgame_activity_recharge_inquiry"));
		
		back = (ImageView) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_pre"));
		backGameBtn = (Button) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_back_game"));
		tab0 = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_tab0"));
		tab1 = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_tab1"));
		cursor0 = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_cursor0"));
		cursor1 = findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_slider_cursor1"));
		
		kefuBtn = findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_kefu_btn"));
		
		thisMonthTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_this_month"));
		preMonthTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_pre_month"));
		prepreMonthTF = (TextView) findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_prepre_month"));
		
		viewNetFail = findViewById(PPSResourcesUtil.getViewID(this, "sliderbar_net_fail"));
		
		listView = (ListView) findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_list_view"));
		listView.setDivider(null);
		LayoutInflater inflate = LayoutInflater.from(this);
		listBottomView = (ViewGroup) inflate.inflate(PPSResourcesUtil.getLayoutId(this,"sliderbar_ppsgame_rechargeinquiry_list_bottom"), null);
		moreBtn = listBottomView.findViewById(PPSResourcesUtil.getViewID(this, "sliderbar_bottom_more_btn"));
		
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(listBottomView);
		
		emptyLoadingView = findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_loading"));
		emptyNoHisView = findViewById(PPSResourcesUtil.getViewID(this,"sliderbar_no_history"));
		
		// Receives the footer, the network-fail view, the list and both empty views, so each
		// setState call can switch between them.
		listBottomAdapter = new SliderbarRechargeInquiryListBottmAdapter(this,listBottomView,viewNetFail,listView,emptyLoadingView,emptyNoHisView);
		
		moreBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		backGameBtn.setOnClickListener(this);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		kefuBtn.setOnClickListener(this);
		
		thisMonthTF.setOnClickListener(this);
		preMonthTF.setOnClickListener(this);
		prepreMonthTF.setOnClickListener(this);
		viewNetFail.setOnClickListener(this);
		
		listAdapter = new SliderbarRechargeInquiryListAdapter(this);
		listView.setAdapter(listAdapter);
		
		// Opens on the current game and current month, then loads page 1.
		checkTabGame(tabCurGame);
		checkTabMonth(tabCurMonth);
		refreshList();
		directToKehu = false;
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending request for this activity so its handler does not update a screen
		// that has been torn down.
		if (curRequet != null) {
			curRequet.cancelRequests(this, true);
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}else if (v == backGameBtn) {
			finishAll();
		}else if (v == tab0) {
			// Cancelled before the filter changes, so a reply for the old filter cannot fill the
			// list after the new one is chosen.
			if(curRequet != null){
				curRequet.cancelRequests(this, true);
			}
			checkTabGame(tabCurGame);
			refreshList();
		}else if (v == tab1) {
			if(curRequet != null){
				curRequet.cancelRequests(this, true);
			}
			checkTabGame(tabAllGame);
			refreshList();
		}else if(v == kefuBtn){
			directToKehu = true;
			finish();
		}else if(v == thisMonthTF){
			if(curRequet != null){
				curRequet.cancelRequests(this, true);
			}
			checkTabMonth(tabCurMonth);
			refreshList();
		}else if(v == preMonthTF){
			if(curRequet != null){
				curRequet.cancelRequests(this, true);
			}
			checkTabMonth(tabPreMonth);
			refreshList();
		}else if(v == prepreMonthTF){
			if(curRequet != null){
				curRequet.cancelRequests(this, true);
			}
			checkTabMonth(tabPrePreMonth);
			refreshList();
		}else if(v == moreBtn){
			loadMore();
		}else if(v == viewNetFail){
			refreshList();
		}
	}
	
	/**
	 * Clears the list and starts again from page 1 with the current filters; the reply is handled
	 * by refreshListCallBack.
	 */
	private void refreshList(){
		listBottomAdapter.setState(0, true);
		listAdapter.setDataList(null);
		pageNum = 1;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
    	params.put("user_id", User.getInstance().uid);
    	// Month tab index plus one, e.g. the previous month (1) is sent as "2".
    	params.put("searchdateflag", ""+(selMonth+1));
    	// The sign covers the uid followed by this suffix, plus the game id when only the current
    	// game is selected, so it must be built with the same filter as the query.
    	String md5Key = ""+User.getInstance().uid+"SIGN_SALT_PLACEHOLDER";
    	if(selGame == 0){
    		params.put("game_id", User.getInstance().gameId);
    		md5Key += User.getInstance().gameId;
    	}
    	params.put("ty", "");
		params.put("op", "");
    	params.put("sign", MD5.toMd5(md5Key));
    	// Always "1" here, because pageNum was reset above.
    	params.put("page", ""+pageNum);
		client.get(this, "http://billing.example/interface/payRecordQuery", params, refreshListCallBack);
		curRequet = client;
	}
	
	/**
	 * Builds the same query as refreshList for page pageNum+1; loadMoreCallBack appends the rows.
	 */
	private void loadMore(){
		listBottomAdapter.setState(0, false);
		// Incremented before sending; the handler decrements it on any failure, so a retry asks
		// for the same page again.
		pageNum++;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
    	params.put("user_id", User.getInstance().uid);
    	params.put("searchdateflag", ""+(selMonth+1));
    	params.put("ty", "");
		params.put("op", "");
    	String md5Key = ""+User.getInstance().uid+"SIGN_SALT_PLACEHOLDER";
    	if(selGame == 0){
    		params.put("game_id", User.getInstance().gameId);
    		md5Key += User.getInstance().gameId;
    	}
    	params.put("sign", MD5.toMd5(md5Key));
    	params.put("page", ""+pageNum);
		client.get(this, "http://billing.example/interface/payRecordQuery", params, loadMoreCallBack);
		curRequet = client;
	}
	
	
	/**
	 * Handles page 1: it replaces the list contents and zeroes pageNum on any failure.
	 */
	private JsonHttpResponseHandler refreshListCallBack = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			curRequet = null;
			try {
				// Only the status string "6" is treated as data; any other status shows the
				// server's msg as a toast.
				if (!response.getString("status").equals("6")) {
					pageNum = 0;
					Toast.makeText(PPSGameSliderRechargeInquiryActivty.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					listBottomAdapter.setState(1, false);
				}else {
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry = SliderbarRechargeInquiryListAdapter.parseSeverData(response.getJSONArray("msg"));
					listAdapter.setDataList(dataAry);
					// For example, 20 rows lets the footer offer more, while 7 rows means this was
					// the last page.
					boolean hasMore = (dataAry.size() >= onePageItemNum);
					checkHasMore(hasMore);
				}
			} catch (JSONException e) {
				// Reached when status or msg is missing, or when msg is not an array on the data
				// path.
				listBottomAdapter.setState(4, true);
				pageNum = 0;
				ClipBoradUtil.showToast(PPSGameSliderRechargeInquiryActivty.this, "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Only the refresh path records the failing request through Utils.saveFailInfoToDB.
			Utils.saveFailInfoToDB(PPSGameSliderRechargeInquiryActivty.this,"http://billing.example/interface/payRecordQuery");
			curRequet = null;
			listBottomAdapter.setState(4, true);
			pageNum = 0;
			ClipBoradUtil.showToast(PPSGameSliderRechargeInquiryActivty.this, "sliderbar_recharge_inquuiry_str6");
		}
	};
	
	private JsonHttpResponseHandler loadMoreCallBack = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			curRequet = null;
			try {
				if (!response.getString("status").equals("6")) {
					// Undoes the increment from loadMore: if page 3 fails, pageNum goes back to 2
					// and the next click asks for 3 again.
					pageNum--;
					Toast.makeText(PPSGameSliderRechargeInquiryActivty.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
					listBottomAdapter.setState(1, false);
				}else {
					ArrayList<SliderbarRechargeInquiryListAdapter.ItemDataBean> dataAry = SliderbarRechargeInquiryListAdapter.parseSeverData(response.getJSONArray("msg"));
					listAdapter.addDataList(dataAry);
					boolean hasMore = (dataAry.size() >= onePageItemNum);
					checkHasMore(hasMore);
				}
			} catch (JSONException e) {
				// Rows already shown are kept, and the footer is set back to state 1 so the user
				// can try again.
				listBottomAdapter.setState(1, false);
				pageNum--;
				ClipBoradUtil.showToast(PPSGameSliderRechargeInquiryActivty.this, "sliderbar_recharge_inquuiry_str6");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			curRequet = null;
			listBottomAdapter.setState(1, false);
			pageNum--;
			ClipBoradUtil.showToast(PPSGameSliderRechargeInquiryActivty.this, "sliderbar_recharge_inquuiry_str6");
		}
	};
	
	
	/**
	 * State 1 is used when a full page suggests more data. Otherwise it is 3 when the list is
	 * empty (e.g. zero rows on page 1), and 2 when rows exist but no more are expected.
	 */
	private void checkHasMore(boolean needRequest){
		if (needRequest) {
			listBottomAdapter.setState(1, false);
		}else {
			if (listAdapter.getCount() <= 0) {
				listBottomAdapter.setState(3, true);
			}else {
				listBottomAdapter.setState(2, false);
			}
		}
	}
	
	private final int tabCurGame = 0;
	private final int tabAllGame = 1;
	/**
	 * Disables the selected tab so a second tap on it does nothing, and shows only its cursor.
	 */
	private void checkTabGame(int id){
		selGame = id;
		if (id == tabCurGame) {
			tab0.setEnabled(false);
			cursor0.setVisibility(View.VISIBLE);
			tab1.setEnabled(true);
			cursor1.setVisibility(View.INVISIBLE);
		}else if (id == tabAllGame) {
			tab0.setEnabled(true);
			cursor0.setVisibility(View.INVISIBLE);
			tab1.setEnabled(false);
			cursor1.setVisibility(View.VISIBLE);
		}
	}
	
	private final int tabCurMonth = 0;
	private final int tabPreMonth = 1;
	private final int tabPrePreMonth = 2;
	/**
	 * First resets all three month labels to the unselected colour and enables them, then marks
	 * the chosen one and disables it; ids outside 0 to 2 leave every label unselected.
	 */
	private void checkTabMonth(int id){
		selMonth = id;
		int selColor = getResources().getColor(PPSResourcesUtil.getColorId(PPSGameSliderRechargeInquiryActivty.this,"slidebar_month_tab_sel"));
		int unSelColor = getResources().getColor(PPSResourcesUtil.getColorId(PPSGameSliderRechargeInquiryActivty.this,"slidebar_black"));
		thisMonthTF.setEnabled(true);
		preMonthTF.setEnabled(true);
		prepreMonthTF.setEnabled(true);
		
		thisMonthTF.setBackgroundColor(unSelColor);
		preMonthTF.setBackgroundColor(unSelColor);
		prepreMonthTF.setBackgroundColor(unSelColor);
		if(id == tabCurMonth){
			thisMonthTF.setBackgroundColor(selColor);
			thisMonthTF.setEnabled(false);
		}else if (id == tabPreMonth) {
			preMonthTF.setBackgroundColor(selColor);
			preMonthTF.setEnabled(false);
		}else if(id == tabPrePreMonth){
			prepreMonthTF.setBackgroundColor(selColor);
			prepreMonthTF.setEnabled(false);
		}
	}
}
