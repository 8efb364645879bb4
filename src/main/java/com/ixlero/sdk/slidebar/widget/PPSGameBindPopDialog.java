/*
 * A popup dialog that collects a number and a code and hands them to a PPSGamePopResListener.
 * onCreate looks up its views by resource name. A TextWatcher on both fields reruns checkBtnState,
 * so the get-code button needs a number and the confirm button needs both fields filled. Clicks
 * only forward the field text to the listener. The caller then drives the dialog back through
 * onBtnClick, which runs a 60-second countdown, and through setInRequestBind, which swaps the
 * confirm button for an in-progress view.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class PPSGameBindPopDialog extends Dialog implements View.OnClickListener{
	
	private Context context ;
	private PPSGamePopResListener listener ;
	
	private View closeBtn ;
	private EditText numberTF ;
	private EditText codeTF ;
	private View getBtn ;
	private View okBtn ;
	private TextView waiteTF ;
	private String defaultNumber ;
	private boolean isInWaite60 ;// 正在等待60秒
	private boolean isInRequestBind ; // 正在请求绑定
	private View inRequestTF ;
	/**
	 * Set at the end of onCreate; checkRequest does no view work until then, because the view
	 * fields are still null.
	 */
	private boolean isInit ; // 是否初始化
	public PPSGameBindPopDialog(Context context ,PPSGamePopResListener listener ,String defaultNumber) {
		super(context ,PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog")) ;
		this.context = context ;
		this.listener = listener ;
		this.defaultNumber = defaultNumber ;
		isInit = false ;
		// 还原标识位
		setInWaite60(false) ;
		// The constructor runs before onCreate, so checkRequest returns at its isInit guard here;
		// onCreate repeats both checks once the views are bound.
		setInRequestBind(false) ;
	}
	
	public void setInWaite60(boolean b){
		isInWaite60 = b ;
		checkWaite() ;
	}
	
	/**
	 * True hides okBtn and shows inRequestTF. The change applies at once if onCreate has run;
	 * otherwise it applies when onCreate calls checkRequest itself.
	 */
	public void setInRequestBind(boolean b){
		isInRequestBind = b ;
		checkRequest() ;
	}
	
	private String countDownText ;
	// 60秒时候，通用变量
	private int num = 60 ;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the dialog, and every countdown tick of mRunnable runs there.
	 */
	Handler mHandler = new Handler() ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_bind")) ;
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_close_btn")) ;
		numberTF = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_input1_tf")) ;
		codeTF = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_input2_tf")) ;
		getBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_get_code_btn")) ;
		okBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_bine_ok_btn")) ;
		waiteTF = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "game_bind_waite_60")) ;
		inRequestTF = findViewById(PPSResourcesUtil.getViewID(context, "game_bind_in_request")) ;
		if(defaultNumber != null){
			numberTF.setText(defaultNumber) ;
		}
		closeBtn.setOnClickListener(this) ;
		getBtn.setOnClickListener(this) ;
		okBtn.setOnClickListener(this) ;
		
		numberTF.addTextChangedListener(watchTxt) ;
		codeTF.addTextChangedListener(watchTxt) ;
		isInit = true ;
		// Order matters: isInit must already be true when checkRequest runs, so that a request
		// state set earlier, for example from the constructor, reaches the now-bound views.
		checkBtnState() ;
		checkWaite() ;
		checkRequest() ;
	}
	
	/**
	 * 检查60秒等待状态（目前不做处理）
	 */
	private void checkWaite(){
	}
	private TextWatcher watchTxt = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkBtnState() ;
		}
	} ;
	/**
	 * 检查按钮状态
	 */
	private void checkBtnState()
	{
		
		boolean isNumberOk = false ;
		
		// The get-code button depends only on the number field, while okBtn also needs a non-empty
		// code. Enabled buttons get the selector background and disabled ones the static cell
		// drawable.
		if(numberTF.getText().toString().length() > 0){
			isNumberOk = true ;
			getBtn.setEnabled(true) ;
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector")) ;
		}else{
			getBtn.setEnabled(false) ;
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4")) ;
		}
		
		// 号码或验证码为空时使其失效
		if(isNumberOk && codeTF.getText().toString().length() > 0){
			okBtn.setEnabled(true) ;
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector")) ;
		}else{
			okBtn.setEnabled(false) ;
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4")) ;
		}
		
		
	}
	@Override
	public void onClick(View v) {
		if(closeBtn == v){
			dismiss();
		}else if(getBtn == v){
			// 获得验证码
			
			String number = numberTF.getText().toString() ;
			
			// Forwards callback code 4 with the raw number text. The only check is the non-empty
			// rule that enables getBtn, and the countdown starts only when the caller invokes
			// onBtnClick.
			listener.pop_res_call_back(4, number) ;
			
		}else if(okBtn == v){
			// 立即绑定
			String number = numberTF.getText().toString() ;
			String code = codeTF.getText().toString() ;
			// Code 5 carries both field texts; the dialog stays open, so the caller reports
			// progress through setInRequestBind.
			listener.pop_res_call_back(5, number , code) ;
		}
	}
	
	/**
	 * Resets the counter to 60 and posts the first tick after 100 ms. It also hides getBtn and
	 * disables okBtn immediately through showCounterDownAndOKBtn.
	 */
	public void onBtnClick()
	{
		num = 60 ;
		mHandler.postDelayed(mRunnable, 100) ;
		showCounterDownAndOKBtn(true) ;
	}
	private Runnable mRunnable = new Runnable(){
		@Override
	    public void run(){
			// Each tick shows num and then decrements it. Starting at 60, the texts run 60, 59 …
			// 0, which is 61 ticks about a second apart; after 0 is shown, num becomes -1 and the
			// countdown ends.
			countDownText = num + "秒后可再次获取" ;
			num-- ;
			waiteTF.setText(countDownText) ;
				if(num < 0){
		    		mHandler.removeCallbacks(mRunnable) ;
		    		// Restores getBtn and re-enables okBtn whatever the fields hold; checkBtnState
		    		// recomputes okBtn on the next text change.
		    		showCounterDownAndOKBtn(false) ;
				}else{
					mHandler.postDelayed(this,1000) ;
				}
		    
	    }
	};
	/**
	 * 显示或隐藏倒计时，并切换确定按钮状态
	 */
	private void showCounterDownAndOKBtn(boolean b)
	{
		if(b)
		{
			getBtn.setVisibility(View.GONE) ;
			waiteTF.setVisibility(View.VISIBLE) ;
			okBtn.setEnabled(false) ;
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4")) ;
			
		}else{
			getBtn.setVisibility(View.VISIBLE) ;
			waiteTF.setVisibility(View.GONE) ;
			okBtn.setEnabled(true) ;
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector")) ;
		}
	}
	/**
	 * 检查请求
	 */
	private void checkRequest(){
		if(!isInit){ // 未初始化
			return ;
		}
		if(isInRequestBind){
			okBtn.setVisibility(View.GONE) ;
			inRequestTF.setVisibility(View.VISIBLE) ;
		}else{
			okBtn.setVisibility(View.VISIBLE) ;
			inRequestTF.setVisibility(View.GONE) ;
		}
	}
}
