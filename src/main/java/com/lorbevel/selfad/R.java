package com.lorbevel.selfad;

public final class R {
    public static final class attr {
        public static final int details_layout = 0x7f010000;
        public static final int listItem_layout = 0x7f010001;
        public static final int banner_layout = 0x7f010004;
        public static final int ttf_name = 0x7f01000d;
        public static final int sound = 0x7f010019;
        public static final int highlightColor = 0x7f010018;
        /** <p>This symbol has the value <code>2130771991</code>.
         */
        public static final int highlightImageColor = 0x7f010017;
        public static final int highlightPressed = 0x7f010016;
    }
    public static final class string {
        public static final int app_name = 0x7f090002;
        public static final int loading = 0x7f09000e;
        public static final int more_apps = 0x7f09000f;
        public static final int selfad_facebook_text = 0x7f090013;
    }
    public static final class drawable {
        public static final int selfad_app_header = 0x7f02004c;
        public static final int selfad_header_repeat = 0x7f02004d;
        public static final int selfad_list_divider = 0x7f02004e;
        public static final int ic_action_search = 0x7f02002a;
        public static final int more_apps = 0x7f02003e;
        public static final int selfad_logo = 0x7f02004f;
        public static final int facebook = 0x7f020025;
        public static final int ic_launcher = 0x7f02002b;
    }
    public static final class layout {
        public static final int activity_apps = 0x7f030000;
        public static final int applistview_header = 0x7f030008;
        public static final int selfad_listitem = 0x7f03000e;
        public static final int selfadbanner = 0x7f03000f;
        public static final int selfaddetails = 0x7f030010;
    }
    public static final class id {
        public static final int logo = 0x7f0b0033;
        public static final int relativeLayout = 0x7f0b0032;
        public static final int appListView = 0x7f0b0002;
        public static final int appIcon = 0x7f0b003c;
        public static final int appName = 0x7f0b003d;
        public static final int appDescription = 0x7f0b003e;
        public static final int appScreen1 = 0x7f0b003f;
        public static final int appScreen2 = 0x7f0b0040;
        public static final int appButton = 0x7f0b0041;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
    }
    public static final class styleable {
        /** Attributes that can be used with a AppDetailsPageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #AppDetailsPageView_details_layout com.lorbevel.selfad:details_layout}</code></td><td></td></tr>
         </table>
         @see #AppDetailsPageView_details_layout
         */
        public static final int[] AppDetailsPageView = {
                0x7f010000
        };
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#details_layout}
         attribute's value can be found in the {@link #AppDetailsPageView} array.
         
         
         @attr name com.lorbevel.selfad:details_layout
         */
        public static final int AppDetailsPageView_details_layout = 0;
        /** Attributes that can be used with a AppListView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #AppListView_listItem_layout com.lorbevel.selfad:listItem_layout}</code></td><td></td></tr>
         </table>
         @see #AppListView_listItem_layout
         */
        public static final int[] AppListView = {
                0x7f010001
        };
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#listItem_layout}
         attribute's value can be found in the {@link #AppListView} array.
         
         
         @attr name com.lorbevel.selfad:listItem_layout
         */
        public static final int AppListView_listItem_layout = 0;
        /** Attributes that can be used with a BannerView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #BannerView_banner_layout com.lorbevel.selfad:banner_layout}</code></td><td></td></tr>
         </table>
         @see #BannerView_banner_layout
         */
        public static final int[] BannerView = {
                0x7f010004
        };
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#banner_layout}
         attribute's value can be found in the {@link #BannerView} array.
         
         
         @attr name com.lorbevel.selfad:banner_layout
         */
        public static final int BannerView_banner_layout = 0;
        /** Attributes that can be used with a MyTextView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #MyTextView_ttf_name com.lorbevel.selfad:ttf_name}</code></td><td></td></tr>
         </table>
         @see #MyTextView_ttf_name
         */
        public static final int[] MyTextView = {
                0x7f01000d
        };
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#ttf_name}
         attribute's value can be found in the {@link #MyTextView} array.
         
         
         @attr name com.lorbevel.selfad:ttf_name
         */
        public static final int MyTextView_ttf_name = 0;
        /** Attributes that can be used with a SAutoBgButton.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SAutoBgButton_highlightPressed com.lorbevel.selfad:highlightPressed}</code></td><td></td></tr>
         <tr><td><code>{@link #SAutoBgButton_highlightImageColor com.lorbevel.selfad:highlightImageColor}</code></td><td></td></tr>
         <tr><td><code>{@link #SAutoBgButton_highlightColor com.lorbevel.selfad:highlightColor}</code></td><td></td></tr>
         <tr><td><code>{@link #SAutoBgButton_sound com.lorbevel.selfad:sound}</code></td><td></td></tr>
         </table>
         @see #SAutoBgButton_highlightPressed
         @see #SAutoBgButton_highlightColor
         @see #SAutoBgButton_highlightImageColor
         @see #SAutoBgButton_sound
         */
        public static final int[] SAutoBgButton = {
                0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#highlightPressed}
         attribute's value can be found in the {@link #SAutoBgButton} array.
         
         
         @attr name com.lorbevel.selfad:highlightPressed
         */
        public static final int SAutoBgButton_highlightPressed = 0;
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#highlightColor}
         attribute's value can be found in the {@link #SAutoBgButton} array.
         
         
         @attr name com.lorbevel.selfad:highlightColor
         */
        public static final int SAutoBgButton_highlightColor = 2;
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#highlightImageColor}
         attribute's value can be found in the {@link #SAutoBgButton} array.
         
         
         @attr name com.lorbevel.selfad:highlightImageColor
         */
        public static final int SAutoBgButton_highlightImageColor = 1;
        /**
         <p>This symbol is the offset where the {@link com.lorbevel.selfad.R.attr#sound}
         attribute's value can be found in the {@link #SAutoBgButton} array.
         
         
         @attr name com.lorbevel.selfad:sound
         */
        public static final int SAutoBgButton_sound = 3;
    }
}
