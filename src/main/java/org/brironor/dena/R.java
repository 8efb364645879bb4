package org.brironor.dena;

public final class R 
{


	public static final class anim 
	{
		public static final int fade_in_out = 0x7f040000;
		public static final int mn_fade_in = 0x7f040001;
		public static final int mn_fade_in_and_out = 0x7f040002;
		public static final int mn_fade_out = 0x7f040003;
		public static final int mn_fade_out_quickly = 0x7f040004;
		public static final int mn_notif_bar_appear = 0x7f040005;
		public static final int mn_notif_bar_disappear = 0x7f040006;
		public static final int mn_notif_bar_popupin = 0x7f040007;
		public static final int mn_notif_bar_popupout = 0x7f040008;
		public static final int slide_left_in = 0x7f04000d;
		public static final int slide_left_out = 0x7f04000e;
		public static final int slip_bottom_down = 0x7f040010;
		public static final int slip_bottom_up = 0x7f040011;
		public static final int slip_right_in = 0x7f040012;
		public static final int slip_right_out = 0x7f040013;
	}

	public static final class drawable 
	{
		public static final int ic_launcher = 0x7f020001;
	}

	public static final class string 
	{
		public static final int dialog_exit_title_text = 0x7f050000;
		public static final int dialog_exit_yes_text = 0x7f050001;
		public static final int dialog_exit_no_text = 0x7f050002;
		public static final int dialog_exit_changeaccount = 0x7f050003;

		public static final int dialog_share_text1 = 0x7f05000f;
		public static final int dialog_share_text2 = 0x7f050010;
		public static final int dialog_share_text3 = 0x7f050011;
		public static final int dialog_share_fail = 0x7f050013;
		public static final int dialog_share_success = 0x7f050012;	
		
		public static final int dialog_exit_content_text = 0x7f05000c;
		public static final int dialog_exit_nosdcard_text = 0x7f05000d;

		public static final int dialog_exit_nosdcardexit_text = 0x7f05000e;
		public static final int paying_title = 0x7f050004;
		public static final int paying_message = 0x7f050005;
		public static final int switch_account_success = 0x7f050006;
		public static final int switch_ok_quit_restart = 0x7f050007;
		public static final int exit_yes_text = 0x7f050008;
		public static final int app_name = 0x7f050009;
		public static final int unzip_text_firstrun = 0x7f05000a;
		public static final int unzip_text = 0x7f05000b;
	}
}
