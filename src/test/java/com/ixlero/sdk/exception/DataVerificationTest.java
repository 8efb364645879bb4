package com.ixlero.sdk.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataVerificationTest {

	@Test
	public void theAdaptersIdsAndAPositiveAmountPass() throws Exception {
		assertEquals("1", DataVerification.verifyRoleId("1"));
		assertEquals("ppsmobile_s1", DataVerification.verifyServerId("ppsmobile_s1"));
		DataVerification.verifyPayment(1);
	}

	@Test(expected = RoleIdException.class)
	public void aBlankRoleIdIsRejected() throws Exception {
		DataVerification.verifyRoleId(" ");
	}

	@Test(expected = ServerIdException.class)
	public void aMissingServerIdIsRejected() throws Exception {
		DataVerification.verifyServerId(null);
	}

	@Test(expected = PaymentMoneyException.class)
	public void aZeroAmountIsRejected() throws Exception {
		DataVerification.verifyPayment(0);
	}
}
