/*
 * Builds a themed dialog from a named layout and exposes its message text. createDialog is the way
 * in, since it sets the content view and looks up the message view before setMessage can be
 * called.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * A spinner dialog built from the named layout, whose TextView "ppsgame_progress_message" shows the
 * message.
 */
public class PPSProgressDialog extends Dialog {

	private TextView message;

	/**
	 * Protected, so callers go through createDialog or a subclass.
	 */
	protected PPSProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PPSProgressDialog createDialog(Context context, String layoutName) {
		PPSProgressDialog dialog = new PPSProgressDialog(context,
				PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		dialog.setLayout(layoutName);
		return dialog;
	}

	protected void setLayout(String layoutName) {
		setContentView(PPSResourcesUtil.getLayoutId(getContext(), layoutName));
		// The layout must contain this view, or message stays null.
		message = (TextView) findViewById(PPSResourcesUtil.getViewID(getContext(), "ppsgame_progress_message"));
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
