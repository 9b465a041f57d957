package com.velnolix.quick.youyou.four;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_banner = 2131099731;
        public static int unity_static_splash = 2131099753;
    }

    public static final class id {
        private id() {
        }

        public static int unitySurfaceView = 2131165281;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131361792;
        public static int app_icon_round = 2131361793;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131427359;
        public static int game_view_content_description = 2131427360;
    }

    public static final class style {
        private style() {
        }

        public static int BaseUnityTheme = 2131493027;
        public static int UnityThemeSelector = 2131493145;
        public static int UnityThemeSelector_Translucent = 2131493146;
    }
}
