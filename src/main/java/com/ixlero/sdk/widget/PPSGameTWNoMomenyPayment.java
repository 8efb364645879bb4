/*
 * Shows a top-up panel where the user picks one child qudao from a spinner and an amount from a
 * grid, then submits a payment. initQudao must run first. It stores the qudao and custom parameter
 * that the listeners read, and it loads the first child's amounts and labels. The spinner
 * listener, the grid listener and the submit button share gridviewList, currentQudao and
 * currMoney. On submit, the amount is checked against the PPSPaymetManager limits and the login
 * state. A MYCARD child then gets a server order whose code is handed to MyCardActivity; any other
 * type opens PPSGamePaymentWebActivity with a URL from getURLWithTw.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.PPSGamePaymentWebActivity;
import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.mycardsdk.MyCardActivity;

public class PPSGameTWNoMomenyPayment extends LinearLayout{

//	 title 需要更新的数据
private TextView order_money;//钱数
private TextView order_dian;//能换电数
private TextView order_dian_title;//电title
private TextView order_ppsname;//用户名
private TextView order_name;//电名
private GridView gridview;
private Button commitButton;
/**
 * Amounts shown in the grid, in cell order. The constructor hands this same list to the adapter;
 * the listeners later either refill it in place or replace it with a new list from listMoney
 * before calling setData.
 */
private List<Integer> gridviewList;
/**
 * Progress dialog shown only while the MYCARD order request runs; a new one is created on every
 * submit.
 */
private PPSProgressDialog dialog = null;
private Context context;
private Spinner spinner;
// 支付渠道
private PPSQudao qudao;
// 当前选择的渠道
private PPSQudao currentQudao;
// 游戏自定义参数
private String customParameter = "";
// 当前支付金额
private int currMoney;

/**
 * Display names of the child qudao entries, index-aligned with getChildrenQudao(), so a spinner
 * position maps straight to a child.
 */
private  List<String> items;
private  PPSGameSpinnerAdapter  typeAdapter;

