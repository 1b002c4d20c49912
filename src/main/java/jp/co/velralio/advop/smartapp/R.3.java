package jp.co.velralio.advop.smartapp;

public final class R {

	public static final class string {
		public static final int txid_fax_popup_btn_cancel2 = 2131165195;
		public static final int txid_fax_preview_btn_send = 2131165674;
		public static final int txid_fax_running_btn_cancel = 2131165672;

		public static final int txid_fax_dialg_txt_file_name = 2131165779;
		public static final int txid_fax_dialg_txt_file_no = 2131165773;
		public static final int txid_fax_dialg_txt_other_dest_num = 2131165776;
		public static final int txid_fax_dialg_txt_remote_machine = 2131165777;
		public static final int txid_fax_dialg_txt_user_num = 2131165775;
		public static final int txid_fax_dialg_txt_nearest_expiration_date = 2131165781;
		public static final int txid_fax_dialg_txt_nearest_expiration_dest = 2131165782;
		public static final int txid_fax_dialg_txt_ip_address_host = 2131165783;
		public static final int txid_fax_dialg_txt_machine_name = 2131165785;
		public static final int txid_fax_dialg_txt_location = 2131165786;
		public static final int txid_fax_dialg_txt_user_name = 2131165788;
		public static final int txid_fax_dialg_txt_tx_type = 2131165789;

		public static final int txid_fax_editdest_ttl = 2131165376;
		public static final int txid_fax_editdest_feed_g3 = 2131165377;
		public static final int txid_fax_editdest_feed_g3_private_line = 2131165378;
		public static final int txid_fax_editdest_feed_g3_1 = 2131165379;
		public static final int txid_fax_editdest_feed_g3_1_private_line = 2131165380;
		public static final int txid_fax_editdest_feed_g3_2 = 2131165381;
		public static final int txid_fax_editdest_feed_g3_2_private_line = 2131165382;
		public static final int txid_fax_editdest_feed_g3_3 = 2131165383;
		public static final int txid_fax_editdest_feed_g3_3_private_line = 2131165384;
		public static final int txid_fax_editdest_feed_g3_auto = 2131165385;
		public static final int txid_fax_editdest_feed_g3_private_line_auto = 2131165386;
		public static final int txid_fax_editdest_feed_g4 = 2131165387;
		public static final int txid_fax_editdest_feed_ig3 = 2131165388;
		public static final int txid_fax_editdest_feed_ig3_private_line = 2131165389;
		public static final int txid_fax_editdest_feed_h323 = 2131165390;
		public static final int txid_fax_editdest_feed_sip = 2131165391;
		public static final int txid_fax_editdest_feed_via_smtp = 2131165392;
		public static final int txid_fax_editdest_feed_without_smtp = 2131165393;
		public static final int txid_fax_editdest_feed_sub = 2131165394;
		public static final int txid_fax_editdest_feed_sep = 2131165395;
		public static final int txid_fax_editdest_feed_subaddr = 2131165396;
		public static final int txid_fax_editdest_feed_uui = 2131165397;
		public static final int txid_fax_editdest_feed_subaddr_uui = 2131165398;
		public static final int txid_fax_editdest_btn_reg_to_addrbook = 2131165399;
		public static final int txid_fax_editdest_btn_change_line = 2131165400;
		public static final int txid_fax_editdest_btn_set_smtp = 2131165402;
		public static final int txid_fax_editdest_btn_remove_dest = 2131165401;
		public static final int txid_fax_editdest_btn_select_line = 2131166168;

		public static final int txid_fax_editsendlater_ttl = 2131165628;
		public static final int txid_fax_editsendlater_txt_guidance_12h = 2131165629;
		public static final int txid_fax_editsendlater_txt_guidance_24h = 2131165630;

