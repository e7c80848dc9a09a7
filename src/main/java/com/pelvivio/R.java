package com.pelvivio;

public final class R {

    public static final class animator {
        public static int fragment_close_enter = 2130837504;
        public static int fragment_close_exit = 2130837505;
        public static int fragment_fade_enter = 2130837506;
        public static int fragment_fade_exit = 2130837507;
        public static int fragment_open_enter = 2130837508;
        public static int fragment_open_exit = 2130837509;
        private animator() {
        }
    }

    public static final class attr {
        public static int action = 2130903040;
        public static int alpha = 2130903041;
        public static int argType = 2130903042;
        public static int buttonSize = 2130903043;
        public static int circleCrop = 2130903044;
        public static int colorScheme = 2130903045;
        public static int data = 2130903046;
        public static int dataPattern = 2130903047;
        public static int destination = 2130903048;
        public static int enterAnim = 2130903049;
        public static int exitAnim = 2130903050;
        public static int font = 2130903051;
        public static int fontProviderAuthority = 2130903052;
        public static int fontProviderCerts = 2130903053;
        public static int fontProviderFetchStrategy = 2130903054;
        public static int fontProviderFetchTimeout = 2130903055;
        public static int fontProviderPackage = 2130903056;
        public static int fontProviderQuery = 2130903057;
        public static int fontProviderSystemFontFamily = 2130903058;
        public static int fontStyle = 2130903059;
        public static int fontVariationSettings = 2130903060;
        public static int fontWeight = 2130903061;
        public static int graph = 2130903062;
        public static int imageAspectRatio = 2130903063;
        public static int imageAspectRatioAdjust = 2130903064;
        public static int lStar = 2130903065;
        public static int launchSingleTop = 2130903066;
        public static int mimeType = 2130903067;
        public static int navGraph = 2130903068;
        public static int nestedScrollViewStyle = 2130903069;
        public static int nullable = 2130903070;
        public static int popEnterAnim = 2130903071;
        public static int popExitAnim = 2130903072;
        public static int popUpTo = 2130903073;
        public static int popUpToInclusive = 2130903074;
        public static int popUpToSaveState = 2130903075;
        public static int queryPatterns = 2130903076;
        public static int restoreState = 2130903077;
        public static int route = 2130903078;
        public static int scopeUris = 2130903079;
        public static int shortcutMatchRequired = 2130903080;
        public static int startDestination = 2130903081;
        public static int targetPackage = 2130903082;
        public static int ttcIndex = 2130903083;
        public static int uri = 2130903084;
        private attr() {
        }
    }

