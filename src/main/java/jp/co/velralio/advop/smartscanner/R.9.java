package jp.co.velralio.advop.smartscanner;

public final class R {

    public static final class string {
        public static final int txid_scan_f_scansize_list_roll_arch_18inch_width = 0x7f0710b2;

        public static final int txid_scan_f_scansize_list_roll_arch_24inch_width = 0x7f0710b3;

        public static final int txid_scan_f_scansize_list_roll_arch_36inch_914mm_width = 0x7f0710b4;

        public static final int txid_scan_f_scansize_list_roll_arch_9inch_width = 0x7f0710b5;

        public static final int txid_scan_f_scansize_list_roll_b1_jis_width = 0x7f0710b6;

        public static final int txid_scan_f_scansize_list_roll_b2_jis_width = 0x7f0710b7;

        public static final int txid_scan_f_scansize_list_roll_b3_jis_width = 0x7f0710b8;

        public static final int txid_scan_f_scansize_list_roll_b4_jis_width = 0x7f0710b9;

        public static final int txid_scan_f_scansize_list_roll_eng_11inch_width = 0x7f0710ba;

        public static final int txid_scan_f_scansize_list_roll_eng_17inch_width = 0x7f0710bb;

        public static final int txid_scan_f_scansize_list_roll_eng_22inch_width = 0x7f0710bc;

        public static final int txid_scan_f_scansize_list_roll_eng_34inch_width = 0x7f0710bd;

        public static final int txid_scan_f_scansize_list_roll_eng_8hinch_width = 0x7f0710be;

        public static final int txid_scan_f_scansize_list_size_11x14 = 0x7f0710bf;

        public static final int txid_scan_f_scansize_list_size_11x14_landscape = 0x7f0710c0;

        public static final int txid_scan_f_scansize_list_size_11x15 = 0x7f0710c1;

        public static final int txid_scan_f_scansize_list_size_11x15_landscape = 0x7f0710c2;

        public static final int txid_scan_f_scansize_list_size_11x17 = 0x7f0710c3;

        public static final int txid_scan_f_scansize_list_size_11x17_landscape = 0x7f0710c4;

        public static final int txid_scan_f_scansize_list_size_12_6x18_5 = 0x7f0710c5;

        public static final int txid_scan_f_scansize_list_size_12_6x18_5_landscape = 0x7f0710c6;

        public static final int txid_scan_f_scansize_list_size_12_6x19_2 = 0x7f0710c7;

        public static final int txid_scan_f_scansize_list_size_12_6x19_2_landscape = 0x7f0710c8;

        public static final int txid_scan_f_scansize_list_size_12x14h = 0x7f0710c9;

        public static final int txid_scan_f_scansize_list_size_12x14h_landscape = 0x7f0710ca;

        public static final int txid_scan_f_scansize_list_size_12x18 = 0x7f0710cb;

        public static final int txid_scan_f_scansize_list_size_12x18_landscape = 0x7f0710cc;

        public static final int txid_scan_f_scansize_list_size_13x18 = 0x7f0710cd;

        public static final int txid_scan_f_scansize_list_size_13x18_landscape = 0x7f0710ce;

        public static final int txid_scan_f_scansize_list_size_13x19 = 0x7f0710cf;

        public static final int txid_scan_f_scansize_list_size_13x19_landscape = 0x7f0710d0;

        public static final int txid_scan_f_scansize_list_size_13x19q = 0x7f0710d1;

        public static final int txid_scan_f_scansize_list_size_13x19q_landscape = 0x7f0710d2;

        public static final int txid_scan_f_scansize_list_size_16k = 0x7f0710d3;

        public static final int txid_scan_f_scansize_list_size_16k_landscape = 0x7f0710d4;

        public static final int txid_scan_f_scansize_list_size_170x210mm = 0x7f0710d5;

        public static final int txid_scan_f_scansize_list_size_170x210mm_landscape = 0x7f0710d6;

        public static final int txid_scan_f_scansize_list_size_18x24 = 0x7f0710d7;

        public static final int txid_scan_f_scansize_list_size_18x24_landscape = 0x7f0710d8;

