package com.daltedex.presentation.sdk;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f090043;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f0b00c4;
        public static final int AppTheme = 0x7f0b00c7;
    }
}
