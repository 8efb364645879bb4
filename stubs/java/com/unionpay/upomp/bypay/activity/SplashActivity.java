/*
 * Stand-in for the first screen of UnionPay's bypay plug-in, which gets the order XML in the extra
 * "xml": like the other plug-in's pay screen, it takes no payment and finishes with "cancel".
 */
package com.unionpay.upomp.bypay.activity;

import com.unionpay.uppay.PayActivity;

public class SplashActivity extends PayActivity {
}