private GridViewAdapter adapter;
	public PPSGameTWNoMomenyPayment(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment_tw_nomoney"), this);
		order_money = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_money"));
		order_dian = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_gamedian"));
		order_dian_title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_gamedian_text"));
		order_ppsname = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_ppsname"));
		order_name = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_name"));
		gridview = (GridView) view.findViewById(PPSResourcesUtil.getViewID(context, "twpay_gridview"));
		commitButton = (Button) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_commit"));
		spinner = (Spinner)view.findViewById(PPSResourcesUtil.getViewID(context, "payment_spinner"));
		
		gridviewList= new ArrayList<Integer>();
		// The adapter starts on the empty list, so the grid shows nothing until initQudao or a
		// spinner selection supplies amounts.
		adapter = new GridViewAdapter(context, gridviewList);
		gridview.setAdapter(adapter);
		// The transparent selector removes the default press highlight; the selected cell is drawn
		// by GridViewAdapter instead.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				// qudao stays null until initQudao runs, so any selection made before that is
				// ignored.
				if(qudao != null){
					List<PPSQudao> list = qudao.getChildrenQudao();
					currentQudao = list.get(position);
					// With a non-empty money map, each key from getMoney() is looked up in the map
					// and its value parsed as the grid amount, keeping getMoney() order. Otherwise
					// the comma-separated getPay_money() string is parsed by listMoney.
					if(currentQudao.getMoneyMap()!=null&&currentQudao.getMoneyMap().size()>0){
						gridviewList.clear();
						String[] channelMoeny = currentQudao.getMoney();
						for (String baseMoney : channelMoeny) {
							gridviewList.add(Integer.parseInt(currentQudao.getMoneyMap().get(baseMoney)));
						}
					}else{
						gridviewList = listMoney(currentQudao.getPay_money());

					
					}
					
					if (gridviewList != null) {
				    	adapter.setData(gridviewList,currentQudao.getMoneyName());
				    	// Each change of child resets the selection to the first amount, so
				    	// currMoney matches the highlighted cell.
				    	adapter.setSelect(0);
				    	currMoney = gridviewList.get(0);
				    	adapter.notifyDataSetChanged();
				    	String moneyName;
				    	if (currentQudao.getMoneyName() == null) {
				    		moneyName = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
				    	}else{
				    		moneyName = currentQudao.getMoneyName();
				    	}
				    	order_money.setText(currMoney+moneyName);
				    	order_name.setText(currentQudao.getBi_name());
						// getBi_per_rmb() must be a numeric string. A rate of 0 hides the
						// converted line; otherwise the first getMoney() entry is multiplied by
						// the rate, e.g. "150" at rate 10 shows 1500.
						int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
						if (rate == 0) {
							order_dian_title.setVisibility(View.GONE);
							order_dian.setVisibility(View.GONE);
						}else{
							order_dian_title.setVisibility(View.VISIBLE);
							order_dian.setVisibility(View.VISIBLE);
							order_dian.setText(Integer.parseInt(currentQudao.getMoney()[0])*rate+"");
						}
				    }
					
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();
				// currMoney comes from gridviewList, while the converted amount below uses
				// getMoney() at the same position, so both lists must have the same length and
				// order.
				currMoney = gridviewList.get(position);
				String moneyName = currentQudao.getMoneyName() == null
						? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")
						: currentQudao.getMoneyName();
		    	order_money.setText(currMoney+moneyName);
		    	int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
		    	if (rate == 0) {
		    		order_dian_title.setVisibility(View.GONE);
		    		order_dian.setVisibility(View.GONE);
				}else{
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText(Integer.parseInt(currentQudao.getMoney()[position])*rate+"");
				}
				
			}
		});
		// Checks run in order: a non-positive amount, then one below PAYMENT_MIN_MONEY, then one
		// above PAYMENT_MAX_MONEY, each with its own dialog. Only an amount inside the limits
		// reaches the login check and the payment.
		commitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 判断金额
				if (currMoney <= 0) {
		        	String chooseText = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money");
		    		GeneraryUsing.createPPSGameDialog(context, chooseText, false, null);
				}else if(currMoney < PPSPaymetManager.PAYMENT_MIN_MONEY){
					String limitFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
					String limitText = String.format(limitFormat, PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, limitText, false, null);
				}else if(currMoney > PPSPaymetManager.PAYMENT_MAX_MONEY){
					String limitFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String limitText = String.format(limitFormat, PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, limitText, false, null);
				}else{
					
					PPSUser user = LoginService.getUser();
					// A logged-out state, missing user or missing uid stops the submit with a
					// login prompt, before any request is made.
					if (!(LoginService.isLogin()) || user == null || user.uid == null) {
			    		GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
			    		return;
					}
					// The MYCARD type goes through a server order and then the MyCard SDK; every
					// other type is paid in a web page.
					if(PPSPaymetManager.MYCARD.equals(currentQudao.getType())){
						// 手机支付
						dialog = PPSProgressDialog.createDialog(context, "pps_payment_progress_dialog");
						// The dialog cannot be cancelled, so the user stays on the panel until the
						// request calls back; both callbacks dismiss it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
						dialog.show();
						PPSGameApi.paymentTW(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(), user.uid,
								currentQudao.getType(), currentQudao.getBank_code(), currMoney, customParameter,
								new JsonHttpResponseHandler() {
									@Override
									public void onFailure(Throwable e, JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
										dialog.dismiss();
										GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_request_wrong"));
									}
									
									@Override
									public void onSuccess(int statusCode, JSONObject response) {
										super.onSuccess(statusCode, response);
										dialog.dismiss();
										
										try {
											// Only is_success equal to "T" counts as success. A
											// missing key throws JSONException, which ends in the
											// same toast as a rejected order.
											if("T".equals(response.getString("is_success"))){
												String order = response.getString("order_code");
												// The context is cast to Activity here and below, so
												// this view must be inflated from an Activity. The
												// server's order_code becomes the transaction id,
												// and the hosting Activity is finished once the
												// MyCard transaction is started.
												MyCardActivity mycardActivity=new MyCardActivity((Activity) context);
												mycardActivity.changeCP_TxID(order);
												//這邊可帶入你要儲值的遊戲幣額度
												mycardActivity.callUniqueTransaction(currMoney,currentQudao.getBi_name());
												((Activity) context).finish();
											}else{
												GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context,
														"ppsgame_payment_order_creat_wrong"));
													
											}
										} catch (JSONException e) {
											e.printStackTrace();
											GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(context,
													"ppsgame_payment_order_creat_wrong"));
										}
									}
								});
					}else{
						// 线上充值
						String url = PPSGameApi.getURLWithTw(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(),
								user.uid, currentQudao.getType(), currentQudao.getBank_code(), currMoney, customParameter);
						
						// The URL carries the same fields as the MYCARD request. Request code 200
						// returns the page's result to the hosting Activity's onActivityResult.
						Intent intent = new Intent(context, PPSGamePaymentWebActivity.class);
						intent.putExtra("loadUrl", url);
						((Activity) context).startActivityForResult(intent, 200);
					}
				}
			}
		});
		
	}
/**
 * Stores the qudao and custom parameter, shows the user's name, and, when the qudao has children,
 * fills the spinner and shows the first child's amounts and labels. LoginService.getUser() must be
 * non-null here, since its fields are read directly.
 */
