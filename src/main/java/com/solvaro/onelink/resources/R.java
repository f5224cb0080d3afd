package com.solvaro.onelink.resources;

public final class R {

    public static final class string {
        public static final int app_name=0x7f0c0004;

        public static final int localNotification_channelName=0x7f0c003c;

        public static final int localNotification_ticker=0x7f0c003d;

        public static final int localNotification_title=0x7f0c003e;
    }

    public static final class drawable {
        public static final int small_icon=0x7f06003f;
    }
}
