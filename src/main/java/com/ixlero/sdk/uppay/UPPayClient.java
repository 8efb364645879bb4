/*
 * Starts a UnionPay payment from an order XML string, choosing one of two flows by type. A null or
 * blank string shows an error dialog instead. UPMP passes the XML to UPPayAssistEx with MODE_TEST.
 * BYPAY parses the XML into UPPayBean, requires a non-blank merchant order id, initialises UPOMP
 * and launches SplashActivity with the XML. Any other type does nothing.
 */
package com.ixlero.sdk.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;
import com.unionpay.uppay.PayActivity;

public class UPPayClient {
    
    private static final String MODE_TEST = "00";    //测试

    public static void pay(Activity activity, String xmlString, String type){
        if(xmlString == null || xmlString.trim().length() == 0){
            GeneraryUsing.createPPSGameDialog(activity, 
                    PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_info_wrong"), false, null);
            return;
        }
        
        if (PPSPaymetManager.UPMP.equals(type)) {
            
            //"00" - 测试
            UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, xmlString, MODE_TEST);
            
        }else if (PPSPaymetManager.BYPAY.equals(type)) {
            
            UPPayBean upPayBean = new UPPayBean();
            // The parsed bean is used only for the order id check; the activity is given the raw
            // XML string.
            upPayBean.xmlParseObject(xmlString);
            if(upPayBean.getMerchantOrderId() == null || upPayBean.getMerchantOrderId().trim().length() == 0){
                GeneraryUsing.createPPSGameDialog(activity, 
                        PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_order_creat_wrong"), false, null);
                return;
            }
        
            Utils.setPackageName(activity.getPackageName());
            UPOMP.init();
            Intent it = new Intent(activity, SplashActivity.class);
            Bundle mBundle = new Bundle();
            // The unparsed XML is handed to SplashActivity under the key "xml".
            mBundle.putString("xml", xmlString);
            it.putExtras(mBundle);
            activity.startActivity(it);
            
        }
        
    }
    
}
