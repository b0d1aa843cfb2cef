package com.lorvoTor.Musketeers;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int image=0x7f020001;
    }
    public static final class id {
        public static final int ImageView01=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int ambiance1=0x7f040000;
        public static final int ambiance2=0x7f040001;
        public static final int bouton1=0x7f040002;
        public static final int dive=0x7f040003;
        public static final int door=0x7f040004;
        public static final int fighting=0x7f040005;
        public static final int grid=0x7f040006;
        public static final int hurt1=0x7f040007;
        public static final int hurt2=0x7f040008;
        public static final int step=0x7f040009;
        public static final int swim=0x7f04000a;
        public static final int swim2=0x7f04000b;
        public static final int sword=0x7f04000c;
        public static final int wheel=0x7f04000d;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