        public static final int txid_scan_f_scansize_list_size_210x170mm = 0x7f0710d9;

        public static final int txid_scan_f_scansize_list_size_210x170mm_landscape = 0x7f0710da;

        public static final int txid_scan_f_scansize_list_size_210x182mm = 0x7f0710db;

        public static final int txid_scan_f_scansize_list_size_210x182mm_landscape = 0x7f0710dc;

        public static final int txid_scan_f_scansize_list_size_210x340mm = 0x7f0710dd;

        public static final int txid_scan_f_scansize_list_size_210x340mm_landscape = 0x7f0710de;

        public static final int txid_scan_f_scansize_list_size_21x30mm = 0x7f0710df;

        public static final int txid_scan_f_scansize_list_size_21x30mm_landscape = 0x7f0710e0;

        public static final int txid_scan_f_scansize_list_size_226x310mm = 0x7f0710e1;

        public static final int txid_scan_f_scansize_list_size_226x310mm_landscape = 0x7f0710e2;

        public static final int txid_scan_f_scansize_list_size_24x36mm = 0x7f0710e3;

        public static final int txid_scan_f_scansize_list_size_24x36mm_landscape = 0x7f0710e4;

        public static final int txid_scan_f_scansize_list_size_267x388mm = 0x7f0710e5;

        public static final int txid_scan_f_scansize_list_size_267x388mm_landscape = 0x7f0710e6;

        public static final int txid_scan_f_scansize_list_size_30x42mm = 0x7f0710e7;

        public static final int txid_scan_f_scansize_list_size_30x42mm_landscape = 0x7f0710e8;

        public static final int txid_scan_f_scansize_list_size_310x432mm = 0x7f0710e9;

        public static final int txid_scan_f_scansize_list_size_310x432mm_landscape = 0x7f0710ea;

        public static final int txid_scan_f_scansize_list_size_36x48mm = 0x7f0710eb;

        public static final int txid_scan_f_scansize_list_size_36x48mm_landscape = 0x7f0710ec;

        public static final int txid_scan_f_scansize_list_size_440mm_width = 0x7f0710ed;

        public static final int txid_scan_f_scansize_list_size_660mm_width = 0x7f0710ee;

        public static final int txid_scan_f_scansize_list_size_800mm_width = 0x7f0710ef;

        public static final int txid_scan_f_scansize_list_size_880mm_width = 0x7f0710f0;

        public static final int txid_scan_f_scansize_list_size_8hx12 = 0x7f0710f1;

        public static final int txid_scan_f_scansize_list_size_8hx12_landscape = 0x7f0710f2;

        public static final int txid_scan_f_scansize_list_size_8hx13 = 0x7f0710f3;

        public static final int txid_scan_f_scansize_list_size_8hx13_landscape = 0x7f0710f4;

        public static final int txid_scan_f_scansize_list_size_8k = 0x7f0710f5;

        public static final int txid_scan_f_scansize_list_size_8k_landscape = 0x7f0710f6;

        public static final int txid_scan_f_scansize_list_size_8qx13 = 0x7f0710f7;

        public static final int txid_scan_f_scansize_list_size_8qx13_landscape = 0x7f0710f8;

        public static final int txid_scan_f_scansize_list_size_8qx14 = 0x7f0710f9;

        public static final int txid_scan_f_scansize_list_size_8qx14_landscape = 0x7f0710fa;

        public static final int txid_scan_f_scansize_list_size_8x10h = 0x7f0710fb;

        public static final int txid_scan_f_scansize_list_size_8x10h_landscape = 0x7f0710fc;

        public static final int txid_scan_f_scansize_list_size_8x13 = 0x7f0710fd;

        public static final int txid_scan_f_scansize_list_size_8x13_landscape = 0x7f0710fe;

        public static final int txid_scan_f_scansize_list_size_9hx11 = 0x7f0710ff;

        public static final int txid_scan_f_scansize_list_size_9hx11_landscape = 0x7f071100;

        public static final int txid_scan_f_scansize_list_sra3 = 0x7f071101;

        public static final int txid_scan_f_scansize_list_sra3_landscape = 0x7f071102;

