/*
 * A one-shot dialog that shows a received gift code and offers a copy button and a how-to-use
 * button. The constructor stores the code plus the gift's title, name, content, method, id and
 * has-got flag. onCreate only displays the code; the other fields are passed on to
 * SlidebarGiftDetailActivity as Intent extras. A click on either button closes the dialog
 * afterwards.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.SlidebarGiftDetailActivity;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameGiftGetOkPopDialog extends Dialog implements View.OnClickListener{
	private Context context ;
	private String codeStr ;
	
	private String titleStr ;
	private String nameStr ;
	private String contentStr ;
	private String methodStr ;
	private String giftID ;
	private String hasGetGift ;
	
	private View copyBtn ;
	private TextView codeTF ;
	private Button howToUse;
	public PPSGameGiftGetOkPopDialog(Context context ,String code , String title ,String name,String content,String method,String id,String hasget){
		super(context ,PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog")) ;
		this.context = context ;
		codeStr = code ;
		titleStr = title ;
		nameStr = name ;
		contentStr = content;
		methodStr = method;
		giftID = id ;
		hasGetGift = hasget ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_getgame_ok")) ;
		copyBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_copy_btn")) ;
		codeTF = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_code_text")) ;
		howToUse = (Button) findViewById(PPSResourcesUtil.getViewID(context, "game_getgameok_copy_how_use"));
		codeTF.setText(codeStr) ;
		copyBtn.setOnClickListener(this) ;
		howToUse.setOnClickListener(this) ;
	}
	@Override
	public void onClick(View v) {
		if(copyBtn == v){
			// The toast appears only when ClipBoradUtil reports a successful copy; on failure
			// nothing is shown, but the dialog is still dismissed below.
			if(ClipBoradUtil.copyStrToClipboard(codeStr, context)){
				Toast.makeText(context, PPSResourcesUtil.getStringId(context, "ppsgame_pop_copy_ok"), Toast.LENGTH_SHORT).show() ;
			}
		}else if(v == howToUse){
			
			// Each stored field travels under its own string key, with the code under "key" and
			// the has-got flag under "hasGet". No FLAG_ACTIVITY_NEW_TASK is set, so context must
			// be an Activity for startActivity to succeed.
			Intent intent = new Intent(context , SlidebarGiftDetailActivity.class) ;
			
			intent.putExtra("title", titleStr) ;
			intent.putExtra("name", nameStr) ;
			intent.putExtra("method", methodStr) ;
			intent.putExtra("content", contentStr) ;
			intent.putExtra("key", codeStr) ;
			intent.putExtra("giftId", giftID) ;
			intent.putExtra("hasGet", hasGetGift) ;
			context.startActivity(intent) ;
		}
		// Runs for both buttons, so the dialog closes after a copy as well as after the detail
		// screen is launched.
		dismiss() ;
	}
}
