package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130903510;
        public static int fastScrollHorizontalThumbDrawable = 2130903511;
        public static int fastScrollHorizontalTrackDrawable = 2130903512;
        public static int fastScrollVerticalThumbDrawable = 2130903513;
        public static int fastScrollVerticalTrackDrawable = 2130903514;
        public static int layoutManager = 2130903667;
        public static int recyclerViewStyle = 2130903964;
        public static int reverseLayout = 2130903970;
        public static int spanCount = 2130904028;
        public static int stackFromEnd = 2130904039;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131099792;
        public static int fastscroll_margin = 2131099793;
        public static int fastscroll_minimum_range = 2131099794;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099802;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099803;
        public static int item_touch_helper_swipe_escape_velocity = 2131099804;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131230969;

        private id() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with RecyclerView.
         */
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130903510, 2130903511, 2130903512,
                2130903513, 2130903514, 2130903667, 2130903970, 2130904028, 2130904039};
        /**
         * @attr name android:clipToPadding
         */
        public static int RecyclerView_android_clipToPadding = 1;
        /**
         * @attr name android:descendantFocusability
         */
        public static int RecyclerView_android_descendantFocusability = 2;
        /**
         * @attr name android:orientation
         */
        public static int RecyclerView_android_orientation = 0;
        /**
         * attr name = fastScrollEnabled
         */
        public static int RecyclerView_fastScrollEnabled = 3;
        /**
         * attr name= fastScrollHorizontalThumbDrawable
         */
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /**
         * attr name= fastScrollHorizontalTrackDrawable
         */
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /**
         * attr name= fastScrollVerticalThumbDrawable
         */
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /**
         * attr name= fastScrollVerticalTrackDrawable
         */
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /**
         * attr name= layoutManager
         */
        public static int RecyclerView_layoutManager = 8;
        /**
         * attr name= reverseLayout
         */
        public static int RecyclerView_reverseLayout = 9;
        /**
         * attr name= spanCount
         */
        public static int RecyclerView_spanCount = 10;
        /**
         * attr name= stackFromEnd
         */
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
