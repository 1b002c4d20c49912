package jp.co.velralio.advop.smartscanner;

public final class R {

	public static final class string {
		public static final int txid_scan_b_originalsize_list_size_8qx14_landscape=2131169886;
		/**  51-8x10h*/
		public static final int txid_scan_b_originalsize_list_size_8x10h = 2131169887;
		/**  52-8x10h_landscape*/
		public static final int txid_scan_b_originalsize_list_size_8x10h_landscape = 2131169888;
		/**  53-8x13*/
		public static final int txid_scan_b_originalsize_list_size_8x13 = 2131169889;
		/**  54-8x13_landscape*/
		public static final int txid_scan_b_originalsize_list_size_8x13_landscape = 2131169890;
		/**  55-9x11h*/
		public static final int txid_scan_b_originalsize_list_size_9hx11 = 2131169891;
		/**  56-9x11h_landscape*/
		public static final int txid_scan_b_originalsize_list_size_9hx11_landscape = 2131169892;
		/**  57-sra3*/
		public static final int txid_scan_b_originalsize_list_sra3 = 2131169893;
		/**  58-sra3_landscape*/
		public static final int txid_scan_b_originalsize_list_sra3_landscape = 2131169894;
		public static final int txid_scan_b_originalsize_list_sra4 = 2131169895;
		public static final int txid_scan_b_originalsize_list_sra4_landscape = 2131169896;
		public static final int txid_scan_b_originalsize_list_yoh_4_env = 2131169897;
		public static final int txid_scan_b_originalsize_list_yoh_4_env_landscape = 2131169898;
		public static final int txid_scan_b_originalsize_list_yoh_chou_3_env = 2131169899;
		public static final int txid_scan_b_originalsize_list_yoh_chou_3_env_landscape = 2131169900;

		public static final int txid_scan_b_originalsize_regular_sz_roll_paper = 2131170956;
		public static final int txid_scan_b_popup_release=2131169988;
		/**  6-cancel*/
		public static final int txid_scan_b_sent_cancel=2131169188;
		/**  7-error guidance*/
		public static final int txid_scan_b_sent_error_guidance=2131169930;
		/**  8-Print*/
		public static final int txid_scan_b_sent_print=2131169185;
		/**  9-result*/
		public static final int txid_scan_b_sent_result_print=2131169187;

		/**  24-Auto*/
		public static final int txid_scan_b_set_density_auto_density=2131168687;
		public static final int txid_scan_b_set_divide_dividion_check=2131169064;
		/**  18-Divide*/
		public static final int txid_scan_b_set_divide_sheets=2131169063;
		public static final int txid_scan_b_set_dropout_color_blue=2131168503;
		/**  26-B/W -> Chromatic Color*/
		public static final int txid_scan_b_set_dropout_color_chromatic_color=2131168500;
		/**  23-Green*/
		public static final int txid_scan_b_set_dropout_color_green=2131168502;
		/**  25-Level 1(Small Level)*/
		public static final int txid_scan_b_set_dropout_color_level_small=2131168504;
		public static final int txid_scan_b_set_dropout_color_level_wide=2131168505;
		public static final int txid_scan_b_set_dropout_color_red=2131168501;
		/**  10-Border Removal*/
		public static final int txid_scan_b_set_erace_center_border_select_func_border=2131168719;
		/**  9-Center Removal*/
		public static final int txid_scan_b_set_erace_center_border_select_func_center=2131168718;
		public static final int txid_scan_b_set_erace_center_border_select_func_center_border=2131168720;
		public static final int txid_scan_b_set_erace_center_border_specify_widths_same_widths=2131168727;
		/**  17-File Name*/
		public static final int txid_scan_b_set_file_name_setting_file_name=2131168683;
		/**  18-Start Number*/
		public static final int txid_scan_b_set_file_name_start_num=2131168684;
		/**  19-Add Date*/
		public static final int txid_scan_b_set_file_name_add_date=2131168685;
		public static final int txid_scan_b_set_file_format_ocr_language=2131168523;
		public static final int txid_scan_b_set_file_format_omit_blank_page=2131168522;
		/**  12-File Name*/
		public static final int txid_scan_b_set_file_format_auto_file_name=2131168521;
		public static final int txid_scan_b_set_file_format_digital_signature_pdf=2131168519;
		/**  5-OCR Setting*/
		public static final int txid_scan_b_set_file_format_ocr_setting=2131168520;
		/**  7-Multi Page PDF*/
		public static final int txid_scan_b_set_file_format_multi_pdf=2131168514;
		/**  4-Multi Page TIFF*/
		public static final int txid_scan_b_set_file_format_multi_tiff=2131168512;
		/**  6-Secured PDF Setting*/
		public static final int txid_scan_b_set_file_format_secured_pdf_setting=2131168518;
		/**  8-Single Page PDF*/
		public static final int txid_scan_b_set_file_format_single_pdf=2131168513;
		/**  1-Single Page TIFF/JPEG*/
		public static final int txid_scan_b_set_file_format_single_tiff_jpeg=2131168511;