		public static final int txid_fax_editstandbyfile_ttl = 2131165619;
		public static final int txid_fax_editstandbyfile_txt_sender = 2131165620;
		public static final int txid_fax_editstandbyfile_txt_date_and_time = 2131165621;
		public static final int txid_fax_editstandbyfile_txt_pages = 2131165622;
		public static final int txid_fax_editstandbyfile_txt_file_no = 2131165623;
		public static final int txid_fax_editstandbyfile_btn_add_dest = 2131165624;
		public static final int txid_fax_editstandbyfile_btn_send_later = 2131165625;
		public static final int txid_fax_editstandbyfile_btn_print_file = 2131165626;

		public static final int txid_fax_filenocommreport_btn_file_no = 2131165657;

		public static final int txid_fax_findaddr_ttl = 2131165319;
		public static final int txid_fax_findaddr_txt_guidance = 2131165320;
		public static final int txid_fax_findaddr_btn_gw_addrbook = 2131165321;
		public static final int txid_fax_findaddr_ttl_gw_addrbook = 2131165327;
		public static final int txid_fax_findaddr_btn_ldap1 = 2131165322;
		public static final int txid_fax_findaddr_ttl_ldap1 = 2131165328;
		public static final int txid_fax_findaddr_btn_ldap2 = 2131165323;
		public static final int txid_fax_findaddr_ttl_ldap2 = 2131165329;
		public static final int txid_fax_findaddr_btn_ldap3 = 2131165324;
		public static final int txid_fax_findaddr_ttl_ldap3 = 2131165330;
		public static final int txid_fax_findaddr_btn_ldap4 = 2131165325;
		public static final int txid_fax_findaddr_ttl_ldap4 = 2131165331;
		public static final int txid_fax_findaddr_btn_ldap5 = 2131165326;
		public static final int txid_fax_findaddr_ttl_ldap5 = 2131165332;
		public static final int txid_fax_findaddr_btn_find_by_reg_name = 2131165333;
		public static final int txid_fax_findaddr_btn_find_by_reg_nameindex = 2131165334;
		public static final int txid_fax_findaddr_btn_find_by_number = 2131165335;
		public static final int txid_fax_findaddr_btn_find_by_email_addr = 2131165336;
		public static final int txid_fax_findaddr_btn_find_by_multi_cond = 2131165337;
		
		public static final int txid_fax_findbyemail_ttl = 2131165341;
		
		public static final int txid_fax_findbymulticond_ttl = 2131165342;
		public static final int txid_fax_findbymulticond_txt_guidance = 2131165343;
		public static final int txid_fax_findbymulticond_btn_name = 2131165344;
		public static final int txid_fax_findbymulticond_btn_nameindex = 2131165345;
		public static final int txid_fax_findbymulticond_btn_number = 2131165346;
		public static final int txid_fax_findbymulticond_btn_mailaddr = 2131165347;
		public static final int txid_fax_findbymulticond_btn_folder = 2131165348;
		public static final int txid_fax_findbymulticond_btn_corp_name = 2131165349;
		public static final int txid_fax_findbymulticond_btn_dept_name = 2131165350;
		public static final int txid_fax_findbymulticond_btn_fore_match = 2131165351;
		public static final int txid_fax_findbymulticond_btn_behind_match = 2131165352;
		public static final int txid_fax_findbymulticond_btn_match = 2131165353;
		public static final int txid_fax_findbymulticond_btn_include = 2131165354;
		public static final int txid_fax_findbymulticond_btn_exclude = 2131165355;
		public static final int txid_fax_findbymulticond_btn_fuzzy_search = 2131165356;
		public static final int txid_fax_findbymulticond_txt_conditions = 2131165357;
		public static final int txid_fax_findbymulticond_txt_found_addr_num = 2131165358;
		public static final int txid_fax_findbymulticond_txt_selected_addr_num = 2131165359;