    public static final class bool {
        public static int enable_system_alarm_service_default = 2130968576;
        public static int enable_system_foreground_service_default = 2130968577;
        public static int enable_system_job_service_default = 2130968578;
        public static int workmanager_test_configuration = 2130968579;
        private bool() {
        }
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131034112;
        public static int androidx_core_secondary_text_default_material_light = 2131034113;
        public static int background_light = 2131034114;
        public static int black = 2131034115;
        public static int call_notification_answer_color = 2131034116;
        public static int call_notification_decline_color = 2131034117;
        public static int common_google_signin_btn_text_dark = 2131034118;
        public static int common_google_signin_btn_text_dark_default = 2131034119;
        public static int common_google_signin_btn_text_dark_disabled = 2131034120;
        public static int common_google_signin_btn_text_dark_focused = 2131034121;
        public static int common_google_signin_btn_text_dark_pressed = 2131034122;
        public static int common_google_signin_btn_text_light = 2131034123;
        public static int common_google_signin_btn_text_light_default = 2131034124;
        public static int common_google_signin_btn_text_light_disabled = 2131034125;
        public static int common_google_signin_btn_text_light_focused = 2131034126;
        public static int common_google_signin_btn_text_light_pressed = 2131034127;
        public static int common_google_signin_btn_tint = 2131034128;
        public static int ic_launcher_background = 2131034129;
        public static int notification_action_color_filter = 2131034130;
        public static int notification_icon_bg_color = 2131034131;
        public static int orange_primary = 2131034132;
        public static int orange_secondary = 2131034133;
        public static int vector_tint_color = 2131034134;
        public static int vector_tint_theme_color = 2131034135;
        public static int white = 2131034136;
        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099648;
        public static int compat_button_inset_vertical_material = 2131099649;
        public static int compat_button_padding_horizontal_material = 2131099650;
        public static int compat_button_padding_vertical_material = 2131099651;
        public static int compat_control_corner_material = 2131099652;
        public static int compat_notification_large_icon_max_height = 2131099653;
        public static int compat_notification_large_icon_max_width = 2131099654;
        public static int notification_action_icon_size = 2131099655;
        public static int notification_action_text_size = 2131099656;
        public static int notification_big_circle_margin = 2131099657;
        public static int notification_content_margin_start = 2131099658;
        public static int notification_large_icon_height = 2131099659;
        public static int notification_large_icon_width = 2131099660;
        public static int notification_main_column_padding_top = 2131099661;
        public static int notification_media_narrow_margin = 2131099662;
        public static int notification_right_icon_size = 2131099663;
        public static int notification_right_side_padding_top = 2131099664;
        public static int notification_small_icon_background_padding = 2131099665;
        public static int notification_small_icon_size_as_large = 2131099666;
        public static int notification_subtext_size = 2131099667;
        public static int notification_top_pad = 2131099668;
        public static int notification_top_pad_large_text = 2131099669;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int abc_vector_test = 2131165184;
        public static int common_full_open_on_phone = 2131165185;
        public static int common_google_signin_btn_icon_dark = 2131165186;
        public static int common_google_signin_btn_icon_dark_focused = 2131165187;
        public static int common_google_signin_btn_icon_dark_normal = 2131165188;
        public static int common_google_signin_btn_icon_dark_normal_background = 2131165189;
        public static int common_google_signin_btn_icon_disabled = 2131165190;
        public static int common_google_signin_btn_icon_light = 2131165191;
        public static int common_google_signin_btn_icon_light_focused = 2131165192;
        public static int common_google_signin_btn_icon_light_normal = 2131165193;
        public static int common_google_signin_btn_icon_light_normal_background = 2131165194;
        public static int common_google_signin_btn_text_dark = 2131165195;
        public static int common_google_signin_btn_text_dark_focused = 2131165196;
        public static int common_google_signin_btn_text_dark_normal = 2131165197;
        public static int common_google_signin_btn_text_dark_normal_background = 2131165198;
        public static int common_google_signin_btn_text_disabled = 2131165199;
        public static int common_google_signin_btn_text_light = 2131165200;
        public static int common_google_signin_btn_text_light_focused = 2131165201;
        public static int common_google_signin_btn_text_light_normal = 2131165202;
        public static int common_google_signin_btn_text_light_normal_background = 2131165203;
        public static int googleg_disabled_color_18 = 2131165204;
        public static int googleg_standard_color_18 = 2131165205;
        public static int ic_call_answer = 2131165206;
        public static int ic_call_answer_low = 2131165207;
        public static int ic_call_answer_video = 2131165208;
        public static int ic_call_answer_video_low = 2131165209;
        public static int ic_call_decline = 2131165210;
        public static int ic_call_decline_low = 2131165211;
        public static int ic_launcher_foreground = 2131165212;
        public static int ic_other_sign_in = 2131165213;
        public static int ic_passkey = 2131165214;
        public static int ic_password = 2131165215;
        public static int notification_action_background = 2131165216;
        public static int notification_bg = 2131165217;
        public static int notification_bg_low = 2131165218;
        public static int notification_bg_low_normal = 2131165219;
        public static int notification_bg_low_pressed = 2131165220;
        public static int notification_bg_normal = 2131165221;
        public static int notification_bg_normal_pressed = 2131165222;
        public static int notification_icon_background = 2131165223;
        public static int notification_oversize_large_icon_bg = 2131165224;
        public static int notification_template_icon_bg = 2131165225;
        public static int notification_template_icon_low_bg = 2131165226;
        public static int notification_tile_bg = 2131165227;
        public static int notify_panel_notification_icon_bg = 2131165228;
        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131230720;
        public static int accessibility_custom_action_0 = 2131230721;
        public static int accessibility_custom_action_1 = 2131230722;
        public static int accessibility_custom_action_10 = 2131230723;
        public static int accessibility_custom_action_11 = 2131230724;
        public static int accessibility_custom_action_12 = 2131230725;
        public static int accessibility_custom_action_13 = 2131230726;
        public static int accessibility_custom_action_14 = 2131230727;
        public static int accessibility_custom_action_15 = 2131230728;
        public static int accessibility_custom_action_16 = 2131230729;
        public static int accessibility_custom_action_17 = 2131230730;
        public static int accessibility_custom_action_18 = 2131230731;
        public static int accessibility_custom_action_19 = 2131230732;
        public static int accessibility_custom_action_2 = 2131230733;
        public static int accessibility_custom_action_20 = 2131230734;
        public static int accessibility_custom_action_21 = 2131230735;
        public static int accessibility_custom_action_22 = 2131230736;
        public static int accessibility_custom_action_23 = 2131230737;
        public static int accessibility_custom_action_24 = 2131230738;
        public static int accessibility_custom_action_25 = 2131230739;
        public static int accessibility_custom_action_26 = 2131230740;
        public static int accessibility_custom_action_27 = 2131230741;
        public static int accessibility_custom_action_28 = 2131230742;
        public static int accessibility_custom_action_29 = 2131230743;
        public static int accessibility_custom_action_3 = 2131230744;
        public static int accessibility_custom_action_30 = 2131230745;
        public static int accessibility_custom_action_31 = 2131230746;
        public static int accessibility_custom_action_4 = 2131230747;
        public static int accessibility_custom_action_5 = 2131230748;
        public static int accessibility_custom_action_6 = 2131230749;
        public static int accessibility_custom_action_7 = 2131230750;
        public static int accessibility_custom_action_8 = 2131230751;
        public static int accessibility_custom_action_9 = 2131230752;
        public static int action_container = 2131230753;
        public static int action_divider = 2131230754;
        public static int action_image = 2131230755;
        public static int action_text = 2131230756;
        public static int actions = 2131230757;
        public static int adjust_height = 2131230758;
        public static int adjust_width = 2131230759;
        public static int androidx_compose_ui_view_composition_context = 2131230760;
        public static int async = 2131230761;
        public static int auto = 2131230762;
        public static int blocking = 2131230763;
        public static int chronometer = 2131230764;
        public static int coil_request_manager = 2131230765;
        public static int compose_view_saveable_id_tag = 2131230766;
        public static int consume_window_insets_tag = 2131230767;
        public static int dark = 2131230768;
        public static int dialog_button = 2131230769;
        public static int edit_text_id = 2131230770;
        public static int forever = 2131230771;
        public static int fragment_container_view_tag = 2131230772;
        public static int hide_graphics_layer_in_inspector_tag = 2131230773;
        public static int hide_ime_id = 2131230774;
        public static int hide_in_inspector_tag = 2131230775;
        public static int icon = 2131230776;
        public static int icon_group = 2131230777;
        public static int icon_only = 2131230778;
        public static int info = 2131230779;
        public static int inspection_slot_table_set = 2131230780;
        public static int is_pooling_container_tag = 2131230781;
        public static int italic = 2131230782;
        public static int light = 2131230783;
        public static int line1 = 2131230784;
        public static int line3 = 2131230785;
        public static int nav_controller_view_tag = 2131230786;
        public static int none = 2131230787;
        public static int normal = 2131230788;
        public static int notification_background = 2131230789;
        public static int notification_main_column = 2131230790;
        public static int notification_main_column_container = 2131230791;
        public static int pooling_container_listener_holder_tag = 2131230792;
        public static int report_drawn = 2131230793;
        public static int right_icon = 2131230794;
        public static int right_side = 2131230795;
        public static int special_effects_controller_view_tag = 2131230796;
        public static int standard = 2131230797;
        public static int tag_accessibility_actions = 2131230798;
        public static int tag_accessibility_clickable_spans = 2131230799;
        public static int tag_accessibility_heading = 2131230800;
        public static int tag_accessibility_pane_title = 2131230801;
        public static int tag_on_apply_window_listener = 2131230802;
        public static int tag_on_receive_content_listener = 2131230803;
        public static int tag_on_receive_content_mime_types = 2131230804;
        public static int tag_screen_reader_focusable = 2131230805;
        public static int tag_state_description = 2131230806;
        public static int tag_transition_group = 2131230807;
        public static int tag_unhandled_key_event_manager = 2131230808;
        public static int tag_unhandled_key_listeners = 2131230809;
        public static int tag_window_insets_animation_callback = 2131230810;
        public static int text = 2131230811;
        public static int text2 = 2131230812;
        public static int time = 2131230813;
        public static int title = 2131230814;
        public static int view_tree_lifecycle_owner = 2131230815;
        public static int view_tree_on_back_pressed_dispatcher_owner = 2131230816;
        public static int view_tree_saved_state_registry_owner = 2131230817;
        public static int view_tree_view_model_store_owner = 2131230818;
        public static int visible_removing_fragment_view_tag = 2131230819;
        public static int wide = 2131230820;
        public static int wrapped_composition_tag = 2131230821;
        private id() {
        }
    }

