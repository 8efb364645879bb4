/*
 * Defines the SDK's shared integer codes as constants in nested interfaces: screen orientation,
 * platform function ids, callback type codes and result codes. Callback type codes are what
 * BDDenaBasePlatform places in Message.arg1 and hands to every listener. Result codes go under the
 * "error" key of the result map.
 */
package com.baidu.dena.base;

public interface BDDena {
	
	
	/**
	 * 屏幕显示方向
	 * */
	interface BDDenaScreenOrientation{
		public static final int LANDSCAPE = 0; // 横屏
		public static final int PORTRAIT = 1;  // 竖屏
		

		
		/**
		 * Aliases for the two orientation values, so vertical equals PORTRAIT (1) and horizontal
		 * equals LANDSCAPE (0); either name passes the same number.
		 */
		public static final int vertical = PORTRAIT; // 竖屏
		public static final int horizontal = LANDSCAPE;  // 横屏
	}
	
	/**
	 * 平台功能码
	 **/
	interface PlatformCode {
		/**
		 * Function ids start at 1, so 0 names no function.
		 */
		public static final int BDDENA_PLATFORM_FUN_USER_CENTER = 1; // 用户中心
		public static final int BDDENA_PLATFORM_FUN_GAME_BBS = 2; // 玩家论坛
		public static final int BDDENA_PLATFORM_FUN_GAME_RECOMMENT = 3; // 游戏推荐
		public static final int BDDENA_PLATFORM_FUN_MESSAGE_BOX = 4; // 消息盒子
		public static final int BDDENA_PLATFORM_FUN_FRIEND_CENTER = 5; // 好友中心
		public static final int BDDENA_PLATFORM_FUN_USER_SETTING = 6; // 用户设置
	}

	/**
	 * 平台回调状态码
	 **/
	interface PlatformTypeCode {
		/**
		 * Each callback type has its own value from 1 to 15, so a listener can switch on it.
		 * BDDenaBasePlatform sends LOGIN (2), CREATE_ORDER (5) and COMMIT_ORDER (6).
		 */
		public static final int BDDENA_PLATFORM_INIT = 1; // 初始化
		public static final int BDDENA_PLATFORM_LOGIN = 2; // 登录
		public static final int BDDENA_PLATFORM_LOGOUT = 3; // 登出
		public static final int BDDENA_PLATFORM_PAY_RESULT = 4; // 支付结果返回
		public static final int BDDENA_PLATFORM_CREATE_ORDER = 5; // 请求订单号

		public static final int BDDENA_PLATFORM_COMMIT_ORDER = 6; // 提交订单
		// 用户中心工具栏发送的错误
		public static final int BDDENA_PLATFORM_SESSION_INVALID = 7; // session过期
		// 用户中心工具栏发送的离开消息
		public static final int BDDENA_PLATFORM_LEAVE_UNKNOWN = 8; // 未知离开
		public static final int BDDENA_PLATFORM_LEAVE_USER_CENTER = 9; // 离开用户中心
		public static final int BDDENA_PLATFORM_LEAVE_GAME_BBS = 10; // 离开论坛
		public static final int BDDENA_PLATFORM_LEAVE_GAME_RECOMMENT = 11; // 离开游戏推荐
		public static final int BDDENA_PLATFORM_LEAVE_MESSAGE_BOX = 12; // 离开消息盒子
		public static final int BDDENA_PLATFORM_LEAVE_PAY = 13; // 跳转支付
		public static final int BDDENA_PLATFORM_LEAVE_PAUSE = 14; // 暂停
		public static final int BDDENA_PLATFORM_SWITCH_ACCOUNT = 15; // 切换账号
	}

	/**
	 * SUCCESS is 0, and ERROR_UNKNOWN through ERROR_UNLOGIN count down from -1 to -12.
	 * BDDenaBasePlatform stores ERROR_DATA_PARSE_ERROR (-6) under "error" whenever a request
	 * throws.
	 */
	interface ResultCode {
		/**
		 * 成功
		 * */
		public static final int SUCCESS = 0;

		/**
		 * 未知错误
		 */
		public static final int ERROR_UNKNOWN = -1;

		/**
		 * 用户主动取消
		 */
		public static final int ERROR_USER_CANCEL = -2;

		/**
		 * 无法正常执行，由于appKey 错误
		 */
		public static final int ERROR_APP_KEY_INVALID = -3;
		/**
		 * 无法正常执行，由于appID 错误
		 */
		public static final int ERROR_APP_ID_INVALID = -4;
		/**
		 * 网络异常，无法正常执行
		 */
		public static final int ERROR_NETWORK_ERROR = -5;

		/**
		 * 发生异常
		 */
		public static final int ERROR_DATA_PARSE_ERROR = -6;

		/**
		 * 服务器端异常
		 */
		public static final int ERROR_SDK_SERVER_ERROR = -7;

		/**
		 * 余额不足
		 */
		public static final int ERROR_NOT_ENOUGH_MONEY = -8;

		/**
		 * 空订单号
		 */
		public static final int ERROR_EMPTY_ORDER = -9;

		/**
		 * 没有logout
		 * **/
		public static final int ERROR_NOT_LOGOUT = -10;
		
		/**
		 * 未初始化
		 * **/
		public static final int ERROR_UNINIT = -11;
		/**
		 * 未登录
		 * **/
		public static final int ERROR_UNLOGIN = -12;
		
		/**
		 * 不支持
		 * **/
		public static final int ERROR_UNSPPORT = 13;
	}
}
