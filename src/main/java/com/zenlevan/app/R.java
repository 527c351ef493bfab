package com.zenlevan.app;

public final class R {
    private R(){}
    public static final class style {
        public static int Theme_ZenleVan = 0x7f0d010a;
        private style(){}
    }
}
