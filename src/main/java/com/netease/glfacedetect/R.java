package com.netease.glfacedetect;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int an_gl_facedetect_dialog_enter_down = 2130775800;
        public static int an_gl_facedetect_dialog_exit_up = 2130775801;
        public static int gl_facedetect_rotate_upload_process = 2130775802;

        private anim() {
        }
    }

    public static final class attr {
        public static int bar_color = 2130904087;
        public static int gl_facedetect_cameraAudio = 2130904088;
        public static int gl_facedetect_cameraAudioBitRate = 2130904089;
        public static int gl_facedetect_cameraAutoFocusResetDelay = 2130904090;
        public static int gl_facedetect_cameraExperimental = 2130904091;
        public static int gl_facedetect_cameraFacing = 2130904092;
        public static int gl_facedetect_cameraFlash = 2130904093;
        public static int gl_facedetect_cameraGestureLongTap = 2130904094;
        public static int gl_facedetect_cameraGesturePinch = 2130904095;
        public static int gl_facedetect_cameraGestureScrollHorizontal = 2130904096;
        public static int gl_facedetect_cameraGestureScrollVertical = 2130904097;
        public static int gl_facedetect_cameraGestureTap = 2130904098;
        public static int gl_facedetect_cameraGrid = 2130904099;
        public static int gl_facedetect_cameraGridColor = 2130904100;
        public static int gl_facedetect_cameraHdr = 2130904101;
        public static int gl_facedetect_cameraMode = 2130904102;
        public static int gl_facedetect_cameraPictureSizeAspectRatio = 2130904103;
        public static int gl_facedetect_cameraPictureSizeBiggest = 2130904104;
        public static int gl_facedetect_cameraPictureSizeMaxArea = 2130904105;
        public static int gl_facedetect_cameraPictureSizeMaxHeight = 2130904106;
        public static int gl_facedetect_cameraPictureSizeMaxWidth = 2130904107;
        public static int gl_facedetect_cameraPictureSizeMinArea = 2130904108;
        public static int gl_facedetect_cameraPictureSizeMinHeight = 2130904109;
        public static int gl_facedetect_cameraPictureSizeMinWidth = 2130904110;
        public static int gl_facedetect_cameraPictureSizeSmallest = 2130904111;
        public static int gl_facedetect_cameraPlaySounds = 2130904112;
        public static int gl_facedetect_cameraSnapshotMaxHeight = 2130904113;
        public static int gl_facedetect_cameraSnapshotMaxWidth = 2130904114;
        public static int gl_facedetect_cameraVideoBitRate = 2130904115;
        public static int gl_facedetect_cameraVideoCodec = 2130904116;
        public static int gl_facedetect_cameraVideoMaxDuration = 2130904117;
        public static int gl_facedetect_cameraVideoMaxSize = 2130904118;
        public static int gl_facedetect_cameraVideoSizeAspectRatio = 2130904119;
        public static int gl_facedetect_cameraVideoSizeBiggest = 2130904120;
        public static int gl_facedetect_cameraVideoSizeMaxArea = 2130904121;
        public static int gl_facedetect_cameraVideoSizeMaxHeight = 2130904122;
        public static int gl_facedetect_cameraVideoSizeMaxWidth = 2130904123;
        public static int gl_facedetect_cameraVideoSizeMinArea = 2130904124;
        public static int gl_facedetect_cameraVideoSizeMinHeight = 2130904125;
        public static int gl_facedetect_cameraVideoSizeMinWidth = 2130904126;
        public static int gl_facedetect_cameraVideoSizeSmallest = 2130904127;
        public static int gl_facedetect_cameraWhiteBalance = 2130904128;
        public static int gl_facedetect_civ_border_color = 2130904129;
        public static int gl_facedetect_civ_border_overlay = 2130904130;
        public static int gl_facedetect_civ_border_width = 2130904131;
        public static int gl_facedetect_civ_circle_background_color = 2130904132;
        public static int maxHeight = 2130903614;

        private attr() {
        }
    }

    public static final class color {
        public static int ce_gl_facedetect_sms_code = 2131034715;
        public static int gl_facedetect_666666 = 2131034716;
        public static int gl_facedetect_activity_live_stream_bg = 2131034717;
        public static int gl_facedetect_bgColorPrimaryDialog = 2131034718;
        public static int gl_facedetect_bgColorSecondaryDialog = 2131034719;
        public static int gl_facedetect_black_alpha_40 = 2131034720;
        public static int gl_facedetect_colorPrimary = 2131034721;
        public static int gl_facedetect_colorPrimaryDark = 2131034722;
        public static int gl_facedetect_dialogTextColorEmphasize = 2131034723;
        public static int gl_facedetect_dividerColor = 2131034724;
        public static int gl_facedetect_short_video_face_detect_text_color = 2131034725;
        public static int gl_facedetect_textColorEmphasize = 2131034726;
        public static int gl_facedetect_textColorPrimary = 2131034727;
        public static int gl_facedetect_textColorPrimary_opacity_90 = 2131034728;
        public static int gl_facedetect_textColorSecondary = 2131034729;
        public static int gl_facedetect_themeColorPrimary = 2131034730;
        public static int gl_facedetect_translucence_black = 2131034731;
        public static int gl_facedetect_transparent = 2131034732;
        public static int gl_facedetect_white = 2131034733;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_gl_facedetect_loading = 2131166249;
        public static int ic_gl_facedetect_back = 2131166262;
        public static int ic_gl_facedetect_back_deep = 2131166263;
        public static int ic_gl_facedetect_back_white = 2131166264;
        public static int ic_gl_facedetect_checked = 2131166265;
        public static int ic_gl_facedetect_close = 2131166266;
        public static int ic_gl_facedetect_close_deep = 2131166267;
        public static int ic_gl_facedetect_dialog_alert = 2131166268;
        public static int ic_gl_facedetect_et_clear = 2131166269;
        public static int ic_gl_facedetect_guide_dialog_close = 2131166270;
        public static int ic_gl_facedetect_loading = 2131166271;
        public static int ic_gl_facedetect_logo = 2131166272;
        public static int ic_gl_facedetect_netease_logo = 2131166273;
        public static int ic_gl_facedetect_not_recognize = 2131166274;
        public static int ic_gl_facedetect_person = 2131166275;
        public static int ic_gl_facedetect_record_tips = 2131166276;
        public static int ic_gl_facedetect_result_error = 2131166277;
        public static int ic_gl_facedetect_result_fail = 2131166278;
        public static int ic_gl_facedetect_result_success = 2131166279;
        public static int ic_gl_facedetect_uncheck = 2131166280;
        public static int ic_gl_facedetect_upload_loading = 2131166281;
        public static int ic_gl_facedetect_verify_fail = 2131166282;
        public static int ic_gl_facedetect_verify_success = 2131166283;
        public static int img_gl_facedetect_verify_adult = 2131166284;
        public static int img_gl_facedetect_verify_child = 2131166285;
        public static int sh_gl_facedetect_common_btn = 2131166250;
        public static int sh_gl_facedetect_common_dialog = 2131166251;
        public static int sh_gl_facedetect_cursor = 2131166252;
        public static int sh_gl_facedetect_face_detect_restart_btn = 2131166253;
        public static int sh_gl_facedetect_face_detect_restart_logo = 2131166254;
        public static int sh_gl_facedetect_focus_marker_fill = 2131166255;
        public static int sh_gl_facedetect_focus_marker_outline = 2131166256;
        public static int sh_gl_facedetect_loading = 2131166257;
        public static int sh_gl_facedetect_scrollbar_style = 2131166258;
        public static int sh_gl_facedetect_toast_tx = 2131166259;
        public static int sh_gl_facedetect_upload_image_bg = 2131166260;
        public static int sh_gl_facedetect_white_btn = 2131166261;

        private drawable() {
        }
    }

    public static final class id {
        public static int auto = 2131240346;
        public static int back = 2131241998;
        public static int camera = 2131241999;
        public static int capture = 2131242000;
        public static int cloudy = 2131242001;
        public static int daylight = 2131242002;
        public static int deviceDefault = 2131242003;
        public static int divider = 2131241317;
        public static int draw3x3 = 2131242004;
        public static int draw4x4 = 2131242005;
        public static int drawPhi = 2131242006;
        public static int exposureCorrection = 2131242007;
        public static int fill = 2131230950;
        public static int fl_back = 2131242008;
        public static int fl_coverage = 2131242009;
        public static int fluorescent = 2131242010;
        public static int focus = 2131242011;
        public static int focusMarkerContainer = 2131242012;
        public static int focusWithMarker = 2131242013;
        public static int front = 2131242014;
        public static int gl_surface_view = 2131242015;
        public static int h263 = 2131242016;
        public static int h264 = 2131242017;
        public static int incandescent = 2131242018;
        public static int ipv_person = 2131242019;
        public static int iv_back = 2131242020;
        public static int iv_check = 2131242021;
        public static int iv_close = 2131242022;
        public static int iv_loading = 2131242023;
        public static int iv_preview = 2131242024;
        public static int iv_result_type = 2131242025;
        public static int iv_status = 2131242026;
        public static int layout_action = 2131242027;
        public static int layout_left = 2131242028;
        public static int layout_main = 2131242029;
        public static int layout_preview = 2131242030;
        public static int layout_right = 2131242031;
        public static int ll_content = 2131241502;
        public static int ll_loading = 2131242032;
        public static int none = 2131230966;
        public static int off = 2131240509;
        public static int on = 2131240510;
        public static int pb_loading = 2131242033;
        public static int picture = 2131242034;
        public static int rl_not_recognize = 2131242035;
        public static int rl_status = 2131242036;
        public static int scroll_container = 2131242037;
        public static int status_bar = 2131242038;
        public static int status_bar_view = 2131242039;
        public static int tool_bar = 2131242040;
        public static int torch = 2131242041;
        public static int tvToastContent = 2131242042;
        public static int tv_action = 2131242043;
        public static int tv_agreement = 2131241729;
        public static int tv_cancel = 2131242044;
        public static int tv_confirm = 2131241194;
        public static int tv_content = 2131241195;
        public static int tv_desc_light = 2131242045;
        public static int tv_give_up = 2131242046;
        public static int tv_hint = 2131241776;
        public static int tv_hint_light = 2131242047;
        public static int tv_id_num = 2131242048;
        public static int tv_identify = 2131242049;
        public static int tv_left = 2131242050;
        public static int tv_message = 2131242051;
        public static int tv_name = 2131242052;
        public static int tv_not_identify = 2131242053;
        public static int tv_restart = 2131242054;
        public static int tv_result_tip = 2131242055;
        public static int tv_right = 2131242056;
        public static int tv_status = 2131242057;
        public static int tv_subtitle = 2131242058;
        public static int tv_title = 2131241196;
        public static int v_divider = 2131241917;
        public static int v_init_cover = 2131242059;
        public static int v_measure_screenHeight = 2131242060;
        public static int video = 2131242061;
        public static int view_bg = 2131242062;
        public static int view_coverage_clear = 2131242063;
        public static int view_coverage_mask = 2131242064;
        public static int view_stub_restart = 2131242065;
        public static int web = 2131242066;
        public static int zoom = 2131242067;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_gl_facedetect_face = 2131362439;
        public static int activity_gl_facedetect_loop_upload = 2131362440;
        public static int activity_gl_facedetect_real_name = 2131362441;
        public static int activity_gl_facedetect_result = 2131362442;
        public static int activity_gl_facedetect_web = 2131362443;
        public static int cameraview_gl_facedetect_view = 2131362444;
        public static int cameraview_layout_gl_facedetect_focus_marker = 2131362445;
        public static int dialog_landscape_gl_facedetect_guide_dialog = 2131362446;
        public static int dialog_portrait_gl_facedetect_guide_dialog = 2131362447;
        public static int gl_facedetect_dialog_common = 2131362448;
        public static int layout_gl_facedetect_face_detect_restart = 2131362449;
        public static int loading_gl_facedetect_layout = 2131362450;
        public static int statusbar_gl_facedetect_layout = 2131362451;
        public static int toast_gl_facedetect_global_layout = 2131362452;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131492864;
        public static int gl_facedetect_cancel = 2131494224;
        public static int gl_facedetect_init_fail = 2131494225;
        public static int gl_facedetect_libbase_camera_audio_permission_utils_go_to_set_up = 2131494226;
        public static int gl_facedetect_libbase_camera_audio_permission_utils_not_set_up_temporarily = 2131494227;
        public static int gl_facedetect_libbase_camera_audio_permission_utils_unable_to_use_voice = 2131494228;
        public static int gl_facedetect_libpermission_permission_utils_please_authorize_storage_permissions = 2131494229;
        public static int gl_facedetect_list_load_footer_no_more = 2131494230;
        public static int gl_facedetect_list_load_loading_text = 2131494231;
        public static int gl_facedetect_main_normal_web_activity_album = 2131494232;
        public static int gl_facedetect_main_normal_web_activity_camera = 2131494233;
        public static int gl_facedetect_main_normal_web_activity_cancel = 2131494234;
        public static int gl_facedetect_main_normal_web_activity_cannot_take_pictures__you_do_not_grant_permission_to_take_pictures_ = 2131494235;
        public static int gl_facedetect_main_normal_web_activity_please_choose_way_to_upload_pictures_ = 2131494236;
        public static int gl_facedetect_main_normal_web_activity_save_failed = 2131494237;
        public static int gl_facedetect_main_normal_web_activity_save_successfully = 2131494238;
        public static int gl_facedetect_main_normal_web_activity_save_to_cell_phone = 2131494239;
        public static int gl_facedetect_main_normal_web_activity_to_set_up = 2131494240;
        public static int gl_facedetect_main_normal_web_activity_web_links = 2131494241;
        public static int gl_facedetect_ok = 2131494242;
        public static int gl_facedetect_permission_apply = 2131494243;
        public static int gl_facedetect_permission_apply_goto_app_settings = 2131494244;
        public static int gl_facedetect_permission_camera_need = 2131494245;
        public static int gl_facedetect_permission_camera_need_for_take_avator = 2131494246;
        public static int gl_facedetect_permission_read_need = 2131494247;
        public static int gl_facedetect_permission_to_setting = 2131494248;
        public static int gl_facedetect_permission_write_need = 2131494249;
        public static int gl_facedetect_request_failed = 2131494250;
        public static int gl_facedetect_server_busy = 2131494251;
        public static int gl_facedetect_serviceshortvideo_activity_loop_upload_give_up_uploading = 2131494252;
        public static int gl_facedetect_serviceshortvideo_activity_loop_upload_recognition_is_complete__please_wait_for_upload_to_complete = 2131494253;
        public static int gl_facedetect_serviceshortvideo_activity_loop_upload_uploading = 2131494254;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity__0_seconds_ = 2131494255;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_close = 2131494256;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_camera = 2131494257;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_recording = 2131494258;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_start_preview = 2131494259;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_in_screen_ = 2131494260;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_face__i_will_record_screen_to_recognize_face = 2131494261;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_ = 2131494262;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light = 2131494263;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_please_close = 2131494264;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_please_open_storage_permissions = 2131494265;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_restart_hint = 2131494266;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_restart_once = 2131494267;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_1 = 2131494268;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_10 = 2131494269;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_10_mouse = 2131494270;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_2 = 2131494271;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_3 = 2131494272;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_30 = 2131494273;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_4 = 2131494274;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_5 = 2131494275;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_6 = 2131494276;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_60 = 2131494277;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_70 = 2131494278;
        public static int gl_facedetect_serviceshortvideo_face_detect_activity_tips_80 = 2131494279;
        public static int gl_facedetect_serviceshortvideo_face_detect_light_soon = 2131494280;
        public static int gl_facedetect_serviceshortvideo_face_detect_view_model_blink = 2131494281;
        public static int gl_facedetect_serviceshortvideo_face_detect_view_model_nod = 2131494282;
        public static int gl_facedetect_serviceshortvideo_face_detect_view_model_please = 2131494283;
        public static int gl_facedetect_serviceshortvideo_face_detect_view_model_shaking_head = 2131494284;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading = 2131494285;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_determine = 2131494286;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________ = 2131494287;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist = 2131494288;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading = 2131494289;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required = 2131494290;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_ = 2131494291;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure = 2131494292;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_upload_completed = 2131494293;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure = 2131494294;
        public static int gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_ = 2131494295;
        public static int gl_facedetect_uploading_progress = 2131494296;
        public static int gl_facedetect_video_take_fail = 2131494297;

        private string() {
        }
    }

    public static final class style {
        public static int GlFaceDetectPingFangSCMedium = 2131559454;
        public static int GlFaceDetectPingFangSCRegular = 2131559455;
        public static int gl_facedetect_GIAppTheme = 2131559456;
        public static int gl_facedetect_GIAppTheme_trans = 2131559457;
        public static int gl_facedetect_bottomDialogStyle = 2131559458;
        public static int gl_facedetect_easy_dialog_style = 2131559459;
        public static int gl_facedetect_loadingDialog = 2131559460;

        private style() {
        }
    }

    public static final class styleable {
        public static int GlFaceDetectMaxHeightFrameLayout_maxHeight = 0;
        public static int GlFaceDetectStatusBarView_bar_color = 0;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraAudio = 0;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraAudioBitRate = 1;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraAutoFocusResetDelay = 2;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraExperimental = 3;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraFacing = 4;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraFlash = 5;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGestureLongTap = 6;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGesturePinch = 7;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGestureScrollHorizontal = 8;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGestureScrollVertical = 9;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGestureTap = 10;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGrid = 11;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraGridColor = 12;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraHdr = 13;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraMode = 14;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeAspectRatio = 15;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeBiggest = 16;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxArea = 17;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxHeight = 18;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMaxWidth = 19;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinArea = 20;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinHeight = 21;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeMinWidth = 22;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPictureSizeSmallest = 23;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraPlaySounds = 24;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraSnapshotMaxHeight = 25;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraSnapshotMaxWidth = 26;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoBitRate = 27;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoCodec = 28;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoMaxDuration = 29;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoMaxSize = 30;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeAspectRatio = 31;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeBiggest = 32;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxArea = 33;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxHeight = 34;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMaxWidth = 35;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinArea = 36;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinHeight = 37;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeMinWidth = 38;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraVideoSizeSmallest = 39;
        public static int gl_facedetect_CameraView_gl_facedetect_cameraWhiteBalance = 40;
        public static int gl_facedetect_CircleImageView_gl_facedetect_civ_border_color = 0;
        public static int gl_facedetect_CircleImageView_gl_facedetect_civ_border_overlay = 1;
        public static int gl_facedetect_CircleImageView_gl_facedetect_civ_border_width = 2;
        public static int gl_facedetect_CircleImageView_gl_facedetect_civ_circle_background_color = 3;
        public static int[] GlFaceDetectMaxHeightFrameLayout = {R.attr.maxHeight};
        public static int[] GlFaceDetectStatusBarView = {R.attr.bar_color};
        public static int[] gl_facedetect_CameraView = {R.attr.gl_facedetect_cameraAudio, R.attr.gl_facedetect_cameraAudioBitRate, R.attr.gl_facedetect_cameraAutoFocusResetDelay, R.attr.gl_facedetect_cameraExperimental, R.attr.gl_facedetect_cameraFacing, R.attr.gl_facedetect_cameraFlash, R.attr.gl_facedetect_cameraGestureLongTap, R.attr.gl_facedetect_cameraGesturePinch, R.attr.gl_facedetect_cameraGestureScrollHorizontal, R.attr.gl_facedetect_cameraGestureScrollVertical, R.attr.gl_facedetect_cameraGestureTap, R.attr.gl_facedetect_cameraGrid, R.attr.gl_facedetect_cameraGridColor, R.attr.gl_facedetect_cameraHdr, R.attr.gl_facedetect_cameraMode, R.attr.gl_facedetect_cameraPictureSizeAspectRatio, R.attr.gl_facedetect_cameraPictureSizeBiggest, R.attr.gl_facedetect_cameraPictureSizeMaxArea, R.attr.gl_facedetect_cameraPictureSizeMaxHeight, R.attr.gl_facedetect_cameraPictureSizeMaxWidth, R.attr.gl_facedetect_cameraPictureSizeMinArea, R.attr.gl_facedetect_cameraPictureSizeMinHeight, R.attr.gl_facedetect_cameraPictureSizeMinWidth, R.attr.gl_facedetect_cameraPictureSizeSmallest, R.attr.gl_facedetect_cameraPlaySounds, R.attr.gl_facedetect_cameraSnapshotMaxHeight, R.attr.gl_facedetect_cameraSnapshotMaxWidth, R.attr.gl_facedetect_cameraVideoBitRate, R.attr.gl_facedetect_cameraVideoCodec, R.attr.gl_facedetect_cameraVideoMaxDuration, R.attr.gl_facedetect_cameraVideoMaxSize, R.attr.gl_facedetect_cameraVideoSizeAspectRatio, R.attr.gl_facedetect_cameraVideoSizeBiggest, R.attr.gl_facedetect_cameraVideoSizeMaxArea, R.attr.gl_facedetect_cameraVideoSizeMaxHeight, R.attr.gl_facedetect_cameraVideoSizeMaxWidth, R.attr.gl_facedetect_cameraVideoSizeMinArea, R.attr.gl_facedetect_cameraVideoSizeMinHeight, R.attr.gl_facedetect_cameraVideoSizeMinWidth, R.attr.gl_facedetect_cameraVideoSizeSmallest, R.attr.gl_facedetect_cameraWhiteBalance};
        public static int[] gl_facedetect_CircleImageView = {R.attr.gl_facedetect_civ_border_color, R.attr.gl_facedetect_civ_border_overlay, R.attr.gl_facedetect_civ_border_width, R.attr.gl_facedetect_civ_circle_background_color};

        private styleable() {
        }
    }

    public static final class xml {
        public static int gl_facedetect_file_paths = 2131689497;

        private xml() {
        }
    }
}
