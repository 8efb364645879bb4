/*
 * Builds progress dialogs from resources named at runtime. The style name is turned into a theme
 * id for the inherited constructor, and the layout name is then handed to the inherited setLayout.
 */
package com.ixlero.sdk.widget;

import android.content.Context;

import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * The channel SDK's progress dialog: the slidebar's, with the theme also given by name.
 */
public class PPSProgressDialog extends com.ixlero.sdk.slidebar.widget.PPSProgressDialog {

	/**
	 * The constructor is protected, so outside code gets dialogs through createDialog, which also
	 * sets the layout.
	 */
	protected PPSProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PPSProgressDialog createDialog(Context context, String layoutName) {
		// Without a style name, the slidebar_PPSProgressDialog style is used.
		return createDialog(context, layoutName, "slidebar_PPSProgressDialog");
	}

	public static PPSProgressDialog createDialog(Context context, String layoutName, String styleName) {
		PPSProgressDialog dialog = new PPSProgressDialog(context,
				PPSResourcesUtil.getStyleId(context, styleName));
		dialog.setLayout(layoutName);
		return dialog;
	}
}
