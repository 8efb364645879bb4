/*
 * A payment panel that lets a logged-in user pick a sub-channel of a parent payment channel and
 * start a charge. The host calls initQudao with the amount, the parent channel and an extra
 * parameter. That call fills the grid with the parent's child channels, selects the first one and
 * fills the order summary labels. Tapping a grid item updates the same labels for that channel.
 * The commit button checks the amount against the limits and checks the login, then sends the
 * charge one of two ways. MYCARD-type channels create a server order and hand it to the MyCard
 * SDK, and every other type opens a payment URL in a web activity.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.PPSGamePaymentWebActivity;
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

public class PPSGameTWPayment extends LinearLayout implements View.OnClickListener{

	/**
	 * Amount set by initQudao. It is checked against the limits in onClick, multiplied by the
	 * channel rate for the points label, and its decimal string is the key into a channel's money
	 * map.
	 */
	private int money;
	private Context context;
	private TextView order_money,order_dian,order_dian_title,order_ppsname,order_name;
	private GridViewAdapter adapter;
	/**
	 * Starts empty and is swapped for the parent's child list in initQudao. That same object is
	 * passed to the adapter, so list.get(position) in the click listener matches the row that was
	 * tapped.
	 */
	private List<PPSQudao> list;
	private PPSGameGridView gridview;
	private Button commitButton;
	/**
	 * Selected child channel, set by initQudao or by a grid tap. onClick reads its type, ids and
	 * money map.
	 */
	private PPSQudao currentQudao;
	private PPSProgressDialog dialog = null;
	private String customParameter = "";
	/**
	 * True when the parent channel type is "dk". In that mode the adapter shows a logo for GASH
	 * and MYCARD rows instead of their name.
	 */
	private boolean isDK = false;

	public PPSGameTWPayment(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
				"ppsgame_payment_tw"), this);
		order_money=(TextView)view.findViewById(PPSResourcesUtil.getViewID(context,
				"tw_order_money"));
		order_dian = (TextView)view.findViewById(PPSResourcesUtil.getViewID(context,
				"tw_order_gamedian"));
		order_dian_title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context,
				"tw_order_gamedian_text"));
		order_ppsname = (TextView) view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_ppsname"));
		order_name = (TextView)view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_name"));
		gridview = (PPSGameGridView)view.findViewById(PPSResourcesUtil.getViewID(context, "twpay_gridview"));
		commitButton = (Button)view.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_commit"));
		commitButton.setOnClickListener(this);
		list= new ArrayList<PPSQudao>();
		adapter = new GridViewAdapter(context, list);
		gridview.setAdapter(adapter);
		// A transparent selector leaves the adapter's own row backgrounds as the only highlight
		// for the selected item.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setSelect(position);
				currentQudao = list.get(position);
				// Integer.valueOf throws NumberFormatException if the rate text is not numeric.
				// With money 100 and rate 10 the points label shows 1000, and a rate of 0 hides
				// the points row.
				int rate = Integer.valueOf(list.get(position).getBi_per_rmb());
				if(rate == 0){
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				}else{
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText(String.valueOf(money * rate));
				}
				String moneyName = null;
				if(currentQudao.getMoneyName() == null){
					moneyName = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
				}else{
					moneyName = currentQudao.getMoneyName();
				}
				// A mapped amount takes the place of money in the label only when the map has a
				// non-empty entry. For example, money 150 is looked up under the key "150", and if
				// there is no entry "150" plus the unit is shown.
				if(currentQudao.getMoneyMap() != null && currentQudao.getMoneyMap().size() > 0){
					String mappedMoney = currentQudao.getMoneyMap().get(String.valueOf(money));
					if(!TextUtils.isEmpty(mappedMoney)){
						order_money.setText(mappedMoney + moneyName);
					}else{
						order_money.setText(money + moneyName);
					}
				}else{
					order_money.setText(money + moneyName);
				}
				order_name.setText(list.get(position).getBi_name());
				// Redraws the grid so getView moves the selected background to the new position.
				adapter.notifyDataSetChanged();
				String confirmFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim");//confirm payment
				String confirmText = String.format(
						confirmFormat,
						list.get(position).getQudao_name());
				commitButton.setText(confirmText);
			}
		});
		
	}
	
	
	/**
	 * Must run before the commit button is used, because it sets money, customParameter and the
	 * first selection. When the parent has no children, the grid and labels are left as they were.
	 */
	public void initQudao(int money,PPSQudao qudao,String customParameter){
		this.money = money;
		this.customParameter = customParameter;
		if("dk".equals(qudao.getType())){
			isDK = true;
		}else{
			isDK = false;
		}
		if(money >= 1){
			PPSUser user = LoginService.getUser();
			String lastUserName = user.name;
			// Falls back to the email when the name is null or only whitespace.
			if(lastUserName == null || lastUserName.trim().length() == 0){
				lastUserName = user.email;
			}
			order_ppsname.setText(lastUserName);
			if(qudao.getChildrenQudao() != null && qudao.getChildrenQudao().size() > 0){
				// The new list is given to both this field and the adapter, so the tap handler and
				// the rows index the same data.
				list = qudao.getChildrenQudao();
				adapter.setData(list);
				// Selects index 0 and repeats the same label logic as the tap handler, so the
				// panel opens with a complete summary.
				adapter.setSelect(0);
				currentQudao = list.get(0);
				int rate = Integer.valueOf(currentQudao.getBi_per_rmb());
				if(rate == 0){
					order_dian_title.setVisibility(View.GONE);
					order_dian.setVisibility(View.GONE);
				}else{
					order_dian_title.setVisibility(View.VISIBLE);
					order_dian.setVisibility(View.VISIBLE);
					order_dian.setText(String.valueOf(rate * money));
				}
				String moneyName = null;
				if(currentQudao.getMoneyName() == null){
					moneyName = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit");
				}else{
					moneyName = currentQudao.getMoneyName();
				}		
				if(currentQudao.getMoneyMap() != null && currentQudao.getMoneyMap().size() > 0){
					String mappedMoney = currentQudao.getMoneyMap().get(String.valueOf(money));
					if(!TextUtils.isEmpty(mappedMoney)){
						order_money.setText(mappedMoney + moneyName);
					}else{
						order_money.setText(money + moneyName);
					}
				}else{
					order_money.setText(money + moneyName);
				}
				order_name.setText(currentQudao.getBi_name());
				String confirmFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_cofim");//confirm payment
				String confirmText = String.format(
						confirmFormat,
						list.get(0).getQudao_name());
				commitButton.setText(confirmText);
				adapter.notifyDataSetChanged();
			}
		}else{
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in this order: no amount, below PAYMENT_MIN_MONEY, above PAYMENT_MAX_MONEY,
		// then login. Only the first check that fails shows its dialog.
		if(v.getId() == commitButton.getId()){
			if(money <= 0){
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false, null);
			}else{
				if(money < PPSPaymetManager.PAYMENT_MIN_MONEY){
					String limitFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
					String limitText = String.format(
							limitFormat,
							PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context,limitText, false, null);
				}else if(money > PPSPaymetManager.PAYMENT_MAX_MONEY){
					String limitFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String limitText = String.format(
							limitFormat,
							PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context,limitText, false, null);
				}else{
					PPSUser user = LoginService.getUser();
					if(!LoginService.isLogin() || user == null || user.uid == null){
						GeneraryUsing.createPPSGameDialog(context,
								PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
					}else{
						if(PPSPaymetManager.MYCARD.equals(currentQudao.getType())){
							// Neither tapping outside nor pressing back closes this progress
							// dialog, so it stays up until one of the callbacks below dismisses
							// it.
							dialog = PPSProgressDialog.createDialog(context,"pps_payment_progress_dialog");
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.setMessage(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_loading"));
							dialog.show();
							// The order is charged with the mapped amount when the money map has a
							// non-empty entry for money, and with money itself otherwise.
							// Integer.parseInt throws if the mapped value is not numeric. The
							// final copy lets the response callback reuse the same amount.
							int orderMoney = money;
							if(currentQudao.getMoneyMap() != null && currentQudao.getMoneyMap().size() > 0){
								String mappedMoney = currentQudao.getMoneyMap().get(String.valueOf(money));
								if(!TextUtils.isEmpty(mappedMoney)){
									orderMoney = Integer.parseInt(mappedMoney);
								}
							}
							final int chargeMoney = orderMoney;
							PPSGameApi.paymentTW(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(), user.uid, currentQudao.getType(), currentQudao.getBank_code(), orderMoney, customParameter, new JsonHttpResponseHandler(){
								@Override
								public void onFailure(Throwable e,
										JSONObject errorResponse) {
									super.onFailure(e, errorResponse);
									dialog.dismiss();
									GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(
											context, "ppsgame_order_request_wrong"));
								}

								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									super.onSuccess(statusCode, response);
									dialog.dismiss();
									try{
										// The server marks success with "T". The returned
										// order_code becomes the MyCard transaction id, the charge
										// starts with chargeMoney and the channel's bi name, and
										// then the host activity closes. Both casts require that
										// context is an Activity.
										if("T".equals(response.getString("is_success"))){
											String order = response.getString("order_code");
											MyCardActivity mycardActivity = new MyCardActivity((Activity)context);
											mycardActivity.changeCP_TxID(order);
											mycardActivity.callUniqueTransaction(chargeMoney, currentQudao.getBi_name());
											((Activity)context).finish();
										}else{
											GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(
													context, "ppsgame_payment_order_creat_wrong"));
										}
									}catch(JSONException e){
										e.printStackTrace();
										GeneraryUsing.showToast(context, PPSResourcesUtil.getStringFormResouse(
												context, "ppsgame_payment_order_creat_wrong"));
									}
								}
								
							});
						}else{
							// Non-MyCard channels get the unmapped money in the URL. The web
							// activity is started for a result with request code 200, so the
							// outcome comes back to the host activity.
							String url = PPSGameApi.getURLWithTw(context, currentQudao.getQudao_id(), currentQudao.getQudao_name(), user.uid, currentQudao.getType(), currentQudao.getBank_code(), money, customParameter);
							Intent intent = new Intent(context, PPSGamePaymentWebActivity.class);
							intent.putExtra("loadUrl", url);
							((Activity)context).startActivityForResult(intent, 200);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the channel grid and highlights the row at hasSelect. The default -1 matches no row,
	 * so nothing is highlighted until a selection is set.
	 */
	class GridViewAdapter extends BaseAdapter {

		private List<PPSQudao> listResouse;
		private LayoutInflater mInflater;
		private int hasSelect = -1;
		private Context context;
		public GridViewAdapter(Context context,List<PPSQudao> list) {
			listResouse = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setSelect(int position) {
			hasSelect = position;
		}
		
		/**
		 * Only swaps the reference, so the caller must call notifyDataSetChanged for the grid to
		 * redraw.
		 */
		public void setData(List<PPSQudao> list){
			this.listResouse = list;
		}
		public int getCount() {
			return listResouse.size();
		}

		public Object getItem(int position) {
			return listResouse.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder tags, so each bind sets the background, text color
		 * and logo visibility again to clear what the previous row left.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);

				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(PPSResourcesUtil
						.getViewID(context, "ppsgame_payment_twqudao"));
				holder.imageView = (ImageView)convertView.findViewById(PPSResourcesUtil
						.getViewID(context, "ppsgame_payment_twqudao_logo"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (position == hasSelect) {
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn2"));
				ColorStateList csl = context.getResources()
						.getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_white"));
				if(csl != null){
					holder.textview.setTextColor(csl);
				}
			} else {
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
				ColorStateList csl = context.getResources()
						.getColorStateList(PPSResourcesUtil.getColorId(context, "ppsgame_black"));
				if(csl != null){
					holder.textview.setTextColor(csl);
				}
			}
			// In dk mode GASH and MYCARD rows show their logo. Only the other types get their
			// channel name set as text.
			if(isDK){
				if("GASH".equals(listResouse.get(position).getType())){
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_gash_logo"));
				}else if(PPSPaymetManager.MYCARD.equals(listResouse.get(position).getType())){
					holder.imageView.setVisibility(View.VISIBLE);
					holder.imageView.setImageResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_mycard_logo"));
				}else{
					holder.imageView.setVisibility(View.GONE);
					holder.textview.setText(listResouse.get(position).getQudao_name());
				}
			}else{
				holder.imageView.setVisibility(View.GONE);
				holder.textview.setText(listResouse.get(position).getQudao_name());
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's text and logo views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView textview;
		ImageView imageView;
	}
}