		public static final int txid_scan_b_set_magnification_custom_size=2131168710;
		/**  11-Regular Size*/
		public static final int txid_scan_b_set_magnification_regular_size=2131168709;
		/**  31-ManualEntry*/
		public static final int txid_scan_b_set_mail_text_manual_entry=2131168703;
		public static final int txid_scan_b_set_maginification_limit = 2131169987;
		/**  30-Off*/
		public static final int txid_scan_b_set_mail_text_off=2131168702;
		public static final int txid_scan_b_set_original_orient_readable=2131168691;
		public static final int txid_scan_b_set_original_orient_unreadable=2131168692;

		/** 1-1 Sheet ==> 1 Sided*/
		public static final int txid_scan_b_set_original_side_1sided=2131168627;
		/** 4-1 Sheet ==> Booklet*/
		public static final int txid_scan_b_set_original_side_book_type=2131168630;
		/** 2-1 Sheet ==> Last Page: 1 Sided*/
		public static final int txid_scan_b_set_original_side_last_page_1sided=2131168631;
		/** 6-1 Sheet ==> Top to Bottom*/
		public static final int txid_scan_b_set_original_side_top_to_bottom=2131168629;
		/** 5-1 Sheet ==> Top to Top*/
		public static final int txid_scan_b_set_original_side_top_to_top=2131168628;
		/** 35-Original Size*/
		public static final int txid_scan_b_set_original_size=2131169971;
		/**  3-B/W-Automatically Select a Color*/
		public static final int txid_scan_b_set_originalkind_auto_color_select=2131168495;
		/** 15-Drawing*/
		public static final int txid_scan_b_set_originalkind_black_and_white_drawing=2131169992;
		/**  2-B/W-Photo*/
		public static final int txid_scan_b_set_originalkind_black_and_white_photo=2131168491;
		/**  5-B/W-Text*/
		public static final int txid_scan_b_set_originalkind_black_and_white_text=2131168488;
		/**  6-B/W-Text/Line Art*/
		public static final int txid_scan_b_set_originalkind_black_and_white_text_line_art=2131168489;
		/**  1-B/W-Text/Photo*/
		public static final int txid_scan_b_set_originalkind_black_and_white_text_photo=2131168490;
		/**  4-Full Color*/
		public static final int txid_scan_b_set_originalkind_fullcolor_glossy_photo=2131168494;
		/**  7-Full Color*/
		public static final int txid_scan_b_set_originalkind_fullcolor_text_photo=2131168493;
		public static final int txid_scan_b_set_originalkind_dropout_color=2131168496;
		/** -chromatic*/
		public static final int txid_scan_b_set_originalkind_dropout_color_chromatic=2131169950;
		/** -none*/
		public static final int txid_scan_b_set_originalkind_dropout_color_non=2131169949;
		/** -red*/
		public static final int txid_scan_b_set_originalkind_dropout_color_red=2131169951;
		/** -green*/
		public static final int txid_scan_b_set_originalkind_dropout_color_green =2131169952;
		/** -blue*/
		public static final int txid_scan_b_set_originalkind_dropout_color_blue=2131169953;
		public static final int txid_scan_b_set_originalkind_grayscale=2131168492;
		public static final int txid_scan_b_set_pdf_ocr_language_danish=2131168581;
		public static final int txid_scan_b_set_pdf_ocr_language_dutch=2131168579;
		public static final int txid_scan_b_set_pdf_ocr_language_english=2131168574;
		public static final int txid_scan_b_set_pdf_ocr_language_finnish=2131168586;
		public static final int txid_scan_b_set_pdf_ocr_language_french=2131168575;
		public static final int txid_scan_b_set_pdf_ocr_language_german=2131168576;
		public static final int txid_scan_b_set_pdf_ocr_language_hungarian=2131168585;
		public static final int txid_scan_b_set_pdf_ocr_language_italian=2131168577;
		public static final int txid_scan_b_set_pdf_ocr_language_japanese=2131168573;
		public static final int txid_scan_b_set_pdf_ocr_language_norwegian=2131168580;
		public static final int txid_scan_b_set_pdf_ocr_language_polish=2131168583;
		public static final int txid_scan_b_set_pdf_ocr_language_portuguese=2131168584;
		public static final int txid_scan_b_set_pdf_ocr_language_spanish=2131168578;
		public static final int txid_scan_b_set_pdf_ocr_language_swedish=2131168582;
		public static final int txid_scan_b_set_pdf_printing_allow=2131168563;
		public static final int txid_scan_b_set_pdf_printing_low_reso_only=2131168564;
		public static final int txid_scan_b_set_pdf_setting_pdf_jpg_2000=2131169996;


