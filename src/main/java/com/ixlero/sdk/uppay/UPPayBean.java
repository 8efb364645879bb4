/*
 * Pulls the merchant order id out of an order XML string with a pull parser, ignoring every other
 * element.
 */
package com.ixlero.sdk.uppay;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A UnionPay order in the XML the bypay plug-in takes; only its merchant order id is read.
 */
public class UPPayBean {

	private String merchantOrderId;

	public void xmlParseObject(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Each matching tag overwrites the last, so the final one wins.
				if (event == XmlPullParser.START_TAG && "merchantOrderId".equals(parser.getName())) {
					merchantOrderId = parser.nextText();
				}
			}
		} catch (XmlPullParserException e) {
			// Parse errors are printed and keep whatever id was read so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Null when the order has none or is not XML. */
	public String getMerchantOrderId() {
		return merchantOrderId;
	}
}
