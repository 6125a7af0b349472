package telrobex.aprs_messenger_android;

public final class R {

    public static final class drawable {
        public static final int balloon_overlay_bg_selector = 2130837504;
        public static final int balloon_overlay_close = 2130837505;
        public static final int balloon_overlay_focused = 2130837506;
        public static final int balloon_overlay_unfocused = 2130837507;
        public static final int icon = 2130837508;
    }

    public static final class attr {
    }
}