		public static final int txid_fax_findbyname_ttl = 2131165338;
		public static final int txid_fax_findbynameindex_ttl = 2131165339;
		public static final int txid_fax_findbynumber_ttl = 2131165340;
		public static final int txid_fax_regnumber_ttl = 2131165318;
		public static final int txid_fax_history_ttl_select_history = 2131165314;
		public static final int txid_fax_history_txt_select_history = 2131165315;
		public static final int txid_fax_history_txt_select_history2 = 2131165316;
		public static final int txid_fax_history_btn_register = 2131165317;
		public static final int txid_fax_history_btn_send_history = 2131168438;
		public static final int txid_fax_history_btn_reception_history = 2131168439;
		public static final int txid_fax_history_txt_select_reception_history = 2131168440;
		public static final int txid_fax_history_txt_select_reception_history2 = 2131168441;

		public static final int txid_fax_popup_btn_ok = 2131165193;
		public static final int txid_fax_popup_btn_cancel = 2131165194;
		public static final int txid_fax_popup_btn_prev = 2131165196;
		public static final int txid_fax_popup_btn_close = 2131165197;
		public static final int txid_fax_line_ttl = 2131165297;
		public static final int txid_fax_line_btn_g3 = 2131165298;
		public static final int txid_fax_line_btn_g3_private_line = 2131165299;
		public static final int txid_fax_line_btn_g3_1 = 2131165300;
		public static final int txid_fax_line_btn_g3_1_private_line = 2131165301;
		public static final int txid_fax_line_btn_g3_2 = 2131165302;
		public static final int txid_fax_line_btn_g3_2_private_line = 2131165303;
		public static final int txid_fax_line_btn_g3_3 = 2131165304;
		public static final int txid_fax_line_btn_g3_3_private_line = 2131165305;
		public static final int txid_fax_line_btn_g3_auto = 2131165306;
		public static final int txid_fax_line_btn_g3_private_line_auto = 2131165307;
		public static final int txid_fax_line_btn_g4 = 2131165308;
		public static final int txid_fax_line_btn_ig3 = 2131165309;
		public static final int txid_fax_line_btn_ig3_private_line = 2131165310;
		public static final int txid_fax_line_btn_h323 = 2131165311;
		public static final int txid_fax_line_btn_sip = 2131165312;
		public static final int txid_fax_line_btn_cloud = 2131165313;

		public static final int txid_fax_memoryinfo_ttl = 2131165360;
		public static final int txid_fax_memoryinfo_txt_remaining_memory = 2131165361;
		public static final int txid_fax_memoryinfo_txt_addable_addr_num = 2131165362;
		public static final int txid_fax_memoryinfo_txt_addable_job_num = 2131165363;
		public static final int txid_fax_memoryinfo_txt_percent = 2131165364;
		public static final int txid_fax_memoryinfo_txt_num = 2131165365;
		public static final int txid_fax_memoryinfo_txt_addr_info_1 = 2131165366;
		public static final int txid_fax_memoryinfo_txt_addr_info_2 = 2131165367;
		public static final int txid_fax_memoryinfo_txt_addr_info_3 = 2131165368;
		public static final int txid_fax_memoryinfo_txt_job_info_1 = 2131165369;
		public static final int txid_fax_memoryinfo_txt_job_info_2 = 2131165370;
		public static final int txid_fax_memoryinfo_txt_job_info_3 = 2131165371;
		public static final int txid_fax_memoryinfo_txt_please_reflesh = 2131165372;

