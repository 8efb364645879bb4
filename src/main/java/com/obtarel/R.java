package com.obtarel;

public final class R {
	    public static final class string {
	        public static final int dialog_exit_title_text = 2131034112;
	        public static final int dialog_exit_no_text = 2131034114;
	        public static final int dialog_exit_yes_text = 2131034113;
	        public static final int dialog_exit_changeaccount = 2131034115;
	        public static final int paying_title = 2131034116;
	        public static final int paying_message = 2131034117;
	        public static final int exit_yes_text = 2131034120;
	        public static final int switch_account_success = 2131034118;
	        public static final int switch_ok_quit_restart = 2131034119;
	    }
	    public static final class drawable {
	        public static final int ic_launcher = 2130837505;
	    }
}
