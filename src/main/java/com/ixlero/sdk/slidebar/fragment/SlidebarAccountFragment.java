package com.ixlero.sdk.slidebar.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameCommonProblemsActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderBindActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderNewsActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderRechargeInquiryActivty;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderResetPwdActivity;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.http.AsyncImageLoader;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.BadgeView;

public class SlidebarAccountFragment extends Fragment implements android.view.View.OnClickListener {

	View accountView;
	private ImageView userImage = null;
	private TextView userNameText = null;
	private RelativeLayout modify_pwd_btn = null, phone_binding_btn = null, common_problem_btn = null,
			recharge_check_btn = null, news_btn = null;
	private TextView newsTxt, phone_binding_tishi;
	private BadgeView badgeView = null;
	static NewsMsgReceive newsMsgReceive;
	private static Activity mcontext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mcontext = getActivity();
		newsMsgReceive = new NewsMsgReceive();
		registerNewsMsgReceive();
		accountView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),

		"sliderbar_pps_activity_accountcenter"), null);
		initAccountViews();
		return accountView;
	}

	public static void registerNewsMsgReceive() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SlidebarGlobleData.NewsMsgReceiveStr + User.getInstance().gameId);
		mcontext.registerReceiver(newsMsgReceive, intentFilter);
	}

	public static void unregisterNewsMsgReceive() {
		try {
			if (newsMsgReceive != null)
				mcontext.unregisterReceiver(newsMsgReceive);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public SlidebarAccountFragment() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterNewsMsgReceive();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkAccountWhetherLogin();
	}

	private void initAccountViews() {
		userNameText = (TextView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"accountcenter_username"));
		phone_binding_tishi = (TextView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_phone_binding_tishi_id"));
		modify_pwd_btn = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_modify_pass_id"));
		phone_binding_btn = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_phone_binding_id"));
		common_problem_btn = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_common_problem_id"));
		recharge_check_btn = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_recharge_check_id"));
		news_btn = (RelativeLayout) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),

		"slidebar_account_recharge_news"));
		newsTxt = (TextView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
		"slidebar_account_recharge_news_txt"));
		badgeView = new BadgeView(getActivity());
		setBadgeCount();
		badgeView.setTargetView(newsTxt);
		modify_pwd_btn.setOnClickListener(this);
		phone_binding_btn.setOnClickListener(this);
		common_problem_btn.setOnClickListener(this);
		recharge_check_btn.setOnClickListener(this);
		news_btn.setOnClickListener(this);
		userImage = (ImageView) accountView.findViewById(PPSResourcesUtil.getViewID(getActivity(),
				"accountcenter_face"));
	}

	private void setBadgeCount() {
		if (badgeView != null) {
			int newsNum = SlidebarDB.getInstance(getActivity()).getUnReadMessageNum(User.getInstance().gameId);
			if (newsNum > 0) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setBadgeCount(newsNum);
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}
	}

	private void checkAccountWhetherLogin() {
		if (User.getInstance().isGuestLogin)
			userNameText.setText(PPSResourcesUtil.getStringId(getActivity(), "guest"));
		else
			if (!StringUtil.isEmpty(User.getInstance().name))
				userNameText.setText(User.getInstance().name);
			else
				userNameText.setText(User.getInstance().email);

		userImage.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "pps_touxiang"));
		if (GeneraryUsing.isNetworkAvailable(getActivity()))
			AsyncImageLoader.setImageViewFromUrl(User.getInstance().face, userImage);
		else
			ClipBoradUtil.showToast(getActivity(), "network_not_available");
	}

	@Override
	public void onClick(View v) {
		if (modify_pwd_btn.equals(v)) {

			Intent intent = new Intent(getActivity(), PPSGameSliderResetPwdActivity.class);
			getActivity().startActivity(intent);
			PostDataUtil.post(getActivity(), "position", "6");
		}
		if (phone_binding_btn.equals(v)) {
			if (StringUtil.isMobileNO(User.getInstance().phone)) {
				ClipBoradUtil.showToast(getActivity(), "have_bind_phone");
			} else {
				startActivity(new Intent(getActivity(), PPSGameSliderBindActivity.class));

			}
		}
		if (common_problem_btn.equals(v)) {
			Intent it = new Intent();
			it.setClass(getActivity(), PPSGameCommonProblemsActivity.class);
			startActivity(it);
			PostDataUtil.post(getActivity(), "position", "5");
		}
		if (recharge_check_btn.equals(v)) {
			Intent it = new Intent();
			it.setClass(getActivity(), PPSGameSliderRechargeInquiryActivty.class);
			startActivity(it);
			PostDataUtil.post(getActivity(), "position", "8");
		}
		if (news_btn == v) {
			Intent it = new Intent();
			it.setClass(getActivity(), PPSGameSliderNewsActivity.class);
			it.putExtra("game_id", User.getInstance().gameId);
			startActivity(it);
			PostDataUtil.post(getActivity(), "position", "16");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (StringUtil.isMobileNO(User.getInstance().phone)) {
			phone_binding_tishi.setText(getActivity().getResources().getString(
					PPSResourcesUtil.getStringId(getActivity(), "slidebar_account_phone_binding_yes")));
		} else {
			phone_binding_tishi.setText(getActivity().getResources().getString(
					PPSResourcesUtil.getStringId(getActivity(), "slidebar_account_phone_binding_no")));
		}

		setBadgeCount();
	}

	public class NewsMsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals(SlidebarGlobleData.NewsMsgReceiveStr + User.getInstance().gameId)) {
					setBadgeCount();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
