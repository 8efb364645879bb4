package com.ixlero.sdk.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class PPSQudaoTest {

	@Test
	public void theChannelListGivesChannelsWithTheirChildren() {
		List<PPSQudao> list = PPSQudao.parseQudaoList("[{\"qudao_id\":\"1\",\"qudao_name\":\"银联\",\"type\":\"UPMP\","
				+ "\"bi_per_rmb\":10,\"bi_name\":\"元宝\",\"pay_money\":\"10,50\"},"
				+ "{\"qudao_name\":\"MyCard\",\"type\":\"dk\",\"childrenQudao\":[{\"qudao_id\":\"31\",\"type\":\"MYCARDMB\","
				+ "\"bank_code\":\"MC\",\"moneyName\":\"台币\",\"money\":[\"150\",\"300\"],"
				+ "\"moneyMap\":{\"150\":\"160\",\"300\":\"320\"}}]}]");
		assertEquals(2, list.size());
		PPSQudao card = list.get(0);
		assertEquals("UPMP", card.getType());
		assertEquals("10", card.getBi_per_rmb());
		assertArrayEquals(new String[] { "10", "50" }, card.getMoney());
		assertNull(card.getChildrenQudao());
		PPSQudao child = list.get(1).getChildrenQudao().get(0);
		assertEquals("MYCARDMB", child.getType());
		assertEquals("MC", child.getBank_code());
		assertArrayEquals(new String[] { "150", "300" }, child.getMoney());
		assertEquals("320", child.getMoneyMap().get("300"));
		assertEquals(0, PPSQudao.parseQudaoList("").size());
	}
}
