/*
 * Wraps one game's gift list; CARD_LIST stays null when the reply has no such key.
 */
package com.ixlero.sdk.slidebar.module;

import java.util.List;

/**
 * 礼包列表应答（Gson模型，字段名即JSON键）。
 */
public class GiftDetail {

	private String game_name;
	private List<Card> CARD_LIST;

	public String getGame_name() {
		return game_name;
	}

	public List<Card> getCARD_LIST() {
		return CARD_LIST;
	}
}
