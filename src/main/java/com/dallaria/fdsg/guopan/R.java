package com.dallaria.fdsg.guopan;

public final class R
{
	public static final class string
	{
		// 板块登录
		public static final int plugin_login_title = 0x7F040000;
		public static final int plugin_login_account = 0x7F040001;
		public static final int plugin_login_password = 0x7F040002;
		public static final int plugin_login = 0x7F040003;
		public static final int plugin_cancel = 0x7F040004;
		// 支付
		public static final int plugin_pay_content = 0x7F040005;
		public static final int plugin_pay = 0x7F040006;
		// 其他
		public static final int plugin_rank = 0x7F040007;
		public static final int plugin_achievement = 0x7F040008;
		public static final int plugin_center = 0x7F040009;
		public static final int plugin_showTool = 0x7F04000A;
		public static final int plugin_hideTool = 0x7F04000B;
		public static final int plugin_realNameRegister = 0x7F04000C;
		public static final int plugin_antiAddictionQuery = 0x7F04000D;
		public static final int plugin_exit = 0x7F04000E;
		public static final int plugin_pause = 0x7F04000F;
		public static final int plugin_sure = 0x7F040010;
		public static final int plugin_accountSwitch = 0x7F040011;
		public static final int plugin_logout = 0x7F040012;
		public static final int plugin_submitLoginGameRole = 0x7F040013;
		
		public static final int plugin_tips = 0x7F040014;
		public static final int plugin_waiting = 0x7F040015;
		public static final int plugin_data = 0x7f040016;
		
		// app name
		public static final int app_name = 0x7f040017;
		// 下载
		public static final int zc_downloading = 0x7f040018;
		public static final int zc_waiting = 0x7f040019;

	}

	public static final class drawable
	{
		public static final int icon = 0x7F020000;
		public static final int plugin_btn_close = 0x7F020001;
		public static final int plugin_ui_ad = 0x7f020002;
	}

	public static final class layout
	{
		public static final int plugin_ads = 0x7F030000;
		public static final int plugin_login = 0x7F030001;
	}

	public static final class id
	{
		public static final int plugin_image_ad = 0x7F050000;
		public static final int plugin_image_close = 0x7F050001;
		public static final int username = 0x7f050002;
		public static final int txt_username = 0x7f050003;
		public static final int password = 0x7f050004;
		public static final int txt_password = 0x7f050005;
		public static final int tips = 0x7f050006;
	}

	public static final class attr
	{
	}
}
