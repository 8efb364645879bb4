/*
 * Lists the channels parsed from PPSPaymetManager's payment config in a grid and handles a tap
 * according to the channel. The amount comes from the "money" extra when it is positive, otherwise
 * from the text field; customParameter goes unchanged into every order. UPMP and BYPAY channels
 * create an order through PPSGameApi.payment and hand its tn to UPPayClient, whose result comes
 * back through onActivityResult. Other channels open a web page built by PPSGameApi.getPaymentUrl.
 * Subclasses reuse the fields and show to place their own payment views in the content area.
 */
package com.ixlero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.uppay.UPPayClient;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameCardPaymentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The mainland charge center: the channels of the payment config, for the amount the game gave
 * (the extra "money") or one typed in. A channel with children opens the card view with them,
 * UnionPay its plug-in with the gateway's order, any other its payment page. Leaving it tells the
 * game when the extra "isLeavePlatform" asks so.
 */
public class ChargeCenterActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Built in the same order as the grid's names, so a grid position indexes this list directly.
	 */
	protected List<PPSQudao> qudaoList;

	/**
	 * The amount the game gave; 0 means none, and then the typed amount is used instead.
	 */
	protected int money;

	protected String customParameter;

	protected EditText moneyEdit;

	/**
	 * Holds at most one channel view at a time, because show empties it first.
	 */
	protected ViewGroup content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this, "pps_charge_center"));
		money = getIntent().getIntExtra("money", 0);
		customParameter = getIntent().getStringExtra("customParameter");
		qudaoList = PPSQudao.parseQudaoList(PPSPaymetManager.getPaymentConfig(this));
		List<String> names = new ArrayList<String>();
		for (PPSQudao qudao : qudaoList) {
			names.add(qudao.getQudao_name());
		}
		GridView grid = (GridView) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_charge_qudao"));
		grid.setAdapter(new ArrayAdapter<String>(this, PPSResourcesUtil.getLayoutId(this, "ppsgame_twqudao_grid"),
				PPSResourcesUtil.getViewID(this, "ppsgame_payment_twqudao"), names));
		grid.setOnItemClickListener(this);
		moneyEdit = (EditText) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_charge_money"));
		// Example: with money 0 the field shows PAYMENT_DEFAULT_MONEY and stays editable; with
		// money 30 it shows 30 and is locked.
		moneyEdit.setText(String.valueOf(money > 0 ? money : PPSPaymetManager.PAYMENT_DEFAULT_MONEY));
		moneyEdit.setEnabled(money == 0);
		content = (ViewGroup) findViewById(PPSResourcesUtil.getViewID(this, "ppsgame_charge_content"));
		PPSGameApi.paymentPagerShow(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final PPSQudao qudao = qudaoList.get(position);
		// Called before any branch, so it runs for every tap, including taps that then stop on a
		// bad amount.
		PPSGameApi.paymentOnItmeClick(this, qudao.getQudao_name());
		if (qudao.getChildrenQudao() != null) {
			PPSGameCardPaymentView cardView = new PPSGameCardPaymentView(this, null);
			// Card channels receive the game's money as given, 0 included, and never the typed
			// amount.
			cardView.initWithQudaoList(qudao.getQudao_name(), qudao.getChildrenQudao(), money, customParameter);
			show(cardView);
			return;
		}
		int amount;
		try {
			amount = Integer.parseInt(moneyEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Text that is not a whole number, such as "12a", or one beyond int range, such as
			// "9999999999", becomes 0 and is refused just below.
			amount = 0;
		}
		if (amount <= 0) {
			GeneraryUsing.createPPSGameDialog(this,
					PPSResourcesUtil.getStringFormResouse(this, "ppsgame_paymen_choose_money"), false, null);
			return;
		}
		String uid = LoginService.getUser().uid;
		// Only these two channel types go through the gateway order and the UnionPay plug-in;
		// every other type, null included, takes the web page.
		if (PPSPaymetManager.UPMP.equals(qudao.getType()) || PPSPaymetManager.BYPAY.equals(qudao.getType())) {
			PPSGameApi.payment(this, qudao.getQudao_id(), qudao.getQudao_name(), uid, amount, customParameter,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// The order's tn goes to UPPayClient together with the channel type;
							// the plug-in's answer returns as request code 10.
							UPPayClient.pay(ChargeCenterActivity.this, response.optString("tn"), qudao.getType());
						}

						@Override
						public void onFailure(Throwable error) {
							GeneraryUsing.createPPSGameDialog(ChargeCenterActivity.this, PPSResourcesUtil
									.getStringFormResouse(ChargeCenterActivity.this, "ppsgame_order_request_wrong"), false, null);
						}
					});
		} else {
			// Request code 200 is not handled in onActivityResult, so coming back from the page
			// reports nothing to the game.
			startActivityForResult(new Intent(this, PPSGamePaymentWebActivity.class).putExtra("loadUrl", PPSGameApi
					.getPaymentUrl(this, qudao.getQudao_id(), qudao.getQudao_name(), uid, amount, customParameter)), 200);
		}
	}

	/** Shows a channel's payment view below the channels. */
	protected void show(View view) {
		// Removing first keeps only the latest channel's view on screen.
		content.removeAllViews();
		content.addView(view);
	}

	/** UnionPay's result (request code 10): "success" is paid and closes the charge center. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that arrives with no data reports nothing, not even a failure.
		if (requestCode == 10 && data != null) {
			// The comparison ignores case, so "SUCCESS" counts as paid; any other value, or a
			// missing one, reports 3.
			boolean paid = "success".equalsIgnoreCase(data.getStringExtra("pay_result"));
			PPSConfigManager.getListener().paymentResult(paid ? 2 : 3);
			if (paid) {
				finish();
			}
		}
	}

	/** Back leaves through finish, as every other way out does, so that the game is told once. */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Only launches that set isLeavePlatform tell the game on exit; the default is false.
		if (getIntent().getBooleanExtra("isLeavePlatform", false)) {
			PPSConfigManager.getListener().leavePlatform();
		}
		super.finish();
	}
}
