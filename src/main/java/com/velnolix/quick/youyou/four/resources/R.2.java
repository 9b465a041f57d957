package com.velnolix.quick.youyou.four.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int qk_game_load01 = 2131099740;
        public static int qk_game_load02 = 2131099741;
        public static int qk_game_load03 = 2131099742;
        public static int qk_game_load04 = 2131099743;
        public static int qk_game_load05 = 2131099744;
        public static int qk_game_load06 = 2131099745;
        public static int qk_game_load07 = 2131099746;
        public static int qk_game_load08 = 2131099747;
        public static int qk_game_loadbg = 2131099748;
        public static int qk_game_loading = 2131099749;
    }

    public static final class id {
        private id() {
        }

        public static int qk_img_loading = 2131165241;
    }

    public static final class layout {
        private layout() {
        }

        public static int qk_game_view_loading = 2131296284;
    }

    public static final class style {
        private style() {
        }

        public static int qk_game_style_loading = 2131493219;
    }
}