        public static final int txid_scan_f_scansize_list_sra4 = 0x7f071103;

        public static final int txid_scan_f_scansize_list_sra4_landscape = 0x7f071104;

        public static final int txid_scan_f_scansize_list_yoh_4_env = 0x7f071105;

        public static final int txid_scan_f_scansize_list_yoh_4_env_landscape = 0x7f071106;

        public static final int txid_scan_f_scansize_list_yoh_chou_3_env = 0x7f071107;

        public static final int txid_scan_f_scansize_list_yoh_chou_3_env_landscape = 0x7f071108;

        public static final int txid_scan_f_set_file_format_list_fb_danish = 0x7f070d53;

        public static final int txid_scan_f_set_file_format_list_fb_dutch = 0x7f070d51;

        public static final int txid_scan_f_set_file_format_list_fb_english = 0x7f070d4c;

        public static final int txid_scan_f_set_file_format_list_fb_finnish = 0x7f070d58;

        public static final int txid_scan_f_set_file_format_list_fb_french = 0x7f070d4d;

        public static final int txid_scan_f_set_file_format_list_fb_german = 0x7f070d4e;

        public static final int txid_scan_f_set_file_format_list_fb_hungarian = 0x7f070d57;

        public static final int txid_scan_f_set_file_format_list_fb_italian = 0x7f070d4f;

        public static final int txid_scan_f_set_file_format_list_fb_japanese = 0x7f070d4b;

        public static final int txid_scan_f_set_file_format_list_fb_none = 0x7f070d0c;

        public static final int txid_scan_f_set_file_format_list_fb_norwegian = 0x7f070d52;

        public static final int txid_scan_f_set_file_format_list_fb_pdf = 0x7f070d03;

        public static final int txid_scan_f_set_file_format_list_fb_pdf_a = 0x7f070d05;

        public static final int txid_scan_f_set_file_format_list_fb_pdf_high_compress = 0x7f070d04;

        public static final int txid_scan_f_set_file_format_list_fb_pdf_jpg_2000 = 0x7f0712cb;

        public static final int txid_scan_f_set_file_format_list_fb_polish = 0x7f070d55;

        public static final int txid_scan_f_set_file_format_list_fb_portuguese = 0x7f070d56;

        public static final int txid_scan_f_set_file_format_list_fb_setting_on = 0x7f070d0d;

        public static final int txid_scan_f_set_file_format_list_fb_spanish = 0x7f070d50;

        public static final int txid_scan_f_set_file_format_list_fb_swedish = 0x7f070d54;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_aes_128bit = 0x7f070d25;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_aes_256bit = 0x7f070d26;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow = 0x7f070d3a;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow_all = 0x7f070d36;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_low_reso_only = 0x7f070d37;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_prohibit = 0x7f070d35;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_rc4_128bit = 0x7f070d24;

        public static final int txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_rc4_40bit = 0x7f070d23;

        public static final int txid_scan_f_total_bcc = 0x7f070f31;

        public static final int txid_scan_f_total_cc = 0x7f070f30;

        public static final int txid_scan_f_total_to = 0x7f070f2f;

        public static final int txid_scan_g_back_org_sheet_num_address_select_unit = 0x7f070f32;

        public static final int txid_scan_g_box_change_original_guide = 0x7f070de4;

        public static final int txid_scan_g_box_skip_back_side_guide = 0x7f071359;

        public static final int txid_scan_g_customsize_check_guide1 = 0x7f070f35;

        public static final int txid_scan_g_customsize_check_guide2 = 0x7f070f36;

        public static final int txid_scan_g_dest_history_guide = 0x7f070e03;

        public static final int txid_scan_g_dest_search_addr_book_guide = 0x7f070e32;

        public static final int txid_scan_g_dest_search_addr_multi_cond_guide = 0x7f070e24;

        public static final int txid_scan_g_not_history = 0x7f070f33;

        public static final int txid_scan_g_running_dest_num = 0x7f070e3d;

        public static final int txid_scan_g_running_original_num = 0x7f070e3c;

        public static final int txid_scan_g_running_percent = 0x7f070e3b;