		public static final int txid_fax_orgsize_ttl = 2131165476;
		public static final int txid_fax_orgsize_txt_guidance_1 = 2131165477;
		public static final int txid_fax_orgsize_txt_guidance_2 = 2131165478;
		public static final int txid_fax_orgsize_btn_auto = 2131165479;
		public static final int txid_fax_orgsize_btn_auto_no_mixed = 2131166175;
		public static final int txid_fax_orgsize_btn_mixed_sizes = 2131165480;
		public static final int txid_fax_orgsize_btn_fixed_sizes = 2131165481;
		public static final int txid_fax_orgsize_btn_custom_sizes = 2131165482;
		public static final int txid_fax_orgsize_btn_a3 = 2131165483;
		public static final int txid_fax_orgsize_btn_b4 = 2131165484;
		public static final int txid_fax_orgsize_btn_a4 = 2131165485;
		public static final int txid_fax_orgsize_btn_11x17 = 2131165486;
		public static final int txid_fax_orgsize_btn_8_5x14 = 2131165487;
		public static final int txid_fax_orgsize_btn_8_5x11 = 2131165488;
		public static final int txid_fax_orgsize_btn_8_5x13_4 = 2131165489;
		public static final int txid_fax_orgsize_btn_a2 = 2131166189;
		public static final int txid_fax_orgsize_btn_b3 = 2131166190;
		public static final int txid_fax_orgsize_btn_a3_nobi = 2131166191;
		public static final int txid_fax_orgsize_btn_17x22 = 2131166192;
		public static final int txid_fax_orgsize_txt_guidance_auto_detect_1 = 2131166171;
		public static final int txid_fax_orgsize_txt_guidance_auto_detect_2 = 2131166172;
		public static final int txid_fax_orgsize_txt_guidance_auto_detect_na_1 = 2131166173;
		public static final int txid_fax_orgsize_txt_guidance_auto_detect_na_2 = 2131166174;

		public static final int txid_fax_fixedorgsize_ttl = 2131165490;
		public static final int txid_fax_fixedorgsize_btn_a3 = 2131165491;
		public static final int txid_fax_fixedorgsize_btn_b4 = 2131165492;
		public static final int txid_fax_fixedorgsize_btn_a4 = 2131165493;
		public static final int txid_fax_fixedorgsize_btn_11x17 = 2131165494;
		public static final int txid_fax_fixedorgsize_btn_8_5x14 = 2131165495;
		public static final int txid_fax_fixedorgsize_btn_8_5x11 = 2131165496;
		public static final int txid_fax_fixedorgsize_btn_8_5x13_4 = 2131165497;
		public static final int txid_fax_fixedorgsize_btn_a2 = 2131166185;
		public static final int txid_fax_fixedorgsize_btn_b3 = 2131166186;
		public static final int txid_fax_fixedorgsize_btn_a3_nobi = 2131166187;
		public static final int txid_fax_fixedorgsize_btn_17x22 = 2131166188;
		
		public static final int txid_fax_orgside_ttl = 2131165504;
		public static final int txid_fax_orgside_btn_1sided = 2131165505;
		public static final int txid_fax_orgside_btn_2sided_top_to_top = 2131165506;
		public static final int txid_fax_orgside_btn_2sided_top_to_bottom = 2131165507;
		public static final int txid_fax_orgside_btn_scan_start_page = 2131165508;
		public static final int txid_fax_orgside_btn_from_1st_page = 2131165509;
		public static final int txid_fax_orgside_btn_from_2nd_page = 2131165510;

		public static final int txid_fax_orgtype_ttl = 2131165467;
		public static final int txid_fax_orgtype_btn_text = 2131165468;
		public static final int txid_fax_orgtype_btn_text_lineart = 2131165469;
		public static final int txid_fax_orgtype_btn_text_photo = 2131165470;
		public static final int txid_fax_orgtype_btn_photo = 2131165471;
		public static final int txid_fax_orgtype_btn_custom1 = 2131165472;
		public static final int txid_fax_orgtype_btn_custom2 = 2131165473;
		
		public static final int txid_fax_personal_box_ttl = 2131165571;
		public static final int txid_fax_personal_box_guidance = 2131165572;
		public static final int txid_fax_personal_box_password = 2131165573;

		public static final int txid_fax_printidfiles_btn_input_id = 2131165575;
		public static final int txid_fax_printmemorylock_btn_input_id = 2131165574;