		public static final int txid_scan_b_set_resolution_100=2131168612;
		public static final int txid_scan_b_set_resolution_150=2131168613;
		public static final int txid_scan_b_set_resolution_200=2131168614;
		public static final int txid_scan_b_set_resolution_300=2131168615;
		public static final int txid_scan_b_set_resolution_400=2131168616;
		public static final int txid_scan_b_set_resolution_600=2131168617;

		/** 22-Auto Detect (Same Size Mixed)*/
		public static final int txid_scan_b_set_scan_size_menu_auto_detect_mixed=2131168649;
		/** AutoDetect(MixedSizes)*/
		public static final int txid_scan_b_set_scan_size_menu_auto_detect_mixed_ltlgmixedsize=2131169902;
		/**   2-Auto Detect (Same Size)*/
		public static final int txid_scan_b_set_scan_size_menu_auto_detect_same=2131168648;
		public static final int txid_scan_b_set_scan_size_menu_custom=2131168651;
		/** 17-Partial Size*/
		public static final int txid_scan_b_set_scan_size_menu_partial=2131168652;
		/** 18-Programmed Size*/
		public static final int txid_scan_b_set_scan_size_menu_programmed=2131168653;
		/**  15-Regular Size*/
		public static final int txid_scan_b_set_scan_size_menu_regular=2131168650;
		/**  15-Back*/
		public static final int txid_scan_b_set_scan_size_popup_back=2131168674;
		/**  14-Next*/
		public static final int txid_scan_b_set_scan_size_popup_next=2131168667;
		/** 11x17*/
		public static final int txid_scan_b_set_scan_size_regular_11x17=2131168660;
		/** 5-1/2x8-1/2*/
		public static final int txid_scan_b_set_scan_size_regular_5d5x8d5=2131168665;

		/**    21-LTR L*/
		public static final int txid_scan_b_set_scan_size_regular_8d5x11=2131168664;
		/**    20-8 1/2x13 */
		public static final int txid_scan_b_set_scan_size_regular_8d5x13=2131168663;
		public static final int txid_scan_b_set_scan_size_regular_8d5x13d4=2131168662;
		/**    19-8-1/2x14*/
		public static final int txid_scan_b_set_scan_size_regular_8d5x14=2131168661;
		/**     9-A3*/
		public static final int txid_scan_b_set_scan_size_regular_a3=2131168655;
		/**    12-A4*/
		public static final int txid_scan_b_set_scan_size_regular_a4=2131168657;
		/**    14-A5*/
		public static final int txid_scan_b_set_scan_size_regular_a5=2131168659;
		/**    10- B4*/
		public static final int txid_scan_b_set_scan_size_regular_b4=2131168656;
		/**    13-B5*/
		public static final int txid_scan_b_set_scan_size_regular_b5=2131168658;

