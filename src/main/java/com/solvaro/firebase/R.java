package com.solvaro.firebase;

public final class R {
    private R() {}

    public static final class attr {
        public static final int circleCrop = 2130837509;
        public static final int imageAspectRatio = 2130837525;
        public static final int imageAspectRatioAdjust = 2130837526;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = { 2130837509, 2130837525, 2130837526 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
    public static final class id {
        private id() {}

        public static final int adjust_height = 2131165190;
        public static final int adjust_width = 2131165191;
        public static final int none = 2131165231;
    }
    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131230721;
    }
    public static final class string {
        private string() {}

        public static final int common_google_play_services_unknown_issue = 2131492897;
    }
}
