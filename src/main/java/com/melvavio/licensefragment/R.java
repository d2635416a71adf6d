package com.melvavio.licensefragment;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int layoutManager = 2130969110;
        public static final int lfLicenseBackgroundColor = 2130969182;
        public static final int lfLicenseChain = 2130969183;
        public static final int lfLicenseID = 2130969184;
        public static final int lfLicenseTextColor = 2130969185;
        public static final int lfTitleBackgroundColor = 2130969186;
        public static final int lfTitleTextColor = 2130969187;
        public static final int reverseLayout = 2130969358;
        public static final int spanCount = 2130969406;
        public static final int stackFromEnd = 2130969414;

        private attr() {
        }
    }

    public static final class color {
        public static final int license_fragment_background = 2131099800;
        public static final int license_fragment_background_item = 2131099801;
        public static final int license_fragment_text_color = 2131099802;
        public static final int license_fragment_text_color_item = 2131099803;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165266;
        public static final int activity_vertical_margin = 2131165267;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165405;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165406;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165407;

        private dimen() {
        }
    }

    public static final class id {
        public static final int GSON = 2131361797;
        public static final int LICENSE_FRAGMENT = 2131361798;
        public static final int OKHTTP = 2131361801;
        public static final int OTTO = 2131361802;
        public static final int PICASSO = 2131361803;
        public static final int RETROFIT = 2131361804;
        public static final int item_touch_helper_previous_elevation = 2131362211;
        public static final int listView = 2131362241;
        public static final int recyclerView = 2131362451;
        public static final int scrollView = 2131362490;
        public static final int tvItemLicense = 2131362691;
        public static final int tvItemTitle = 2131362692;
        public static final int tvLicense = 2131362694;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_list_view_license = 2131558483;
        public static final int fragment_recycler_view_license = 2131558484;
        public static final int fragment_scroll_view_license = 2131558485;
        public static final int layout_item_license = 2131558493;

        private layout() {
        }
    }

    public static final class raw {
        public static final int apache_license_v20 = 2131820544;
        public static final int bsd_2_clause = 2131820545;
        public static final int bsd_3_clause = 2131820546;
        public static final int epl_v10 = 2131820548;
        public static final int gpl_30 = 2131820550;
        public static final int mit_license = 2131820552;

        private raw() {
        }
    }

    public static final class string {
        public static final int license_fragment_library = 2131886293;

        private string() {
        }
    }

    public static final class styleable {
        public static final int LicenseFragment_lfLicenseBackgroundColor = 0;
        public static final int LicenseFragment_lfLicenseChain = 1;
        public static final int LicenseFragment_lfLicenseID = 2;
        public static final int LicenseFragment_lfLicenseTextColor = 3;
        public static final int LicenseFragment_lfTitleBackgroundColor = 4;
        public static final int LicenseFragment_lfTitleTextColor = 5;
        public static final int[] LicenseFragment = new int[]{2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130969110, 2130969358, 2130969406, 2130969414};

        private styleable() {
        }
    }
}
