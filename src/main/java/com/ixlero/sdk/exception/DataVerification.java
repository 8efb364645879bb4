/*
 * Static checks that each throw their own checked exception. The id checks return the value
 * unchanged and untrimmed, so they can wrap an assignment.
 */
package com.ixlero.sdk.exception;

/**
 * Checks the role id, server id and amount the game hands to the SDK.
 */
public class DataVerification {

	/** Rejects a missing or blank role id. */
	public static String verifyRoleId(String roleId) throws RoleIdException {
		// A whitespace-only id such as "  " is rejected, but a valid id is returned with any
		// spaces it has.
		if (roleId == null || roleId.trim().length() == 0) {
			throw new RoleIdException();
		}
		return roleId;
	}

	/** Rejects a missing or blank server id. */
	public static String verifyServerId(String serverId) throws ServerIdException {
		if (serverId == null || serverId.trim().length() == 0) {
			throw new ServerIdException();
		}
		return serverId;
	}

	/** Rejects an amount that is not positive. */
	public static void verifyPayment(int money) throws PaymentMoneyException {
		// 0 and negative amounts fail; 1 is the smallest amount that passes.
		if (money <= 0) {
			throw new PaymentMoneyException();
		}
	}
}