		/**  5-Allow*/
		public static final int txid_scan_b_set_secured_pdf_setting_allow=2131168569;
		/**  2-Encryption Level*/
		public static final int txid_scan_b_set_secured_pdf_setting_encrypt_level=2131168546;
		/**  1-Encryption Password*/
		public static final int txid_scan_b_set_secured_pdf_setting_encrypt_password=2131168545;
		/** 10-Permissions - Changes*/
		public static final int txid_scan_b_set_secured_pdf_setting_permissions_changes=2131168554;
		/**  9-Permissions - Copy and Extract*/
		public static final int txid_scan_b_set_secured_pdf_setting_permissions_copy_and_extract=2131168555;
		/**  8-Permissions Password*/
		public static final int txid_scan_b_set_secured_pdf_setting_permissions_password=2131168552;
		/**  7-Permissions - Printing*/
		public static final int txid_scan_b_set_secured_pdf_setting_permissions_printing=2131168553;
		/**  6-Prohibit (Hard Copy Authentication Only)*/
		public static final int txid_scan_b_set_secured_pdf_setting_prohibit=2131168562;
		/**  32-Signature*/
		public static final int txid_scan_b_set_security_signature=2131168746;
		/**  31-Encryption*/
		public static final int txid_scan_b_set_security_encryption=2131168745;

		/**  6- Search*/
		public static final int txid_scan_b_set_sender_search=2131168698;
		/**  5- Enter a Registration Number*/
		public static final int txid_scan_b_set_sender_specify_regist_num=2131168697;
		/**  4- Stamp the Dender Name*/
		public static final int txid_scan_b_set_sender_stamp_dender_name=2131168696;
		/**  1- Enter a Registration Number*/
		public static final int txid_scan_b_specify_regist_num_search=2131168774;



		/**  11-Multiple Page*/
		public static final int txid_scan_b_spread_file_format_multipage=2131168509;
		public static final int txid_scan_b_spread_file_format_pdf=2131168508;
		/**  9-Single Page*/
		public static final int txid_scan_b_spread_file_format_singlepage=2131168507;
		/**  8-TIFF/JPEG*/
		public static final int txid_scan_b_spread_file_format_tiff_jpeg=2131168506;

		/**  3-1 Sided */
		public static final int txid_scan_b_spread_original_side_1sided=2131168622;
		/**  4-2 Sided */
		public static final int txid_scan_b_spread_original_side_2sided=2131168623;
		/**  6-Top to Bottom*/
		public static final int txid_scan_b_spread_original_side_top_to_bottom=2131168625;
		/**  5-Top to Top*/
		public static final int txid_scan_b_spread_original_side_top_to_top=2131168624;
		/**  4-Automatically Select a Color*/
		public static final int txid_scan_b_spread_originalkind_auto_color=2131168485;
		/**  8-Full Color*/
		public static final int txid_scan_b_spread_originalkind_fullcolor=2131168484;
		/**  4-Grayscale*/
		public static final int txid_scan_b_spread_originalkind_grayscale=2131168483;
		public static final int txid_scan_b_spread_originalkind_mono=2131168481;
		/**  6-Text/Photo*/
		public static final int txid_scan_b_spread_originalkind_text_photo=2131168482;
		/**  7-Other*/
		public static final int txid_scan_b_spread_other=2131168486;
		/**  425-200 dpi*/
		public static final int txid_scan_b_spread_reso_dpi_200=2131168608;
		/**  426-300 dpi*/
		public static final int txid_scan_b_spread_reso_dpi_300=2131168609;
		/**  427-400 dpi*/
		public static final int txid_scan_b_spread_reso_dpi_400=2131168610;

		public static final int txid_scan_b_startreservedlg_cancel=2131169175;


		public static final int txid_scan_b_system_menu_call_program = 2131168821;
		/**  5-Delete the program from the list */
		public static final int txid_scan_b_system_menu_manage_program = 2131168822;
		/**  2-Register the preset menu */
		public static final int txid_scan_b_system_menu_regist_program = 2131168820;

