package com.google.vr.widgets.common;

public final class R {
    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2130837763;
        public static final int quantum_ic_close_white_24 = 2130837764;
        public static final int quantum_ic_fullscreen_white_24 = 2130837765;
        public static final int quantum_ic_info_white_24 = 2130837766;
    }

    public static final class id {
        public static final int control_layout;
        public static final int fullscreen_back_button;
        public static final int fullscreen_button;
        public static final int info_button;
        public static final int vr_mode_button;
        public static final int vrwidget_inner_view;

        static {
            control_layout = 2131427530;
            fullscreen_back_button = 2131427528;
            fullscreen_button = 2131427532;
            info_button = 2131427529;
            vr_mode_button = 2131427531;
            vrwidget_inner_view = 2131427343;
        }
    }

    public static final class layout {
        public static final int ui_view_embed;

        static {
            ui_view_embed = 2130903113;
        }
    }

    public static final class style {
        public static final int ControlButton = 2131230938;
    }

    public static final class dimen {
        public static final int button_padding = 2131165265;
    }
}