		public static final int txid_fax_rxsetting_ttl = 2131165576;
		public static final int txid_fax_rxsetting_txt_g31 = 2131165577;
		public static final int txid_fax_rxsetting_txt_g32 = 2131165578;
		public static final int txid_fax_rxsetting_txt_g33 = 2131165579;
		public static final int txid_fax_rxsetting_txt_isdn = 2131165580;
		public static final int txid_fax_rxsetting_txt_ipfax = 2131165581;
		public static final int txid_fax_rxsetting_txt_internet_fax = 2131165582;
		public static final int txid_fax_rxsetting_txt_other = 2131165583;
		public static final int txid_fax_rxsetting_feed_print = 2131165584;
		public static final int txid_fax_rxsetting_feed_print_standby = 2131165585;
		public static final int txid_fax_rxsetting_feed_forwarding = 2131165586;
		public static final int txid_fax_rxsetting_feed_id_print = 2131165587;
		public static final int txid_fax_rxsetting_feed_store = 2131165588;
		public static final int txid_fax_rxsetting_feed_delivery = 2131165589;
		public static final int txid_fax_rxsetting_feed_delivery_per_line = 2131165591;
		public static final int txid_fax_rxsetting_feed_memory_lock_reception = 2131165590;
		public static final int txid_fax_rxsetting_feed_direct_dialing = 2131165592;
		public static final int txid_fax_rxsetting_feed_print_remote_fax = 2131165593;
		public static final int txid_fax_rxsetting_feed_print_standby_remote_fax = 2131165594;
		public static final int txid_fax_rxsetting_feed_id_print_remote_fax = 2131165595;
		public static final int txid_fax_rxsetting_feed_plus = 2131165596;
		public static final int txid_fax_rxsetting_btn_not_print = 2131165597;

		public static final int txid_fax_rx_ttl = 2131165552;
		public static final int txid_fax_rx_btn_stored_rx_files = 2131165553;
		public static final int txid_fax_rx_btn_manual_rx_fax = 2131165554;
		public static final int txid_fax_rx_btn_manual_rx_email = 2131165555;
		public static final int txid_fax_rx_btn_personal_box = 2131165556;
		public static final int txid_fax_rx_btn_personal_box_print_files = 2131165557;
		public static final int txid_fax_rx_btn_print_memory_lock = 2131165558;
		public static final int txid_fax_rx_btn_print_id_files = 2131165559;
		public static final int txid_fax_rx_btn_rx_setting = 2131165560;

		public static final int txid_fax_rxresult_ttl = 2131165635;
		public static final int txid_fax_rxresult_txt_date_and_time = 2131165648;
		public static final int txid_fax_rxresult_txt_receive_from = 2131165649;

		public static final int txid_fax_manualrx_txt_guidance = 2131165561;

		public static final int txid_fax_fixedheader_ttl = 2131165528;
		public static final int txid_fax_fixedheader_btn_urgent = 2131165530;
		public static final int txid_fax_fixedheader_btn_please_phone = 2131165531;
		public static final int txid_fax_fixedheader_btn_confidential = 2131165529;
		public static final int txid_fax_fixedheader_btn_deliver = 2131165532;
		public static final int txid_fax_fixedheader_btn_custom1 = 2131165533;
		public static final int txid_fax_fixedheader_btn_custom2 = 2131165534;
		public static final int txid_fax_fixedheader_btn_custom3 = 2131165535;

		public static final int txid_fax_fromname_ttl = 2131165536;
		public static final int txid_fax_fromname_txt_guidance_1 = 2131165537;
		public static final int txid_fax_fromname_txt_guidance_2 = 2131165538;
		public static final int txid_fax_fromname_btn_no1 = 2131165539;
		public static final int txid_fax_fromname_btn_no2 = 2131165540;
		public static final int txid_fax_fromname_btn_no3 = 2131165541;
		public static final int txid_fax_fromname_btn_no4 = 2131165542;
		public static final int txid_fax_fromname_btn_no5 = 2131165543;
		public static final int txid_fax_fromname_btn_no6 = 2131165544;
		public static final int txid_fax_fromname_btn_no7 = 2131165545;
		public static final int txid_fax_fromname_btn_no8 = 2131165546;
		public static final int txid_fax_fromname_btn_no9 = 2131165547;
		public static final int txid_fax_fromname_btn_no10 = 2131165548;

