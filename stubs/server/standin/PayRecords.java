/*
 * Stand-in billing server's record of paid orders, which the recharge-record query reads. The payment
 * endpoints add each order that is paid. In memory for the run.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PayRecords {

	static class Record {
		String uid, gameId, gameName, orderId, money;
		Date paidAt;
	}

	private static final List<Record> records = new ArrayList<Record>();

	public static synchronized void add(String uid, String gameId, String gameName, String orderId, String money,
			Date paidAt) {
		Record record = new Record();
		record.uid = uid;
		record.gameId = gameId;
		record.gameName = gameName;
		record.orderId = orderId;
		record.money = money;
		record.paidAt = paidAt;
		records.add(record);
	}

	/** The user's orders of one game ("" for all) paid in the month monthsAgo months before this one, last added first. */
	static synchronized List<Record> find(String uid, String gameId, int monthsAgo) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -monthsAgo);
		List<Record> found = new ArrayList<Record>();
		for (Record record : records) {
			Calendar paid = Calendar.getInstance();
			paid.setTime(record.paidAt);
			if (record.uid.equals(uid) && (gameId.length() == 0 || record.gameId.equals(gameId))
					&& paid.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& paid.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				found.add(0, record);
			}
		}
		return found;
	}
}