        public static final int txid_scan_g_running_print = 0x7f07128b;

        public static final int txid_scan_g_running_remain_memory = 0x7f070e3a;

        public static final int txid_scan_g_running_scan = 0x7f070e39;

        public static final int txid_scan_g_set_divide_divided_guide = 0x7f070de1;

        public static final int txid_scan_g_set_divide_guide = 0x7f070ddf;

        public static final int txid_scan_g_set_dropout_color_erase_level_guide = 0x7f070cf3;

        public static final int txid_scan_g_set_dropout_color_guide = 0x7f070cf2;

        public static final int txid_scan_g_set_erace_center_border_select_func_border_guide = 0x7f070f25;

        public static final int txid_scan_g_set_erace_center_border_select_func_center_guide = 0x7f070f26;

        public static final int txid_scan_g_set_erace_center_border_select_func_guide = 0x7f070dcd;

        public static final int txid_scan_g_set_file_format_list_guide_auto_file_name = 0x7f070d15;

        public static final int txid_scan_g_set_file_format_list_guide_digital_signature_pdf = 0x7f070d13;

        public static final int txid_scan_g_set_file_format_list_guide_multi_pdf = 0x7f070d11;

        public static final int txid_scan_g_set_file_format_list_guide_multi_tiff = 0x7f070d0f;

        public static final int txid_scan_g_set_file_format_list_guide_ocr_setting = 0x7f070d14;

        public static final int txid_scan_g_set_file_format_list_guide_omit_blank_page = 0x7f070d16;

        public static final int txid_scan_g_set_file_format_list_guide_secured_pdf = 0x7f070d12;

        public static final int txid_scan_g_set_file_format_list_guide_single_pdf = 0x7f070d10;

        public static final int txid_scan_g_set_file_format_list_guide_single_tiff_jpeg = 0x7f070d0e;

        public static final int txid_scan_g_set_pdf_setting_list_guide_pdf = 0x7f070d1c;

        public static final int txid_scan_g_set_pdf_setting_list_guide_pdf_a = 0x7f070d1e;

        public static final int txid_scan_g_set_pdf_setting_list_guide_pdf_high_compress = 0x7f070d1d;

        public static final int txid_scan_g_set_scan_size_check_orient_custom_guide_1 = 0x7f070d9d;

        public static final int txid_scan_g_set_scan_size_check_orient_custom_guide_2 = 0x7f070d9e;

        public static final int txid_scan_g_set_scan_size_check_orient_custom_guide_3 = 0x7f070d9f;

        public static final int txid_scan_g_set_scan_size_custom_guide = 0x7f070f29;

        public static final int txid_scan_g_set_scan_size_custom_guide_1 = 0x7f070f2a;

        public static final int txid_scan_g_set_scan_size_custom_guide_2 = 0x7f070f2b;

        public static final int txid_scan_g_set_scan_size_partial_guide = 0x7f070f2c;

        public static final int txid_scan_g_set_scan_size_partial_guide_1 = 0x7f070f2d;

        public static final int txid_scan_g_set_scan_size_partial_guide_2 = 0x7f070f2e;

        public static final int txid_scan_g_set_security_encryption_guide = 0x7f070deb;

        public static final int txid_scan_g_set_security_signature_guide = 0x7f070dec;

        public static final int txid_scan_m_auto_reset_time_elapsed_1 = 0x7f070e56;

        public static final int txid_scan_m_auto_reset_time_elapsed_2 = 0x7f070e57;

        public static final int txid_scan_m_bt_2msg_original_end = 0x7f070e41;

        public static final int txid_scan_m_bw_compression_auto_select_default_1 = 0x7f070e6f;

        public static final int txid_scan_m_bw_compression_auto_select_default_2 = 0x7f070e70;

        public static final int txid_scan_m_check_original_orientation_1 = 0x7f070e93;

        public static final int txid_scan_m_check_original_orientation_2 = 0x7f070e94;

        public static final int txid_scan_m_data_capa_max_change_scan_size_restart_1 = 0x7f070e81;

        public static final int txid_scan_m_data_capa_max_change_scan_size_restart_2 = 0x7f070e82;

