/*
 * Reuses the parent's grid, extras and content area but hides the amount field, so no typed amount
 * is ever read. Each tap picks a view by whether the game gave an amount and passes the whole
 * channel to it.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.widget.PPSGameTWNoMomenyPayment;
import com.ixlero.sdk.widget.PPSGameTWPayment;

/**
 * The charge center outside the mainland: a channel opens its children in the view for the amount
 * the game gave, or, without one, in the view that offers the amounts.
 */
public class ChargeCenterTWActivity extends ChargeCenterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moneyEdit.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PPSQudao qudao = qudaoList.get(position);
		// money is 0 when the game gave no amount; the channel's own amounts are offered then.
		if (money > 0) {
			PPSGameTWPayment payment = new PPSGameTWPayment(this, null);
			payment.initQudao(money, qudao, customParameter);
			show(payment);
		} else {
			PPSGameTWNoMomenyPayment payment = new PPSGameTWNoMomenyPayment(this, null);
			payment.initQudao(qudao, customParameter);
			show(payment);
		}
	}
}