public void initQudao(PPSQudao qudao, String customParameter){
	this.qudao = qudao;
	this.customParameter = customParameter;
	PPSUser user = LoginService.getUser();
	String lastUserName = user.name;
	// A null or blank name falls back to the email.
	if (lastUserName == null || lastUserName.trim().length() == 0) {
		lastUserName = user.email;
	}
	order_ppsname.setText(lastUserName);
	
	// With no children only the name is set. The spinner and grid stay empty and currMoney stays
	// 0, so submit shows the choose-amount dialog.
	if(qudao.getChildrenQudao() != null&&qudao.getChildrenQudao().size()>0){
	List<PPSQudao> list = qudao.getChildrenQudao();
	
	items = new ArrayList<String>();
	for(int i=0;i<list.size();i++){
		items.add(list.get(i).getQudao_name());
	}
	
	typeAdapter = new PPSGameSpinnerAdapter(context);
	typeAdapter.setDataSource(items);
	spinner.setAdapter(typeAdapter);
	// The first child's state is filled in directly below rather than left to the spinner
	// listener.
	spinner.setSelection(0, true);
	
	if(list.get(0).getMoneyMap()!=null&&list.get(0).getMoneyMap().size()>0){
		
		gridviewList.clear();
		String[] channelMoeny = list.get(0).getMoney();
	
		for (String baseMoney : channelMoeny) {
			
			gridviewList.add(Integer.parseInt(list.get(0).getMoneyMap().get(baseMoney)));
		}
		
	}else{
	gridviewList = listMoney(list.get(0).getPay_money());
	}
    adapter.setData(gridviewList,list.get(0).getMoneyName());
    adapter.setSelect(0);
    currentQudao = list.get(0);
    // gridviewList.get(0) needs at least one amount for the first child.
    currMoney = gridviewList.get(0);
    String moneyName = currentQudao.getMoneyName() == null
    		? PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit")
    		: currentQudao.getMoneyName();
    order_money.setText(currMoney+moneyName);
    order_name.setText(currentQudao.getBi_name());
    int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
    if (rate == 0) {
    	order_dian_title.setVisibility(View.GONE);
    	order_dian.setVisibility(View.GONE);
	}else{
		order_dian_title.setVisibility(View.VISIBLE);
		order_dian.setVisibility(View.VISIBLE);
		order_dian.setText(Integer.parseInt(currentQudao.getMoney()[0])*rate+"");
	}
   // Redraws the grid so the new amounts and the first-cell highlight appear.
   adapter.notifyDataSetChanged();
}
}

/**
 * Parses a comma-separated amount string, e.g. "100,300,500" becomes [100, 300, 500]. Each token
 * must be an integer with no spaces, since Integer.valueOf does not trim. An empty string gives
 * one empty token, which throws NumberFormatException.
 */
private List<Integer> listMoney(String money){
	List<Integer> list = null;
	String [] split = money.split(",");
	if (split!=null) {
		list = new ArrayList<Integer>();
		for (String string : split) {
			list.add(Integer.valueOf(string));
		}
	}
	return list;
}
/**
 * Renders each amount followed by a unit name, highlighting the cell at hasSelect.
 */
class GridViewAdapter extends BaseAdapter{
	private List<Integer> listResouse;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelect is called.
	 */
	private int hasSelect = -1;
	private Context context;
	private String moneyName;
	public GridViewAdapter(Context context,List<Integer> list){
		listResouse = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	public void setSelect(int position){
		hasSelect = position;
	}
	
	public void setData(List<Integer> list,String moneyName){
		// A null list becomes an empty list and leaves the previous moneyName in place.
		if (list == null) {
			listResouse = new ArrayList<Integer>();
		}else {
			listResouse = list;
			this.moneyName = moneyName;
		}
		
	}

	@Override
	public int getCount() {
		return listResouse.size();
	}

	@Override
	public Object getItem(int position) {
		return listResouse.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are recycled; the holder caches the two view lookups so they run only when a cell
		// is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "ppsgame_payment_twqudao"));
			holder.imageView = (ImageView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "ppsgame_payment_twqudao_logo"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the background and text colour because a recycled cell may still carry
		// the other state.
		if (position == hasSelect) {
			holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn2"));
			ColorStateList csl  = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white"));
			if (csl != null) {
				holder.textview.setTextColor(csl);
			}
			
		}else{
			holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
			ColorStateList csl  = context.getResources().getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_black"));
			if (csl != null) {
				holder.textview.setTextColor(csl);
			}
		}
		// The logo image is hidden in every cell.
		holder.imageView.setVisibility(View.GONE);
		// The fallback unit is written back into the field, so it stays until the next setData
		// call.
		moneyName = moneyName == null?PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit"):moneyName;
		holder.textview.setText(String.valueOf(listResouse.get(position))+moneyName);
		return convertView;
	}
	
}
/**
 * Per-cell cache of the child views, stored as the cell's tag.
 */
class ViewHolder {
	ImageView imageView;
	TextView textview;
}
}
