/*
 * Assigns each string resource name an integer ID, held in a static field of a class that is never
 * instantiated. Names with the abc_ prefix cover action-bar, menu-shortcut, search-view and share
 * labels, while the rest cover the app name, a search menu title, a notification overflow text and
 * a default channel.
 */
package com.oplus.harassdetec;

public final class R$string {
    /**
     * These fields are static but not final, so they are not compile-time constants: every read
     * fetches the field's current value at runtime instead of having it inlined.
     */
    public static int abc_action_bar_home_description = 0x7f0d0000;
    public static int abc_action_bar_up_description = 0x7f0d0001;
    public static int abc_action_menu_overflow_description = 0x7f0d0002;
    public static int abc_action_mode_done = 0x7f0d0003;
    public static int abc_activity_chooser_view_see_all = 0x7f0d0004;
    public static int abc_activitychooserview_choose_application = 0x7f0d0005;
    public static int abc_capital_off = 0x7f0d0006;
    public static int abc_capital_on = 0x7f0d0007;
    public static int abc_menu_alt_shortcut_label = 0x7f0d0008;
    public static int abc_menu_ctrl_shortcut_label = 0x7f0d0009;
    public static int abc_menu_delete_shortcut_label = 0x7f0d000a;
    public static int abc_menu_enter_shortcut_label = 0x7f0d000b;
    public static int abc_menu_function_shortcut_label = 0x7f0d000c;
    public static int abc_menu_meta_shortcut_label = 0x7f0d000d;
    public static int abc_menu_shift_shortcut_label = 0x7f0d000e;
    public static int abc_menu_space_shortcut_label = 0x7f0d000f;
    public static int abc_menu_sym_shortcut_label = 0x7f0d0010;
    public static int abc_prepend_shortcut_label = 0x7f0d0011;
    public static int abc_search_hint = 0x7f0d0012;
    public static int abc_searchview_description_clear = 0x7f0d0013;
    public static int abc_searchview_description_query = 0x7f0d0014;
    public static int abc_searchview_description_search = 0x7f0d0015;
    public static int abc_searchview_description_submit = 0x7f0d0016;
    public static int abc_searchview_description_voice = 0x7f0d0017;
    public static int abc_shareactionprovider_share_with = 0x7f0d0018;
    public static int abc_shareactionprovider_share_with_application = 0x7f0d0019;
    public static int abc_toolbar_collapse_description = 0x7f0d001a;
    public static int app_name = 0x7f0d001b;
    /**
     * IDs rise by one from the first entry through app_name, but this entry jumps ahead, so the
     * IDs in this class are not one unbroken run.
     */
    public static int search_menu_title = 0x7f0d00b4;
    public static int status_bar_notification_info_overflow = 0x7f0d00b5;
    public static int system_default_channel = 0x7f0d00b6;

    /**
     * The private constructor blocks instantiation, so the class is reached only through its
     * static fields.
     */
    private R$string() {
    }
}