		public static final int txid_fax_header_ttl = 2131165524;
		public static final int txid_fax_header_btn_fixed_header = 2131165525;
		public static final int txid_fax_header_btn_from_name_header = 2131165526;
		public static final int txid_fax_header_btn_label_insert = 2131165527;

		public static final int txid_fax_sender_ttl = 2131165514;
		public static final int txid_fax_sender_btn_tx_result_mail = 2131165515;
		public static final int txid_fax_sender_btn_header_sender_name = 2131165516;
		public static final int txid_fax_sender_btn_encryption = 2131166159;

		public static final int txid_fax_sendlater_ttl = 2131165519;
		public static final int txid_fax_sendlater_txt_guidance_12h = 2131165520;
		public static final int txid_fax_sendlater_txt_guidance_24h = 2131165521;
		public static final int txid_fax_sendlater_btn_am = 2131165522;
		public static final int txid_fax_sendlater_btn_pm = 2131165523;

		public static final int txid_fax_largesize_title = 2131166205;
		public static final int txid_fax_largesize_set_btn_off = 2131166200;
		public static final int txid_fax_largesize_set_btn_a2 = 2131166201;
		public static final int txid_fax_largesize_set_btn_b3 = 2131166202;
		public static final int txid_fax_largesize_txt_start_position = 2131166203;
		public static final int txid_fax_largesize_set_btn_from_2nd_page = 2131166204;
		
		public static final int txid_fax_largesize_btn = 2131166193;
		public static final int txid_fax_largesize_btn_a2 = 2131166194;
		public static final int txid_fax_largesize_btn_b3 = 2131166195;
		public static final int txid_fax_largesize_btn_from_2nd_page = 2131166196;
		public static final int txid_fax_largesize_txt_a2_b3_no = 2131166198;
		public static final int txid_fax_largesize_txt_pile_scan = 2131166199;

		public static final int txid_fax_scanstartpage_ttl = 2131165511;
		public static final int txid_fax_scanstartpage_btn_from_1st_page = 2131165512;
		public static final int txid_fax_scanstartpage_btn_from_2nd_page = 2131165513;

		public static final int txid_fax_running_msg_faxing = 2131165661;
		public static final int txid_fax_running_msg_immdiate_txing = 2131165662;
		public static final int txid_fax_running_msg_sending = 2131165663;
		public static final int txid_fax_running_msg_processing = 2131165664;
		public static final int txid_fax_running_msg_scanning = 2131165665;
		public static final int txid_fax_running_msg_calling = 2131165666;
		public static final int txid_fax_running_msg_receiving = 2131165667;
		public static final int txid_fax_running_msg_printing = 2131165668;
		public static final int txid_fax_running_txt_org_num = 2131165669;
		public static final int txid_fax_running_txt_dest_num = 2131165670;
		public static final int txid_fax_running_txt_remaining_memory = 2131165671;

		public static final int txid_fax_preview_btn_cancel = 2131165673;

		public static final int txid_fax_line_select_ttl = 2131166167;
		public static final int txid_fax_line_select_guidance_no_g3_opt = 2131166169;
		public static final int txid_fax_line_select_guidance_with_g3_opt = 2131166170;

		public static final int txid_fax_sidebar_btn_start = 2131165241;
		public static final int txid_fax_sidebar_btn_preview = 2131165242;
		public static final int txid_fax_sidebar_btn_selected_dest_num = 2131165243;
		public static final int txid_fax_sidebar_btn_tx_settings = 2131165244;
		public static final int txid_fax_sidebar_feed_8_5x14 = 2131165256;
		public static final int txid_fax_sidebar_feed_11x17 = 2131165255;
		public static final int txid_fax_sidebar_feed_8_5x11 = 2131165257;
		public static final int txid_fax_sidebar_feed_8_5x13_4 = 2131165258;
		public static final int txid_fax_sidebar_feed_17x22 = 2131166184;
		public static final int txid_fax_sidebar_feed_1sided = 2131165261;
		public static final int txid_fax_sidebar_feed_2sided = 2131165262;

	}
}