		public static final int txid_scan_b_system_menu_defaultprogram_setdefault = 2131168823;
		public static final int txid_scan_b_system_menu_defaultprogram_setfactory = 2131168824;
		public static final int txid_scan_b_title_protect=2131169189;
		/**  5-Reset*/
		public static final int txid_scan_b_top_reset=2131168446;
		/**  5-result*/
		public static final int txid_scan_b_top_sentresult=2131168447;
		public static final int txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_euc_jp=2131168793;
		public static final int txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_shift_jis=2131168792;
		public static final int txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_us_ascii=2131168791;
		/**  8-Scan X-axis position*/
		public static final int txid_scan_b_x=2131169082;
		/**  9-Scan Y-axis position*/
		public static final int txid_scan_b_y=2131169083;
		public static final int txid_scan_certification_expiration_dest_count = 2131169982; 

		public static final int txid_scan_d_=2131169015;
		public static final int txid_scan_d_back_org_sheet_num_address_select=2131168931;
		public static final int txid_scan_d_back_org_sheet_num_adf_start=2131168932;
		public static final int txid_scan_d_bt_cancel_printing=2131168978;
		public static final int txid_scan_d_bt_change=2131169041;
		public static final int txid_scan_d_bt_clear=2131169031;
		public static final int txid_scan_d_bt_connect_cancel=2131169044;
		public static final int txid_scan_d_bt_continue_sending=2131168964;
		public static final int txid_scan_d_bt_delete=2131169026;
		public static final int txid_scan_d_bt_encrypt_no=2131169009;
		public static final int txid_scan_d_bt_encrypt_yes=2131169008;
		public static final int txid_scan_d_bt_job_reset=2131169961;
		public static final int txid_scan_d_bt_not_change=2131169042;
		public static final int txid_scan_d_bt_not_delete=2131169027;
		public static final int txid_scan_d_bt_select_cancel=2131169037;

