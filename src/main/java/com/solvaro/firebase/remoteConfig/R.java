package com.solvaro.firebase.remoteConfig;

public final class R {

	private R() {}

	public static final class attr {
		public static final int buttonSize = 2130837508;
		public static final int circleCrop = 2130837509;
		public static final int colorScheme = 2130837510;
		public static final int imageAspectRatio = 2130837525;
		public static final int imageAspectRatioAdjust = 2130837526;
		public static final int scopeUris = 2130837530;
	}
	public static final class styleable {
		private styleable() {}

		public static final int[] LoadingImageView = { 2130837509, 2130837525, 2130837526 };
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] SignInButton = { 2130837508, 2130837510, 2130837530 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
	public static final class id {
		private id() {}

		public static final int adjust_height = 2131165190;
		public static final int adjust_width = 2131165191;
		public static final int auto = 2131165193;
		public static final int dark = 2131165203;
		public static final int icon_only = 2131165211;
		public static final int light = 2131165220;
		public static final int none = 2131165231;
		public static final int standard = 2131165247;
		public static final int wide = 2131165256;
	}
	public static final class drawable {
		private drawable() {}

		public static final int common_full_open_on_phone = 2131099677;
		public static final int common_google_signin_btn_icon_dark = 2131099678;
		public static final int common_google_signin_btn_icon_dark_focused = 2131099679;
		public static final int common_google_signin_btn_icon_dark_normal = 2131099680;
		public static final int common_google_signin_btn_icon_light = 2131099683;
		public static final int common_google_signin_btn_icon_light_focused = 2131099684;
		public static final int common_google_signin_btn_icon_light_normal = 2131099685;
		public static final int common_google_signin_btn_text_dark = 2131099687;
		public static final int common_google_signin_btn_text_dark_focused = 2131099688;
		public static final int common_google_signin_btn_text_dark_normal = 2131099689;
		public static final int common_google_signin_btn_text_light = 2131099692;
		public static final int common_google_signin_btn_text_light_focused = 2131099693;
		public static final int common_google_signin_btn_text_light_normal = 2131099694;
	}
	public static final class color {
		private color() {}

		public static final int common_google_signin_btn_text_dark = 2130968576;
		public static final int common_google_signin_btn_text_dark_default = 2130968577;
		public static final int common_google_signin_btn_text_dark_disabled = 2130968578;
		public static final int common_google_signin_btn_text_dark_focused = 2130968579;
		public static final int common_google_signin_btn_text_dark_pressed = 2130968580;
		public static final int common_google_signin_btn_text_light = 2130968581;
		public static final int common_google_signin_btn_text_light_default = 2130968582;
		public static final int common_google_signin_btn_text_light_disabled = 2130968583;
		public static final int common_google_signin_btn_text_light_focused = 2130968584;
		public static final int common_google_signin_btn_text_light_pressed = 2130968585;
	}
	public static final class integer {
		private integer() {}
		public static final int google_play_services_version = 2131230721;
	}

	public static final class string {
		private string() {}

		public static final int common_google_play_services_enable_button = 2131492889;
		public static final int common_google_play_services_enable_text = 2131492890;
		public static final int common_google_play_services_enable_title = 2131492891;
		public static final int common_google_play_services_install_button = 2131492892;
		public static final int common_google_play_services_install_text = 2131492893;
		public static final int common_google_play_services_install_title = 2131492894;
		public static final int common_google_play_services_notification_ticker = 2131492896;
		public static final int common_google_play_services_unknown_issue = 2131492897;
		public static final int common_google_play_services_unsupported_text = 2131492898;
		public static final int common_google_play_services_update_button = 2131492899;
		public static final int common_google_play_services_update_text = 2131492900;
		public static final int common_google_play_services_update_title = 2131492901;
		public static final int common_google_play_services_updating_text = 2131492902;
		public static final int common_google_play_services_wear_update_text = 2131492903;
		public static final int common_open_on_phone = 2131492904;
		public static final int common_signin_button_text = 2131492905;
		public static final int common_signin_button_text_long = 2131492906;
	}
}
