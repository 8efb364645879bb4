/*
 * The stand-in passport's accounts, shared by every endpoint that knows users (passport, game login
 * check, slidebar account screens, orders). In memory for the run.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Accounts {

	public static class Account {
		public String uid;
		public String name;
		public String password;
		public String nickName;
		public String phone = "";
		public String email = "";
		public String cookie;
		public boolean guest;
	}

	private static final List<Account> accounts = new ArrayList<Account>();
	private static int nextUid = 20000;

	/** A new account with a fresh uid and cookie; the name must be free. */
	public static synchronized Account create(String name, String password) {
		Account account = new Account();
		account.uid = String.valueOf(++nextUid);
		account.name = name;
		account.nickName = name;
		account.password = password;
		account.cookie = UUID.randomUUID().toString().replace("-", "");
		accounts.add(account);
		return account;
	}

	public static synchronized Account byName(String name) {
		for (Account account : accounts) {
			if (account.name != null && account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	public static synchronized Account byUid(String uid) {
		for (Account account : accounts) {
			if (account.uid.equals(uid)) {
				return account;
			}
		}
		return null;
	}

	public static synchronized Account byCookie(String cookie) {
		for (Account account : accounts) {
			if (account.cookie != null && account.cookie.equals(cookie)) {
				return account;
			}
		}
		return null;
	}
}