    public static final class integer {
        public static int google_play_services_version = 2131296256;
        public static int m3c_window_layout_in_display_cutout_mode = 2131296257;
        public static int status_bar_notification_info_maxnum = 2131296258;
        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131361792;
        public static int ime_base_split_test_activity = 2131361793;
        public static int ime_secondary_split_test_activity = 2131361794;
        public static int notification_action = 2131361795;
        public static int notification_action_tombstone = 2131361796;
        public static int notification_template_custom_big = 2131361797;
        public static int notification_template_icon_group = 2131361798;
        public static int notification_template_part_chronometer = 2131361799;
        public static int notification_template_part_time = 2131361800;
        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;
        private mipmap() {
        }
    }

    public static final class string {
        public static int add = 2131492864;
        public static int android_credentials_TYPE_PASSWORD_CREDENTIAL = 2131492865;
        public static int androidx_credentials_TYPE_PUBLIC_KEY_CREDENTIAL = 2131492866;
        public static int androidx_startup = 2131492867;
        public static int app_name = 2131492868;
        public static int assignee = 2131492869;
        public static int attach_photo = 2131492870;
        public static int auth_error = 2131492871;
        public static int call_notification_answer_action = 2131492872;
        public static int call_notification_answer_video_action = 2131492873;
        public static int call_notification_decline_action = 2131492874;
        public static int call_notification_hang_up_action = 2131492875;
        public static int call_notification_incoming_text = 2131492876;
        public static int call_notification_ongoing_text = 2131492877;
        public static int call_notification_screening_text = 2131492878;
        public static int cancel = 2131492879;
        public static int category = 2131492880;
        public static int category_household = 2131492881;
        public static int category_pharmacy = 2131492882;
        public static int category_products = 2131492883;
        public static int close_drawer = 2131492884;
        public static int close_sheet = 2131492885;
        public static int common_google_play_services_enable_button = 2131492886;
        public static int common_google_play_services_enable_text = 2131492887;
        public static int common_google_play_services_enable_title = 2131492888;
        public static int common_google_play_services_install_button = 2131492889;
        public static int common_google_play_services_install_text = 2131492890;
        public static int common_google_play_services_install_title = 2131492891;
        public static int common_google_play_services_notification_channel_name = 2131492892;
        public static int common_google_play_services_notification_ticker = 2131492893;
        public static int common_google_play_services_unknown_issue = 2131492894;
        public static int common_google_play_services_unsupported_text = 2131492895;
        public static int common_google_play_services_update_button = 2131492896;
        public static int common_google_play_services_update_text = 2131492897;
        public static int common_google_play_services_update_title = 2131492898;
        public static int common_google_play_services_updating_text = 2131492899;
        public static int common_google_play_services_wear_update_text = 2131492900;
        public static int common_open_on_phone = 2131492901;
        public static int common_signin_button_text = 2131492902;
        public static int common_signin_button_text_long = 2131492903;
        public static int completed = 2131492904;
        public static int create_family = 2131492905;
        public static int default_error_message = 2131492906;
        public static int default_popup_window_title = 2131492907;
        public static int delete = 2131492908;
        public static int dropdown_menu = 2131492909;
        public static int due_date = 2131492910;
        public static int edit = 2131492911;
        public static int error = 2131492912;
        public static int event_date = 2131492913;
        public static int event_time = 2131492914;
        public static int event_title = 2131492915;
        public static int events_today = 2131492916;
        public static int family_members = 2131492917;
        public static int family_name = 2131492918;
        public static int get_started = 2131492919;
        public static int in_progress = 2131492920;
        public static int indeterminate = 2131492921;
        public static int invite_code = 2131492922;
        public static int item_name = 2131492923;
        public static int join_family = 2131492924;
        public static int last_sync = 2131492925;
        public static int loading = 2131492926;
        public static int m3c_bottom_sheet_collapse_description = 2131492927;
        public static int m3c_bottom_sheet_dismiss_description = 2131492928;
        public static int m3c_bottom_sheet_drag_handle_description = 2131492929;
        public static int m3c_bottom_sheet_expand_description = 2131492930;
        public static int m3c_bottom_sheet_pane_title = 2131492931;
        public static int m3c_date_input_headline = 2131492932;
        public static int m3c_date_input_headline_description = 2131492933;
        public static int m3c_date_input_invalid_for_pattern = 2131492934;
        public static int m3c_date_input_invalid_not_allowed = 2131492935;
        public static int m3c_date_input_invalid_year_range = 2131492936;
        public static int m3c_date_input_label = 2131492937;
        public static int m3c_date_input_no_input_description = 2131492938;
        public static int m3c_date_input_title = 2131492939;
        public static int m3c_date_picker_headline = 2131492940;
        public static int m3c_date_picker_headline_description = 2131492941;
        public static int m3c_date_picker_navigate_to_year_description = 2131492942;
        public static int m3c_date_picker_no_selection_description = 2131492943;
        public static int m3c_date_picker_scroll_to_earlier_years = 2131492944;
        public static int m3c_date_picker_scroll_to_later_years = 2131492945;
        public static int m3c_date_picker_switch_to_calendar_mode = 2131492946;
        public static int m3c_date_picker_switch_to_day_selection = 2131492947;
        public static int m3c_date_picker_switch_to_input_mode = 2131492948;
        public static int m3c_date_picker_switch_to_next_month = 2131492949;
        public static int m3c_date_picker_switch_to_previous_month = 2131492950;
        public static int m3c_date_picker_switch_to_year_selection = 2131492951;
        public static int m3c_date_picker_title = 2131492952;
        public static int m3c_date_picker_today_description = 2131492953;
        public static int m3c_date_picker_year_picker_pane_title = 2131492954;
        public static int m3c_date_range_input_invalid_range_input = 2131492955;
        public static int m3c_date_range_input_title = 2131492956;
        public static int m3c_date_range_picker_day_in_range = 2131492957;
        public static int m3c_date_range_picker_end_headline = 2131492958;
        public static int m3c_date_range_picker_scroll_to_next_month = 2131492959;
        public static int m3c_date_range_picker_scroll_to_previous_month = 2131492960;
        public static int m3c_date_range_picker_start_headline = 2131492961;
        public static int m3c_date_range_picker_title = 2131492962;
        public static int m3c_dialog = 2131492963;
        public static int m3c_dropdown_menu_collapsed = 2131492964;
        public static int m3c_dropdown_menu_expanded = 2131492965;
        public static int m3c_dropdown_menu_toggle = 2131492966;
        public static int m3c_search_bar_search = 2131492967;
        public static int m3c_snackbar_dismiss = 2131492968;
        public static int m3c_suggestions_available = 2131492969;
        public static int m3c_time_picker_am = 2131492970;
        public static int m3c_time_picker_hour = 2131492971;
        public static int m3c_time_picker_hour_24h_suffix = 2131492972;
        public static int m3c_time_picker_hour_selection = 2131492973;
        public static int m3c_time_picker_hour_suffix = 2131492974;
        public static int m3c_time_picker_hour_text_field = 2131492975;
        public static int m3c_time_picker_minute = 2131492976;
        public static int m3c_time_picker_minute_selection = 2131492977;
        public static int m3c_time_picker_minute_suffix = 2131492978;
        public static int m3c_time_picker_minute_text_field = 2131492979;
        public static int m3c_time_picker_period_toggle_description = 2131492980;
        public static int m3c_time_picker_pm = 2131492981;
        public static int m3c_tooltip_long_press_label = 2131492982;
        public static int m3c_tooltip_pane_description = 2131492983;
        public static int nav_calendar = 2131492984;
        public static int nav_more = 2131492985;
        public static int nav_notes = 2131492986;
        public static int nav_shopping = 2131492987;
        public static int nav_tasks = 2131492988;
        public static int nav_today = 2131492989;
        public static int nav_wishlist = 2131492990;
        public static int navigation_menu = 2131492991;
        public static int new_event = 2131492992;
        public static int new_item = 2131492993;
        public static int new_note = 2131492994;
        public static int new_task = 2131492995;
        public static int new_wish = 2131492996;
        public static int no_events = 2131492997;
        public static int no_shopping_items = 2131492998;
        public static int no_tasks = 2131492999;
        public static int not_selected = 2131493000;
        public static int note_content = 2131493001;
        public static int note_title = 2131493002;
        public static int offline_mode = 2131493003;
        public static int ok = 2131493004;
        public static int personal = 2131493005;
        public static int pinned = 2131493006;
        public static int purchased = 2131493007;
        public static int quantity = 2131493008;
        public static int range_end = 2131493009;
        public static int range_start = 2131493010;
        public static int recurring = 2131493011;
        public static int reminder = 2131493012;
        public static int repeat = 2131493013;
        public static int reserve = 2131493014;
        public static int reserved = 2131493015;
        public static int retry = 2131493016;
        public static int save = 2131493017;
        public static int selected = 2131493018;
        public static int shared = 2131493019;
        public static int shopping_list = 2131493020;
        public static int sign_in = 2131493021;
        public static int sign_in_with_google = 2131493022;
        public static int sign_out = 2131493023;
        public static int state_empty = 2131493024;
        public static int state_off = 2131493025;
        public static int state_on = 2131493026;
        public static int status_bar_notification_info_overflow = 2131493027;
        public static int switch_role = 2131493028;
        public static int sync_error = 2131493029;
        public static int sync_success = 2131493030;
        public static int syncing = 2131493031;
        public static int tab = 2131493032;
        public static int task_description = 2131493033;
        public static int task_title = 2131493034;
        public static int tasks_today = 2131493035;
        public static int template_percent = 2131493036;
        public static int today = 2131493037;
        public static int tooltip_description = 2131493038;
        public static int tooltip_label = 2131493039;
        public static int welcome_subtitle = 2131493040;
        public static int welcome_title = 2131493041;
        public static int wish_title = 2131493042;
        public static int wish_url = 2131493043;
        public static int wishlist = 2131493044;
        private string() {
        }
    }

