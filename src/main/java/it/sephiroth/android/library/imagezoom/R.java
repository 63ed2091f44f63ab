package it.sephiroth.android.library.imagezoom;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0d0032;
        public static final int hello = 0x7f0d00d8;
    }

    public static final class layout {
        private layout() {}

        public static final int main = 0x7f0a004d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f0700dc;
    }

    public static final class color {
        private color() {}

        public static final int st_clr=0x7f050088;
    }
    
    public static final class style {
        private style() {}

        public static final int c_t=0x7f0e017a;
    }  
}