		public static final int txid_scan_d_cannot_delete_recent_dest=2131169059;
		public static final int txid_scan_d_cannot_detect_original_size = 2131169970; 
		/**	 7-Unable to display the preview image*/
		public static final int txid_scan_d_cannot_disp_preview=2131168966;
		public static final int txid_scan_d_cannot_find_path_check_settimg=2131169048;
		public static final int txid_scan_d_cannot_find_regist_num=2131169038;
		public static final int txid_scan_d_cannot_print_send_result_exit_remove=2131168968;
		public static final int txid_scan_d_cannot_print_not_set_tray=2131168981;
		public static final int txid_scan_d_cannot_regist=2131169058;
		public static final int txid_scan_d_cannot_specify_dest_num=2131169055;
		public static final int txid_scan_d_cannot_specify_direct_dest_num=2131169057;
		public static final int txid_scan_d_cannot_specify_folder_dest_num=2131169056;
		/** -There is a problem using the Scan function. Contact your service representative. (3)*/
		public static final int txid_scan_d_cannot_use_scan_contact_admin = 2131168953; 
		/** There is not HDD. */
		public static final int txid_scan_d_cannot_use_scan_not_hdd = 2131169968;
		public static final int txid_scan_d_cert_expire_soon_unit=2131169954;
		public static final int txid_scan_d_cert_expire_soon_unit_address=2131169955;
		public static final int txid_scan_d_certification_warn=2131168971;
		public static final int txid_scan_d_certification_warn_admin_confirm = 2131168972; 
		public static final int txid_scan_d_changing_protocol_clear_entries=2131169040;
		/**	12-Connecting. Please wait.*/
		public static final int txid_scan_d_connecting_please_wait=2131169043;
		public static final int txid_scan_d_connection_error = 2131169967; 
		/**	14-Failed to connect. Check the setting.*/
		public static final int txid_scan_d_connection_fail_check_setting=2131169046;
		/**	13-Connected successfully.*/
		public static final int txid_scan_d_connection_succeed=2131169045;
		/**	 5-Continue*/
		public static final int txid_scan_d_continue=2131168929;
		public static final int txid_scan_d_def_prog_del=2131168983;
		public static final int txid_scan_d_delet_the_chosen_program_from_program_list=2131169025;
		public static final int txid_scan_d_deli_auto_res_printing = 2131168979;
		public static final int txid_scan_d_call_program_cannt_add_deleted_dest=2131169021;
		public static final int txid_scan_d_call_program_cannt_add_unaccessed_dest=2131169022;
		public static final int txid_scan_d_call_program_cannt_add_protected_folder=2131169023;
		/**	10-Cannot add \"@\". The maximum number of destinations has been exceeded.*/
		public static final int txid_scan_d_call_history_cannt_add_some_dest=2131169925;
		/**	11-Cannot add the settings for \"@\".*/
		public static final int txid_scan_d_call_history_cannt_add_some_settings=2131169926;
		/**	13-Some of the destinations were not added.*/
		public static final int txid_scan_d_call_history_cannt_add_some_dest_settings=2131169928;
		/**	1-Cancel the sending method.*/
		public static final int txid_scan_d_cancel_sending=2131168925;
		public static final int txid_scan_d_deli_cancel_error=2131169907;
		public static final int txid_scan_d_deli_cancel_error_num=2131169908;
		/**	 8-There is not enough space on the printer. Print the document?*/
		public static final int txid_scan_d_deli_buffer_full_cancel=2131168941;
		public static final int txid_scan_d_deli_cnct_err=2131168946;
		/**	 1-Send the document as it is?\n(@ pages will not be sent.)*/
		public static final int txid_scan_d_deli_file_size_full_cancel=2131168937;
		public static final int txid_scan_d_deli_file_size_full_cancel_and_delete=2131169921;
		public static final int txid_scan_d_deli_hdd_full=2131168948;
		public static final int txid_scan_d_deli_mail_limit_req_send=2131168935;
		public static final int txid_scan_d_deli_mail_limit_req_send_cer=2131168936;
		/**	 2-Document size exceeds the Maximum E-mail size. Do you want to cancel sending?\n(@ pages will not be sent.)*/
		public static final int txid_scan_d_deli_mail_size_over=2131168939;
		public static final int txid_scan_d_deli_mail_size_over_cer=2131168940;
		/**	 6-You can send the scanned contents, but the next set's contents will not be saved. Do you want to continue?*/
		public static final int txid_scan_d_deli_mem_full_cancel=2131168933;
		/**	 7-You can print the scanned contents, but the next set's contents will not be saved. Do you want to continue?*/
		public static final int txid_scan_d_deli_mem_full_req_send=2131168934;
		public static final int txid_scan_d_deli_page_full_send=2131168930;
		public static final int txid_scan_d_deli_pageno_limit_cannot_send=2131168951;
		public static final int txid_scan_d_deli_pageno_limit_send=2131168950;
		public static final int txid_scan_d_deli_send_err_check_dest=2131168944;
		public static final int txid_scan_d_deli_send_err_check_send_result=2131168942;
		public static final int txid_scan_d_deli_send_err_retry_check_send_result=2131168943;
		public static final int txid_scan_d_deli_set_sender=2131168985;
		public static final int txid_scan_d_deli_spool_file_full=2131168945;
		/**	 9-Failed to connect to the server. Destination can not be selected. Check your certificate.*/
		public static final int txid_scan_d_deli_certifi_err=2131168947;
		/**	 1-Do you want to send even if the destination has an expiring certificate?*/
		public static final int txid_scan_d_dest_cert_expire_soon_select_dest=2131169002;
		/**	 2-Do you want to send even if the destinations in the group have an expiring certificate?*/
		public static final int txid_scan_d_dest_cert_expire_soon_select_group=2131169003;
		public static final int txid_scan_d_dest_cert_not_exist_contain_cannot_encrypt=2131169014;
		public static final int txid_scan_d_dest_cert_not_exist_select_dest=2131169012;
		public static final int txid_scan_d_dest_cert_not_exist_select_group=2131169013;
		/**	 7-The destination has an invalid certificate.*/
		public static final int txid_scan_d_dest_cert_outside_term_cannot_select=2131168999;
		/**	 8-The destinations in the group have invalid certificates.*/
		public static final int txid_scan_d_dest_cert_outside_term_cannot_select_group=2131169000;
		/**	 9-Some of the destinations have invalid certificates.\nDo you want to send to other destinations?*/
		public static final int txid_scan_d_dest_cert_outside_term_cannot_send=2131169001;
		/**	1100-Some of the selected destinations have invalid\ncertificates. Check your settings, and then press [Add]\nagain.*/
		public static final int txid_scan_d_dest_cert_outside_term_contains_select_again=2131169007;
		/**	15-Cancel the selected destination?*/
		public static final int txid_scan_d_dest_sure_cancel_selected_dest=2131168777;
		public static final int txid_scan_d_disp_exceeded_max_search_result=2131169039;
		public static final int txid_scan_d_divide_doc_fail_send_or_cancel=2131168967;
		/**	29-Some of the destinations could not be added because they are disabled or currently being used.*/
		public static final int txid_scan_d_edit_dest_dest_cancelled=2131168768;
		/**	28-Cancel the destination?*/
		public static final int txid_scan_d_edit_dest_sure_cancel_dest=2131168767;
		public static final int txid_scan_d_encrypted_dest_contain_usr_could_not_verified=2131168922;
		/**	11-A protected destination is included in the destination list.\nThis destination does not have a certificate or it has an invalid certificate.  If you continue, this destination will be canceled.*/
		public static final int txid_scan_d_encrypted_dest_whitout_cert_or_invalid_cert=2131168921;
		/**	 6-Invalid certificate or there is no S/MIME certificate installed in the destination address. Do you want to continue scanning?*/
		public static final int txid_scan_d_invalid_cert_or_no_smime_cert=2131168917;
		/**	 1-Not allow double byte character. Reenter the value again.*/
		public static final int txid_scan_d_invalid_char_re_enter=2131168975;
		/**	10-Please select valid destination.*/
		public static final int txid_scan_d_invalid_dest_contain_select_only_valid_dest=2131169036;
		/**	 9-Invalid e-mail address.*/
		public static final int txid_scan_d_invalid_mail_address=2131169035;
		public static final int txid_scan_d_input_protect_code=2131169030;
		public static final int txid_scan_d_invalid_protect_code=2131169911;
		/**	 3-Maximum @ characters*/
		public static final int txid_scan_d_exceeded_max_char=2131169028;
		/**	 4-Maximum @ characters/path*/
		public static final int txid_scan_d_exceeded_max_char_for_path=2131169029;
		/**	 5-The time limit for LDAP search is exceeded. See the user's manual for directions on how to specify settings.*/
		public static final int txid_scan_d_exceeded_time_limit_ldap_search=2131169050;
		/**	 9-LDAP server authentication has failed. Contact the administrator.*/
		public static final int txid_scan_d_ldap_server_auth_failed=2131169051;
		/**	 8-Connection of LDAP server has failed. Contact the administrator.*/
		public static final int txid_scan_d_ldap_server_connect_failed=2131169052;
		public static final int txid_scan_d_exceeded_filename_max_char = 2131170112;
		/**	 1-Maximum @ characters*/
		public static final int txid_scan_d_input_max_length=2131169919;
		/**	 13-\"-\" (hyphen) cannot be specified at the beginning of the folder name.*/
		public static final int txid_scan_d_invalid_path=2131169916;
		/**	 6-Clear all the specified values for this application?*/
		public static final int txid_scan_d_feature_settings_function_cleared=2131168986;
		/**     -Enter the password for folder*/
		public static final int txid_scan_d_input_folder_password = 2131169960;
		public static final int txid_scan_d_deli_res_list_cancel=2131168961;
		public static final int txid_scan_d_deli_res_list_cancel_destination=2131168962;
		public static final int txid_scan_d_deli_res_list_cancel_docname=2131168963;
		public static final int txid_scan_d_deli_res_lists_cancel_fail=2131168959;
		public static final int txid_scan_d_deli_res_lists_cancel_fail_unit=2131168960;
		public static final int txid_scan_d_deli_res_some_doc_cancel=2131168965;
		public static final int txid_scan_d_deli_not_stop = 2131169914;
		/**	 6-The entered password does not match. Enter the new password again.*/
		public static final int txid_scan_d_equal_password = 2131169903;
	}
}