    public static final class style {
        public static int DialogWindowTheme = 2131558400;
        public static int EdgeToEdgeFloatingDialogTheme = 2131558401;
        public static int EdgeToEdgeFloatingDialogWindowTheme = 2131558402;
        public static int FloatingDialogTheme = 2131558403;
        public static int FloatingDialogWindowTheme = 2131558404;
        public static int TextAppearance_Compat_Notification = 2131558405;
        public static int TextAppearance_Compat_Notification_Info = 2131558406;
        public static int TextAppearance_Compat_Notification_Line2 = 2131558407;
        public static int TextAppearance_Compat_Notification_Time = 2131558408;
        public static int TextAppearance_Compat_Notification_Title = 2131558409;
        public static int Theme_PelviVio = 2131558410;
        public static int Theme_Hidden = 2131558411;
        public static int Widget_Compat_NotificationActionContainer = 2131558412;
        public static int Widget_Compat_NotificationActionText = 2131558413;
        private style() {
        }
    }

    public static final class styleable {
        public static int ActivityNavigator_action = 1;
        public static int ActivityNavigator_android_name = 0;
        public static int ActivityNavigator_data = 2;
        public static int ActivityNavigator_dataPattern = 3;
        public static int ActivityNavigator_targetPackage = 4;
        public static int AnimatedStateListDrawableCompat_android_constantSize = 3;
        public static int AnimatedStateListDrawableCompat_android_dither = 0;
        public static int AnimatedStateListDrawableCompat_android_enterFadeDuration = 4;
        public static int AnimatedStateListDrawableCompat_android_exitFadeDuration = 5;
        public static int AnimatedStateListDrawableCompat_android_variablePadding = 2;
        public static int AnimatedStateListDrawableCompat_android_visible = 1;
        public static int AnimatedStateListDrawableItem_android_drawable = 1;
        public static int AnimatedStateListDrawableItem_android_id = 0;
        public static int AnimatedStateListDrawableTransition_android_drawable = 0;
        public static int AnimatedStateListDrawableTransition_android_fromId = 2;
        public static int AnimatedStateListDrawableTransition_android_reversible = 3;
        public static int AnimatedStateListDrawableTransition_android_toId = 1;
        public static int Capability_queryPatterns = 0;
        public static int Capability_shortcutMatchRequired = 1;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int LoadingImageView_circleCrop = 0;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        public static int NavAction_android_id = 0;
        public static int NavAction_destination = 1;
        public static int NavAction_enterAnim = 2;
        public static int NavAction_exitAnim = 3;
        public static int NavAction_launchSingleTop = 4;
        public static int NavAction_popEnterAnim = 5;
        public static int NavAction_popExitAnim = 6;
        public static int NavAction_popUpTo = 7;
        public static int NavAction_popUpToInclusive = 8;
        public static int NavAction_popUpToSaveState = 9;
        public static int NavAction_restoreState = 10;
        public static int NavArgument_android_defaultValue = 1;
        public static int NavArgument_android_name = 0;
        public static int NavArgument_argType = 2;
        public static int NavArgument_nullable = 3;
        public static int NavDeepLink_action = 1;
        public static int NavDeepLink_android_autoVerify = 0;
        public static int NavDeepLink_mimeType = 2;
        public static int NavDeepLink_uri = 3;
        public static int NavGraphNavigator_startDestination = 0;
        public static int NavHost_navGraph = 0;
        public static int NavInclude_graph = 0;
        public static int Navigator_android_id = 1;
        public static int Navigator_android_label = 0;
        public static int Navigator_route = 2;
        public static int SignInButton_buttonSize = 0;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;
        public static int StateListDrawableItem_android_drawable = 0;
        public static int StateListDrawable_android_constantSize = 3;
        public static int StateListDrawable_android_dither = 0;
        public static int StateListDrawable_android_enterFadeDuration = 4;
        public static int StateListDrawable_android_exitFadeDuration = 5;
        public static int StateListDrawable_android_variablePadding = 2;
        public static int StateListDrawable_android_visible = 1;
        public static int[] ActivityNavigator = {16842755, 2130903040, 2130903046, 2130903047, 2130903082};
        public static int[] AnimatedStateListDrawableCompat = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static int[] AnimatedStateListDrawableItem = {16842960, 16843161};
        public static int[] AnimatedStateListDrawableTransition = {16843161, 16843849, 16843850, 16843851};
        public static int[] Capability = {2130903076, 2130903080};
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903041, 2130903065};
        public static int[] FontFamily = {2130903052, 2130903053, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903051, 2130903059, 2130903060, 2130903061, 2130903083};
        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int[] FragmentContainerView = {16842755, 16842961};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int[] LoadingImageView = {2130903044, 2130903063, 2130903064};
        public static int[] NavAction = {16842960, 2130903048, 2130903049, 2130903050, 2130903066, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903077};
        public static int[] NavArgument = {16842755, 16843245, 2130903042, 2130903070};
        public static int[] NavDeepLink = {16844014, 2130903040, 2130903067, 2130903084};
        public static int[] NavGraphNavigator = {2130903081};
        public static int[] NavHost = {2130903068};
        public static int[] NavInclude = {2130903062};
        public static int[] Navigator = {16842753, 16842960, 2130903078};
        public static int[] SignInButton = {2130903043, 2130903045, 2130903079};
        public static int[] StateListDrawable = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static int[] StateListDrawableItem = {16843161};
        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131689472;
        public static int data_extraction_rules = 2131689473;
        public static int file_paths = 2131689474;
        public static int network_security_config = 2131689475;
        private xml() {
        }
    }

    private R() {
    }

    public static final class anim {
        public static int fragment_fast_out_extra_slow_in = 2130771968;
        private anim() {
        }
    }
}
