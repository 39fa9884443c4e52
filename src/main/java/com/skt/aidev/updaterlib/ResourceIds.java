/*
 * Holds layout resource identifiers as int constants in a nested Layout class, which code such as
 * MainActivity passes to layout-inflating calls. The values are plain literals, so they stay
 * correct only while they match the ids assigned in the app's resource table. A mismatch makes
 * setContentView inflate a different layout or fail to find one.
 */
package com.skt.aidev.updaterlib;

public final class ResourceIds {

    /**
     * Entries are sorted by name and numbered consecutively, each one greater than the one before.
     * When layouts are added, removed or renumbered in the resources, these literals need updating
     * together with them.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item = 2131296256;
        public static final int abc_action_bar_up_container = 2131296257;
        public static final int abc_action_bar_view_list_nav_layout = 2131296258;
        public static final int abc_action_menu_item_layout = 2131296259;
        public static final int abc_action_menu_layout = 2131296260;
        public static final int abc_action_mode_bar = 2131296261;
        public static final int abc_action_mode_close_item_material = 2131296262;
        public static final int abc_activity_chooser_view = 2131296263;
        public static final int abc_activity_chooser_view_list_item = 2131296264;
        public static final int abc_alert_dialog_button_bar_material = 2131296265;
        public static final int abc_alert_dialog_material = 2131296266;
        public static final int abc_alert_dialog_title_material = 2131296267;
        public static final int abc_dialog_title_material = 2131296268;
        public static final int abc_expanded_menu_layout = 2131296269;
        public static final int abc_list_menu_item_checkbox = 2131296270;
        public static final int abc_list_menu_item_icon = 2131296271;
        public static final int abc_list_menu_item_layout = 2131296272;
        public static final int abc_list_menu_item_radio = 2131296273;
        public static final int abc_popup_menu_header_item_layout = 2131296274;
        public static final int abc_popup_menu_item_layout = 2131296275;
        public static final int abc_screen_content_include = 2131296276;
        public static final int abc_screen_simple = 2131296277;
        public static final int abc_screen_simple_overlay_action_mode = 2131296278;
        public static final int abc_screen_toolbar = 2131296279;
        public static final int abc_search_dropdown_item_icons_2line = 2131296280;
        public static final int abc_search_view = 2131296281;
        public static final int abc_select_dialog_material = 2131296282;
        /**
         * Passed by MainActivity.onCreate to setContentView as the screen's content.
         */
        public static final int activity_main = 2131296283;
        public static final int notification_action = 2131296284;
        public static final int notification_action_tombstone = 2131296285;
        public static final int notification_media_action = 2131296286;
        public static final int notification_media_cancel_action = 2131296287;
        public static final int notification_template_big_media = 2131296288;
        public static final int notification_template_big_media_custom = 2131296289;
        public static final int notification_template_big_media_narrow = 2131296290;
        public static final int notification_template_big_media_narrow_custom = 2131296291;
        public static final int notification_template_custom_big = 2131296292;
        public static final int notification_template_icon_group = 2131296293;
        public static final int notification_template_lines_media = 2131296294;
        public static final int notification_template_media = 2131296295;
        public static final int notification_template_media_custom = 2131296296;
        public static final int notification_template_part_chronometer = 2131296297;
        public static final int notification_template_part_time = 2131296298;
        public static final int select_dialog_item_material = 2131296299;
        public static final int select_dialog_multichoice_material = 2131296300;
        public static final int select_dialog_singlechoice_material = 2131296301;
        public static final int support_simple_spinner_dropdown_item = 2131296302;
    }
}
