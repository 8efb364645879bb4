/*
 * Lets a logged-in user pay with a prepaid card: the user picks a card type and amount, enters the
 * card number and password, and submits. The constructor inflates the layout, and
 * setSpinnerListener creates the lists and adapters. initWithQudaoList then fills the type spinner
 * with qudao names and, when no amount is fixed, fills the money spinner from the first qudao's
 * comma-separated amounts. The type spinner callback switches qudaoId, qudaoName and qudaoType and
 * reloads the amounts, and the money spinner callback updates currentMoney and the conversion
 * line. Commit checks the amount, the card lengths for the current type and the login, then sends
 * paymentWithCard behind a progress dialog.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlero.sdk.CustomerCareActivity;
import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameCardPaymentView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Positions in this list match the type spinner, because typeList is built from it in the same
	 * order.
	 */
	private List<PPSQudao> qudaoList;

	private List<String> typeList, moneyList;

	private PPSGameSpinnerAdapter typeAdapter, moneyAdapter;

	private Context context;

	private LayoutInflater inflater;

	private EditText	cardIdEdit,			// 充值卡卡号
						cardPwdEdit,		// 充值卡密码
						orderMoneyText; 	// 订单金额

	private Spinner typeSpinner,			// 充值卡类型
					moneySpinner;			// 充值卡金额

	private Button	commitBtn,				// 提交
					errorBtn;				// 充值失败

	private TextView
					 orderNameText, 		// 支付点
					 orderAccountText,		// 用户名
					 infoTextView,
					 scaleTextView;			// 比例换算

	private View changeMoneyView;			// 选择金额视图框

	/**
	 * Set from the first entry in initWithQudaoList and from each type selection; read by
	 * setEditHint, checkCardIdAndCardPwd and the payment call.
	 */
	private String qudaoId;				// 渠道ID

	private String qudaoName;				// 渠道名称
	private String qudaoType;				// 渠道类型

	private PPSProgressDialog dialog = null;

	/**
	 * Zero means no amount is chosen, and commit refuses to submit.
	 */
	private int currentMoney;

	/**
	 * 其它传递的参数
	 */
	private String customParameter = "";

	/**
	 * 比例换算
	 */
	private int scale = 0;

	/**
	 * Ends up holding the bi_name of the last qudao in the list.
	 */
	private String biName = "";

	public PPSGameCardPaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as root, so findViewById on this view reaches the layout's
		// children.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
				"ppsgame_payment_card"), this);
		orderMoneyText = (EditText) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_money"));
		// The amount cannot be typed; it changes only through initWithQudaoList or the money
		// spinner.
		orderMoneyText.setEnabled(false);
		orderNameText = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_name"));
		orderAccountText = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_order_account"));
		scaleTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_card_payment_scale"));
		infoTextView = (TextView) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_info"));
		changeMoneyView = findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_card_order_xuanzejine"));
		cardIdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_payment_card_number"));
		cardPwdEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_pwd"));
		errorBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_card_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_card_order_commit"));
		commitBtn.setOnClickListener(this);
		typeSpinner = (Spinner) view.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_type"));
		moneySpinner = (Spinner) view.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_payment_card_money"));
		// Creates typeList, moneyList and both adapters, which initWithQudaoList clears and fills,
		// so this has to run first.
		setSpinnerListener();
	}

	/**
	 * 初始化数据
	 * 
	 * @param qudaoList
	 */
	public void initWithQudaoList(String type, List<PPSQudao> qudaoList,
			int moneyInt, String customParameter) {
		// qudaoList needs at least one entry, because its first element is read after the loop.
		this.customParameter = customParameter;
		this.qudaoList = qudaoList;
		typeList.clear();
		moneyList.clear();
		infoTextView
				.setText(String.format(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_payment_card_info"), type));
		// A nonzero moneyInt fixes the amount and hides the money picker; zero lets the first
		// qudao's list decide.
		currentMoney = moneyInt;
		// Only the first channel decides the money choice and scale; later channels add their name
		// and overwrite biName.
		for (int i = 0; i < qudaoList.size(); i++) {
			PPSQudao qudao = qudaoList.get(i);
			biName = qudao.getBi_name();
			typeList.add(qudao.getQudao_name());
			if (i == 0) {
				if (moneyInt == 0) {
					changeMoneyView.setVisibility(View.VISIBLE);
					// For example, "10,30,50" gives three entries; each must parse as an int,
					// because the money spinner and the else branch call parseInt on them.
					String[] money = qudao.getPay_money().split(",");
					for (String m : money) {
						moneyList.add(m);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					int index = moneyList
							.indexOf(String
									.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
					// With the list "10,30,50" and a default of 30, index is 1 and 30 is chosen. A
					// default of 10 gives index 0, which takes the else branch, but that branch
					// selects "10" anyway.
					if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0
							&& index > 0 && index < moneyList.size()) {
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(index);
					} else {
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
				} else {
					changeMoneyView.setVisibility(View.GONE);
				}
				if (qudao.getBi_per_rmb() != null
						&& qudao.getBi_per_rmb().length() > 0) {
					// scale stays unchanged when bi_per_rmb is empty, and while it is 0 the
					// conversion line is hidden.
					scale = Integer.parseInt(qudao.getBi_per_rmb());
				}
			}
		}
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		typeSpinner.setSelection(0);
		// These are set directly so that setEditHint below sees the first type without waiting for
		// the spinner callback.
		qudaoId = qudaoList.get(0).getQudao_id();
		qudaoName = qudaoList.get(0).getQudao_name();
		qudaoType = qudaoList.get(0).getType();
		orderMoneyText.setText(currentMoney + "");
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(
				context, "ppsgame_order_name"))
				+ biName);
		PPSUser user = LoginService.getUser();
		// Falls back to the email when the name is null or blank.
		String lastUserName = user.name;
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}
		orderAccountText.setText(context.getString(PPSResourcesUtil
				.getStringId(context, "ppsgame_order_account"))
				+ lastUserName);
		setEditHint();
		if (scale > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			// E.g. currentMoney 10 and scale 10 shows "10", the unit, "=100" and biName.
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_order_money_unit") + "="
					+ (currentMoney * scale) + biName);
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	// 绑定数据准备
	private void setSpinnerListener() {
		typeList = new ArrayList<String>();
		typeAdapter = new PPSGameSpinnerAdapter(context);
		typeSpinner.setAdapter(typeAdapter);
		moneyList = new ArrayList<String>();
		moneyAdapter = new PPSGameSpinnerAdapter(context);
		moneySpinner.setAdapter(moneyAdapter);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes qudaoList, whose order matches typeList.
				PPSQudao qudao = qudaoList.get(position);
				qudaoId = qudao.getQudao_id();
				qudaoName = qudao.getQudao_name();
				qudaoType = qudao.getType();
				// The amounts are reloaded only when the picker is visible, that is, when
				// initWithQudaoList got moneyInt 0; a fixed amount stays as it is.
				if (changeMoneyView.getVisibility() == View.VISIBLE) {
					moneyList.clear();
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					String[] money = qudao.getPay_money().split(",");
					for (String m : money) {
						moneyList.add(m);
					}
					moneyAdapter.setDataSource(moneyList);
					moneyAdapter.notifyDataSetChanged();
					int index = moneyList
							.indexOf(String
									.valueOf(PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
					if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0
							&& index > 0 && index < moneyList.size()) {
						currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
						moneySpinner.setSelection(index);
					} else {
						moneySpinner.setSelection(0);
						currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
					}
					// The money spinner calls back only when its position changes, so the shown
					// amount follows currentMoney here too.
					orderMoneyText.setText(currentMoney + "");
					if (scale > 0) {
						scaleTextView.setText(currentMoney
								+ PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_order_money_unit") + "="
								+ (currentMoney * scale) + biName);
					}
				}
				// Switching the type clears any card number and password already entered.
				setEditHint();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		moneySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position indexes moneyList, and each entry is parsed to get the
				// amount.
				currentMoney = Integer.parseInt(moneyList.get(position));
				orderMoneyText.setText(currentMoney + "");
				if (scale > 0) {
					scaleTextView.setVisibility(View.VISIBLE);
					scaleTextView.setText(currentMoney
							+ PPSResourcesUtil.getStringFormResouse(context,
									"ppsgame_order_money_unit") + "="
							+ (currentMoney * scale) + biName);
				} else {
					scaleTextView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 卡号＋密码动态赋值
	 */
	private void setEditHint() {
		// Both fields are emptied each time, so text typed for one card type is not kept for
		// another.
		cardIdEdit.setText("");
		cardPwdEdit.setText("");
		// The hinted lengths match the limits in checkCardIdAndCardPwd; a type outside these four
		// keeps its previous hints.
		if (PPSPaymetManager.YDCZKHT.equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "10-17"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "8-21"));
		} else if (PPSPaymetManager.LTCZKHT.equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "15"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "19"));
		} else if (PPSPaymetManager.JKCARDWAP.equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "16"));
		} else if (PPSPaymetManager.SDOCARD.equals(qudaoType)) {
			cardIdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_number_hint"), "16"));
			cardPwdEdit.setHint(String.format(PPSResourcesUtil
					.getStringFormResouse(context,
							"ppsgame_payment_card_pwd_hint"), "8"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == errorBtn.getId()) {
			Intent intent = new Intent(context, CustomerCareActivity.class);
			// The flag lets the activity start even when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (v.getId() == commitBtn.getId()) {
			if (currentMoney == 0) {
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_paymen_choose_money"), false, null);
			} else {
				// The trimmed values are the ones that are both checked and sent.
				String cardId = cardIdEdit.getEditableText().toString().trim();
				String cardPwd = cardPwdEdit.getEditableText().toString()
						.trim();
				if (checkCardIdAndCardPwd(cardId, cardPwd)) {
					PPSUser user = LoginService.getUser();
					// Submitting needs an active login with a non-null uid; otherwise a login
					// prompt is shown instead.
					if (LoginService.isLogin() && user != null
							&& user.uid != null) {
						dialog = PPSProgressDialog.createDialog(context,
								"pps_payment_progress_dialog");
						// The progress dialog cannot be cancelled, so it stays up until onSuccess
						// or onFailure dismisses it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(false);
						dialog.setMessage(PPSResourcesUtil.getStringFormResouse(
								context, "ppsgame_payment_loading"));
						dialog.show();
						PPSGameApi.paymentWithCard(context, qudaoId, qudaoName,
								user.uid, cardId, cardPwd, currentMoney,
								customParameter, new JsonHttpResponseHandler() {
									public void onSuccess(int statusCode,
											JSONObject response) {
										super.onSuccess(statusCode, response);
										dialog.dismiss();
										try {
											String success = response
													.getString("is_success");
											// is_success equal to "T" marks a successful payment;
											// the server message is shown in both cases.
											if ("T".equals(success)) {
												GeneraryUsing
														.createPPSGameDialog(
																context,
																response.getString("message"),
																false,
																new PPSGameDailog.PPSGameDialogListener() {
																	@Override
																	public void onclick() {
																		// After the user confirms, the platform listener
																		// gets result 2, and context is cast to Activity and
																		// finished, which needs this view to live in an
																		// Activity.
																		PPSPlatform
																				.getInstance()
																				.getListener()
																				.paymentResult(2);
																		Activity activity = (Activity) context;
																		activity.finish();
																	}
																});
											} else {
												GeneraryUsing
														.createPPSGameDialog(
																context,
																response.getString("message"),
																false, null);
											}
										} catch (JSONException e) {
											// A missing is_success or message field ends here and
											// shows a generic data-error message.
											e.printStackTrace();
											GeneraryUsing
													.createPPSGameDialog(
															context,
															PPSResourcesUtil
																	.getStringFormResouse(
																			context,
																			"ppsgame_payment_data_wrong"),
															false, null);
										}
									}

									// A failed request shows a request-error message after the
									// progress dialog closes.
									public void onFailure(Throwable error) {
										dialog.dismiss();
										GeneraryUsing
												.createPPSGameDialog(
														context,
														PPSResourcesUtil
																.getStringFormResouse(
																		context,
																		"ppsgame_order_request_wrong"),
														false, null);
									}
								});
					} else {
						GeneraryUsing.createPPSGameDialog(context,
								PPSResourcesUtil.getStringFormResouse(context,
										"ppsgame_payment_need_login"), false,
								null);
					}
				}
			}
		}
	}

	/**
	 * 检查卡号密码位数是否正确
	 */
	private boolean checkCardIdAndCardPwd(String cardId, String cardPwd) {
		// checkPass starts false, so a qudaoType outside the four known ones fails without any
		// dialog. For example, with LTCZKHT a 15-character number and a 19-character password
		// pass, while a 16-character number fails.
		boolean checkPass = false;
		if (PPSPaymetManager.YDCZKHT.equals(qudaoType)) {
			if (cardId.length() < 10 || cardId.length() > 17
					|| cardPwd.length() < 8 || cardPwd.length() > 21) {
				checkPass = false;
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
			} else {
				checkPass = true;
			}
		} else if (PPSPaymetManager.LTCZKHT.equals(qudaoType)) {
			if (cardId.length() != 15 || cardPwd.length() != 19) {
				checkPass = false;
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
			} else {
				checkPass = true;
			}
		} else if (PPSPaymetManager.JKCARDWAP.equals(qudaoType)) {
			if (cardId.length() != 16 || cardPwd.length() != 16) {
				checkPass = false;
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
			} else {
				checkPass = true;
			}
		} else if (PPSPaymetManager.SDOCARD.equals(qudaoType)) {
			if (cardId.length() != 16 || cardPwd.length() != 8) {
				checkPass = false;
				GeneraryUsing.createPPSGameDialog(context,
						PPSResourcesUtil.getStringFormResouse(context,
								"ppsgame_payment_wrong_account"), false, null);
			} else {
				checkPass = true;
			}
		}
		return checkPass;
	}

}
