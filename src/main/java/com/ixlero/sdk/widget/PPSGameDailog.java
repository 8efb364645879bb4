/*
 * An AlertDialog whose only button is the positive one, labelled with the ppsgame_ok string looked
 * up by name. Pressing it runs the listener's onclick, and AlertDialog closes the dialog as it
 * does for any of its buttons.
 */
package com.ixlero.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * The SDK's message dialog: a message and an OK button, which calls the listener if there is one.
 */
public class PPSGameDailog extends AlertDialog {

	/**
	 * The callback takes no arguments, so callers learn only that OK was pressed.
	 */
	public interface PPSGameDialogListener {
		void onclick();
	}

	public PPSGameDailog(Context context, String message, final PPSGameDialogListener listener) {
		super(context);
		setMessage(message);
		setButton(BUTTON_POSITIVE, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null listener is allowed; the button then only closes the dialog.
						if (listener != null) {
							listener.onclick();
						}
					}
				});
	}
}
