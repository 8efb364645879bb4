/*
 * Stand-in for the MyCard SDK's payment entry, built on the host activity: it takes the server's
 * transaction id, charges nothing, and prints one line "MyCard: <id>, <amount> <item>, unpaid".
 */
package tw.com.mycard.mycardsdk;

import android.app.Activity;

public class MyCardActivity {

	private String txId;

	public MyCardActivity(Activity activity) {
	}

	public void changeCP_TxID(String txId) {
		this.txId = txId;
	}

	public void callUniqueTransaction(int amount, String itemName) {
		System.out.println("MyCard: " + txId + ", " + amount + " " + itemName + ", unpaid");
	}
}
