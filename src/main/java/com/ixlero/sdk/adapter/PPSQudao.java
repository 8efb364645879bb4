/*
 * Gson fills the fields by their names straight from the channel JSON, so renaming a field
 * silently leaves it null. There are no setters. Nested channels are parsed the same way into
 * childrenQudao, and getMoney falls back to splitting pay_money.
 */
package com.ixlero.sdk.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A payment channel of the server's channel list: a JSON array of channels whose keys are the
 * getters' names (qudao_id, qudao_name, type, bank_code, bi_name, bi_per_rmb, pay_money, money,
 * moneyName, moneyMap), a parent holding its channels in childrenQudao.
 */
public class PPSQudao {

	private String qudao_id;
	private String qudao_name;
	private String type;
	private String bank_code;
	/** The game currency's name. */
	private String bi_name;
	/** The game currency per unit of money. */
	private String bi_per_rmb;
	/** The amounts to choose from, comma separated. */
	private String pay_money;
	/** The base amounts, the keys of moneyMap. */
	private String[] money;
	/** The unit of money, when it is not the default one. */
	private String moneyName;
	/** The channel's amount for each base amount. */
	private Map<String, String> moneyMap;
	/**
	 * A non-null value marks a parent channel, and ChargeCenterActivity then opens the card view
	 * with these children.
	 */
	private List<PPSQudao> childrenQudao;

	/** The channels of the list; none for an empty text. */
	public static List<PPSQudao> parseQudaoList(String json) {
		List<PPSQudao> list = new Gson().fromJson(json, new TypeToken<List<PPSQudao>>() {
		}.getType());
		// Gson yields null for empty input, so the empty list keeps callers that loop over the
		// result working.
		return list == null ? new ArrayList<PPSQudao>() : list;
	}

	public String getQudao_id() {
		return qudao_id;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	public String getType() {
		return type;
	}

	public String getBank_code() {
		return bank_code;
	}

	public String getBi_name() {
		return bi_name;
	}

	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	public String getPay_money() {
		return pay_money;
	}

	/** The base amounts; without a list of them, those of pay_money. */
	public String[] getMoney() {
		// Used only when money is null. Example: pay_money "30,50,100" gives "30", "50", "100";
		// spaces are kept, so "30, 50" gives " 50".
		return money != null ? money : pay_money.split(",");
	}

	public String getMoneyName() {
		return moneyName;
	}

	public Map<String, String> getMoneyMap() {
		return moneyMap;
	}

	public List<PPSQudao> getChildrenQudao() {
		return childrenQudao;
	}
}