        public static final int txid_scan_m_data_capa_max_change_scan_size_start_again_1 = 0x7f070e83;

        public static final int txid_scan_m_data_capa_max_change_scan_size_start_again_2 = 0x7f070e84;

        public static final int txid_scan_m_data_capa_max_check_resolution_and_ratio_restart_1 = 0x7f070e79;

        public static final int txid_scan_m_data_capa_max_check_resolution_and_ratio_restart_2 = 0x7f070e7a;

        public static final int txid_scan_m_data_capa_max_check_resolution_reset_one_original_1 = 0x7f070e7f;

        public static final int txid_scan_m_data_capa_max_check_resolution_reset_one_original_2 = 0x7f070e80;

        public static final int txid_scan_m_data_capa_max_check_resolution_restart_1 = 0x7f070e7d;

        public static final int txid_scan_m_data_capa_max_check_resolution_restart_2 = 0x7f070e7e;

        public static final int txid_scan_m_data_capa_min_check_resolution_and_ratio_restart_1 = 0x7f070e7b;

        public static final int txid_scan_m_data_capa_min_check_resolution_and_ratio_restart_2 = 0x7f070e7c;

        public static final int txid_scan_m_deli_history_full_1 = 0x7f070e50;

        public static final int txid_scan_m_deli_history_full_2 = 0x7f070e51;

        public static final int txid_scan_m_deli_history_full_certify_1 = 0x7f070e52;

        public static final int txid_scan_m_deli_history_full_certify_2 = 0x7f070e53;

        public static final int txid_scan_m_ever_wait = 0x7f070f37;

        public static final int txid_scan_m_ever_wait_1 = 0x7f070f38;

        public static final int txid_scan_m_ever_wait_2 = 0x7f070f39;

        public static final int txid_scan_m_following_value_adjusted = 0x7f070e6c;

        public static final int txid_scan_m_limit_to_enlarge_1 = 0x7f070e8d;

        public static final int txid_scan_m_limit_to_enlarge_2 = 0x7f070e8e;

        public static final int txid_scan_m_limit_to_reduce_1 = 0x7f070e8f;

        public static final int txid_scan_m_limit_to_reduce_2 = 0x7f070e90;

        public static final int txid_scan_m_long_edge_value_adjusted_1 = 0x7f070e71;

        public static final int txid_scan_m_long_edge_value_adjusted_2 = 0x7f070e72;

        public static final int txid_scan_m_next_specify_dest_and_set_original = 0x7f0712f9;

        public static final int txid_scan_m_not_all_scanned_check_ratio_start_again_1 = 0x7f070e8b;

        public static final int txid_scan_m_not_all_scanned_check_ratio_start_again_2 = 0x7f070e8c;

        public static final int txid_scan_m_org_remain_1 = 0x7f070e46;

        public static final int txid_scan_m_org_remain_2 = 0x7f070e47;

        public static final int txid_scan_m_org_remove_1 = 0x7f070e48;

        public static final int txid_scan_m_org_remove_2 = 0x7f070e49;

        public static final int txid_scan_m_original_back_num = 0x7f070e42;

        public static final int txid_scan_m_original_num = 0x7f070e43;

        public static final int txid_scan_m_place_original_exposure_glass_1 = 0x7f070e91;

        public static final int txid_scan_m_place_original_exposure_glass_2 = 0x7f070e92;

        public static final int txid_scan_m_please_wait_1 = 0x7f070e58;

        public static final int txid_scan_m_please_wait_2 = 0x7f070e59;

        public static final int txid_scan_m_ratio_too_high_change_ratio_restart_1 = 0x7f070e85;

        public static final int txid_scan_m_ratio_too_high_change_ratio_restart_2 = 0x7f070e86;

        public static final int txid_scan_m_rbusy_m_apl_1 = 0x7f070e54;

        public static final int txid_scan_m_rbusy_m_apl_2 = 0x7f070e55;

        public static final int txid_scan_m_reset_original_data_capa_max_check_resolution_and_ratio_restart_1 = 0x7f070e87;

        public static final int txid_scan_m_reset_original_data_capa_max_check_resolution_and_ratio_restart_2 = 0x7f070e88;

