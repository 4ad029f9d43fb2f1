package me.zhouzhuo.zzletterssidebar;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int layoutManager = 0x7f010282;
        public static final int reverseLayout = 0x7f010284;
        public static final int spanCount = 0x7f010283;
        public static final int stackFromEnd = 0x7f010285;
    }

    public static final class color {
        private color() {}

        public static final int colorDialogBg = 0x7f100053;
        public static final int colorMsgText = 0x7f100055;
        public static final int colorSideBarBg = 0x7f100059;
    }

    public static final class dimen {
        private dimen() {}

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0b0112;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0b0113;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0b0114;
        public static final int zz_sidebar_text_size = 0x7f0b01be;
    }

    public static final class drawable {
        private drawable() {}

        public static final int side_bar_bg = 0x7f0202ab;
        public static final int tv_dialog_bg = 0x7f0202ee;
    }

    public static final class id {
        private id() {}

        public static final int item_touch_helper_previous_elevation = 0x7f12001b;
        public static final int tv_letter = 0x7f12003e;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0a00db;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] RecyclerView = { android.R.attr.orientation, android.R.attr.descendantFocusability, 
                R.attr.layoutManager,
                R.attr.spanCount,
                R.attr.reverseLayout,
                R.attr.stackFromEnd,
                0x7f010286,
                0x7f010287,
                0x7f010288,
                0x7f010289,
                0x7f01028a 
                };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    }
}
