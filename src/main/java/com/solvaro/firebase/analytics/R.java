package com.solvaro.firebase.analytics;

public final class R {

	private R() {}

	public static final class integer {
		private integer() {}
		public static final int google_play_services_version = 2131230721;
	}

	public static final class string {
		private string() { }
		public static final int common_google_play_services_unknown_issue = 2131492897;
		public static final int app_name = 2131492868;
	}
}