        public static final int txid_scan_m_reset_original_data_too_small_check_resolution_and_ratio_restart_1 = 0x7f070e89;

        public static final int txid_scan_m_reset_original_data_too_small_check_resolution_and_ratio_restart_2 = 0x7f070e8a;

        public static final int txid_scan_m_resolution_too_high_for_ratio_and_adjusted_1 = 0x7f070e75;

        public static final int txid_scan_m_resolution_too_high_for_ratio_and_adjusted_2 = 0x7f070e76;

        public static final int txid_scan_m_resolution_too_low_for_ratio_and_adjusted_1 = 0x7f070e77;

        public static final int txid_scan_m_resolution_too_low_for_ratio_and_adjusted_2 = 0x7f070e78;

        public static final int txid_scan_m_scan_another_func_please_wait_1 = 0x7f070e60;

        public static final int txid_scan_m_scan_another_func_please_wait_2 = 0x7f070e61;

        public static final int txid_scan_m_scan_frame_size_over_org_orient_reset_1 = 0x7f070e4e;

        public static final int txid_scan_m_scan_frame_size_over_org_orient_reset_2 = 0x7f070e4f;

        public static final int txid_scan_m_scan_frame_size_over_orgback_1 = 0x7f070e4c;

        public static final int txid_scan_m_scan_frame_size_over_orgback_2 = 0x7f070e4d;

        public static final int txid_scan_m_scan_frame_size_over_restart_full_1 = 0x7f070e4a;

        public static final int txid_scan_m_scan_frame_size_over_restart_full_2 = 0x7f070e4b;

        public static final int txid_scan_m_scan_non_sadf_ctdn_wait_1 = 0x7f070e68;

        public static final int txid_scan_m_scan_non_sadf_ctdn_wait_2 = 0x7f070e69;

        public static final int txid_scan_m_scan_non_sadf_ctdn_wait_unit = 0x7f0712aa;

        public static final int txid_scan_m_scan_place_original_exposure_glass_book_1 = 0x7f0712ac;

        public static final int txid_scan_m_scan_place_original_exposure_glass_book_2 = 0x7f0712ad;

        public static final int txid_scan_m_scan_ready_1 = 0x7f070e5e;

        public static final int txid_scan_m_scan_ready_2 = 0x7f070e5f;

        public static final int txid_scan_m_scan_sadf_ctdn_wait_1 = 0x7f070e3e;

        public static final int txid_scan_m_scan_sadf_ctdn_wait_2 = 0x7f070e3f;

        public static final int txid_scan_m_scan_sadf_ctdn_wait_unit = 0x7f070e40;

        public static final int txid_scan_m_scan_size_unknown_1 = 0x7f070e44;

        public static final int txid_scan_m_scan_size_unknown_2 = 0x7f070e45;

        public static final int txid_scan_m_scanning_1 = 0x7f070e5c;

        public static final int txid_scan_m_scanning_2 = 0x7f070e5d;

        public static final int txid_scan_m_select_scan_size_1 = 0x7f070e6d;

        public static final int txid_scan_m_select_scan_size_2 = 0x7f070e6e;

        public static final int txid_scan_m_set_original_and_specify_dest_1 = 0x7f070e62;

        public static final int txid_scan_m_set_original_and_specify_dest_2 = 0x7f070e63;

        public static final int txid_scan_m_setting_status_1 = 0x7f070e66;

        public static final int txid_scan_m_setting_status_2 = 0x7f070e67;

        public static final int txid_scan_m_short_edge_value_adjusted_1 = 0x7f070e73;

        public static final int txid_scan_m_short_edge_value_adjusted_2 = 0x7f070e74;

        public static final int txid_scan_m_specify_dest_and_set_original = 0x7f0712f8;

        public static final int txid_scan_m_specify_regist_num_1 = 0x7f070e6a;

        public static final int txid_scan_m_specify_regist_num_2 = 0x7f070e6b;

        public static final int txid_scan_m_start_scanning_press_start_1 = 0x7f070e5a;

        public static final int txid_scan_m_start_scanning_press_start_2 = 0x7f070e5b;

    }

}
