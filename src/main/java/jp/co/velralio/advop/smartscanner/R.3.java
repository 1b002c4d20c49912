package jp.co.velralio.advop.smartscanner;

public final class R {

    public static final class string {
        
        public static final int txid_media_prn_setting_paper_film_matted = 0x7f070752;
        
        public static final int txid_media_prn_setting_paper_glossy = 0x7f070b32;
        
        public static final int txid_media_prn_setting_paper_glossy_film = 0x7f070753;
        
        public static final int txid_media_prn_setting_paper_glossy_paper = 0x7f070754;
        
        public static final int txid_media_prn_setting_paper_gray = 0x7f070755;
        
        public static final int txid_media_prn_setting_paper_green = 0x7f070756;
        
        public static final int txid_media_prn_setting_paper_inkjet_hg_plain_paper = 0x7f070757;
        
        public static final int txid_media_prn_setting_paper_inkjet_plain_paper = 0x7f070758;
        
        public static final int txid_media_prn_setting_paper_inkjet_postcard = 0x7f070759;
        
        public static final int txid_media_prn_setting_paper_ivory = 0x7f07075a;
        
        public static final int txid_media_prn_setting_paper_label_paper = 0x7f07075b;
        
        public static final int txid_media_prn_setting_paper_letterhead = 0x7f07075c;
        
        public static final int txid_media_prn_setting_paper_magnet = 0x7f070a95;
        
        public static final int txid_media_prn_setting_paper_metallic_pearl = 0x7f070a96;
        
        public static final int txid_media_prn_setting_paper_middle_thick_paper = 0x7f07075d;
        
        public static final int txid_media_prn_setting_paper_middle_thick_paper_back_side = 0x7f07075e;
        
        public static final int txid_media_prn_setting_paper_ncr = 0x7f070a99;
        
        public static final int txid_media_prn_setting_paper_next = 0x7f070788;
        
        public static final int txid_media_prn_setting_paper_normal1_recycle = 0x7f070b28;
        
        public static final int txid_media_prn_setting_paper_ohp_transparency = 0x7f07075f;
        
        public static final int txid_media_prn_setting_paper_orange = 0x7f070760;
        
        public static final int txid_media_prn_setting_paper_photo = 0x7f070761;
        
        public static final int txid_media_prn_setting_paper_photo_glossy = 0x7f070762;
        
        public static final int txid_media_prn_setting_paper_pink = 0x7f070763;
        
        public static final int txid_media_prn_setting_paper_plain_paper = 0x7f070764;
        
        public static final int txid_media_prn_setting_paper_plain_paper_1 = 0x7f070b10;
        
        public static final int txid_media_prn_setting_paper_plain_paper_2 = 0x7f070765;
        
        public static final int txid_media_prn_setting_paper_plain_paper_2_back_side = 0x7f070766;
        
        public static final int txid_media_prn_setting_paper_plain_paper_back_side = 0x7f070767;
        
        public static final int txid_media_prn_setting_paper_plain_paper_no = 0x7f070b0f;
        
        public static final int txid_media_prn_setting_paper_postcard = 0x7f070768;
        
        public static final int txid_media_prn_setting_paper_postcard_back_side = 0x7f070b35;
        
        public static final int txid_media_prn_setting_paper_preprinted_paper = 0x7f070769;
        
        public static final int txid_media_prn_setting_paper_prepunched_paper = 0x7f07076a;
        
        public static final int txid_media_prn_setting_paper_prev = 0x7f070789;
        
        public static final int txid_media_prn_setting_paper_pro_ohp_transparency = 0x7f070b3d;
        
        public static final int txid_media_prn_setting_paper_purple = 0x7f07076b;
        
        public static final int txid_media_prn_setting_paper_random = 0x7f070787;
        
        public static final int txid_media_prn_setting_paper_recycled_paper = 0x7f07076c;
        
        public static final int txid_media_prn_setting_paper_recycled_paper_2 = 0x7f07076d;
        
        public static final int txid_media_prn_setting_paper_red = 0x7f07076e;
        
        public static final int txid_media_prn_setting_paper_setting = 0x7f07078a;
        
        public static final int txid_media_prn_setting_paper_setting_automachine = 0x7f07078d;
        
        public static final int txid_media_prn_setting_paper_setting_glass = 0x7f07078e;
        
        public static final int txid_media_prn_setting_paper_setting_guid_1 = 0x7f07078b;
        
        public static final int txid_media_prn_setting_paper_setting_hand_set = 0x7f07078f;
        
        public static final int txid_media_prn_setting_paper_setting_hand_set_guid = 0x7f070790;
        
        public static final int txid_media_prn_setting_paper_setting_hand_set_guid_1 = 0x7f070791;
        
        public static final int txid_media_prn_setting_paper_setting_hand_set_guid_2 = 0x7f070792;
        
        public static final int txid_media_prn_setting_paper_setting_setmethod = 0x7f07078c;
        
        public static final int txid_media_prn_setting_paper_special_paper = 0x7f07076f;
        
        public static final int txid_media_prn_setting_paper_special_paper_1 = 0x7f070b13;
        
        public static final int txid_media_prn_setting_paper_special_paper_2 = 0x7f070770;
        
        public static final int txid_media_prn_setting_paper_special_paper_3 = 0x7f070771;
        
        public static final int txid_media_prn_setting_paper_special_paper_4 = 0x7f070772;
        
        public static final int txid_media_prn_setting_paper_special_paper_5 = 0x7f070773;
        
        public static final int txid_media_prn_setting_paper_special_paper_6 = 0x7f070774;
        
        public static final int txid_media_prn_setting_paper_synthetic = 0x7f070a98;
        
        public static final int txid_media_prn_setting_paper_tab = 0x7f070775;
        
        public static final int txid_media_prn_setting_paper_thick_glossy_paper = 0x7f070776;
        
        public static final int txid_media_prn_setting_paper_thick_paper = 0x7f070777;
        
        public static final int txid_media_prn_setting_paper_thick_paper_1 = 0x7f070b14;
        
        public static final int txid_media_prn_setting_paper_thick_paper_1_back_side = 0x7f070b3a;
        
        public static final int txid_media_prn_setting_paper_thick_paper_2 = 0x7f070778;
        
        public static final int txid_media_prn_setting_paper_thick_paper_2_back_side = 0x7f070779;
        
        public static final int txid_media_prn_setting_paper_thick_paper_3 = 0x7f07077a;
        
        public static final int txid_media_prn_setting_paper_thick_paper_3_back_side = 0x7f07077b;
        
        public static final int txid_media_prn_setting_paper_thick_paper_4 = 0x7f07077c;
        
        public static final int txid_media_prn_setting_paper_thick_paper_4_back_side = 0x7f07077d;
        
        public static final int txid_media_prn_setting_paper_thick_paper_5 = 0x7f070a92;
        
        public static final int txid_media_prn_setting_paper_thick_paper_5_back_side = 0x7f070a93;
        
        public static final int txid_media_prn_setting_paper_thick_paper_back_side = 0x7f07077e;
        
        public static final int txid_media_prn_setting_paper_thin_paper = 0x7f07077f;
        
        public static final int txid_media_prn_setting_paper_thin_paper_0 = 0x7f070780;
        
        public static final int txid_media_prn_setting_paper_translucent_paper = 0x7f070781;
        
        public static final int txid_media_prn_setting_paper_translucent_paper_color = 0x7f070782;
        
        public static final int txid_media_prn_setting_paper_translucent_paper_mono = 0x7f070783;
        
        public static final int txid_media_prn_setting_paper_uneven = 0x7f070a94;
        
        public static final int txid_media_prn_setting_paper_waterproof_paper = 0x7f070784;
        
        public static final int txid_media_prn_setting_paper_yellow = 0x7f070785;
        
        public static final int txid_media_prn_setting_punch = 0x7f0706a7;
        
        public static final int txid_media_prn_setting_punch_left_2 = 0x7f0706ac;
        
        public static final int txid_media_prn_setting_punch_left_3 = 0x7f0706aa;
        
        public static final int txid_media_prn_setting_punch_left_4 = 0x7f0706a9;
        
        public static final int txid_media_prn_setting_punch_left_multi = 0x7f0706ad;
        
        public static final int txid_media_prn_setting_punch_none = 0x7f0706a8;
        
        public static final int txid_media_prn_setting_punch_right_2 = 0x7f0706b0;
        
        public static final int txid_media_prn_setting_punch_right_3 = 0x7f0706af;
        
        public static final int txid_media_prn_setting_punch_right_4 = 0x7f0706ae;
        
        public static final int txid_media_prn_setting_punch_right_multi = 0x7f0706b1;
        
        public static final int txid_media_prn_setting_punch_up_2 = 0x7f0706b4;
        
        public static final int txid_media_prn_setting_punch_up_3 = 0x7f0706b3;
        
        public static final int txid_media_prn_setting_punch_up_4 = 0x7f0706b2;
        
        public static final int txid_media_prn_setting_punch_up_multi = 0x7f0706b5;
        
        public static final int txid_media_prn_setting_punch_upleft_1 = 0x7f0706ab;
        
        public static final int txid_media_prn_setting_resolution = 0x7f070685;
        
        public static final int txid_media_prn_setting_resolution_1200 = 0x7f07068d;
        
        public static final int txid_media_prn_setting_resolution_1200_1 = 0x7f070b63;
        
        public static final int txid_media_prn_setting_resolution_1200_2 = 0x7f07068e;
        
        public static final int txid_media_prn_setting_resolution_1200_600 = 0x7f070690;
        
        public static final int txid_media_prn_setting_resolution_200 = 0x7f070686;
        
        public static final int txid_media_prn_setting_resolution_300 = 0x7f070687;
        
        public static final int txid_media_prn_setting_resolution_400 = 0x7f070688;
        
        public static final int txid_media_prn_setting_resolution_600_1 = 0x7f070689;
        
        public static final int txid_media_prn_setting_resolution_600_1200 = 0x7f07068f;
        
        public static final int txid_media_prn_setting_resolution_600_2 = 0x7f07068a;
        
        public static final int txid_media_prn_setting_resolution_600_4 = 0x7f07068b;
        
        public static final int txid_media_prn_setting_resolution_600_8 = 0x7f07068c;
        
        public static final int txid_media_prn_setting_rollpaper = 0x7f070b0c;
        
        public static final int txid_media_prn_setting_rollpaper_cutsize = 0x7f070b0d;
        
        public static final int txid_media_prn_setting_select_size = 0x7f0706cf;
        
        public static final int txid_media_prn_setting_size_11x14 = 0x7f070713;
        
        public static final int txid_media_prn_setting_size_11x15 = 0x7f070714;
        
        public static final int txid_media_prn_setting_size_11x17 = 0x7f070715;
        
        public static final int txid_media_prn_setting_size_12_6x18_5 = 0x7f070716;
        
        public static final int txid_media_prn_setting_size_12_6x19_2 = 0x7f070717;
        
        public static final int txid_media_prn_setting_size_12x14h = 0x7f070718;
        
        public static final int txid_media_prn_setting_size_12x18 = 0x7f070719;
        
        public static final int txid_media_prn_setting_size_13x18 = 0x7f07071a;
        
        public static final int txid_media_prn_setting_size_13x19 = 0x7f07071b;
        
        public static final int txid_media_prn_setting_size_13x19q = 0x7f07071c;
        
        public static final int txid_media_prn_setting_size_16k = 0x7f07071d;
        
        public static final int txid_media_prn_setting_size_170x210mm = 0x7f07071e;
        
        public static final int txid_media_prn_setting_size_18x24 = 0x7f07071f;
        
        public static final int txid_media_prn_setting_size_210x170mm = 0x7f070720;
        
        public static final int txid_media_prn_setting_size_210x182mm = 0x7f070721;
        
        public static final int txid_media_prn_setting_size_210x340mm = 0x7f070722;
        
        public static final int txid_media_prn_setting_size_21x30 = 0x7f070723;
        
        public static final int txid_media_prn_setting_size_226x310mm = 0x7f070724;
        
        public static final int txid_media_prn_setting_size_24x36 = 0x7f070725;
        
        public static final int txid_media_prn_setting_size_267x388mm = 0x7f070726;
        
        public static final int txid_media_prn_setting_size_30x42 = 0x7f070727;
        
        public static final int txid_media_prn_setting_size_310x432mm = 0x7f070728;
        
        public static final int txid_media_prn_setting_size_36x48 = 0x7f070729;
        
        public static final int txid_media_prn_setting_size_440mm_width = 0x7f07072a;
        
        public static final int txid_media_prn_setting_size_660mm_width = 0x7f07072b;
        
        public static final int txid_media_prn_setting_size_800mm_width = 0x7f07072c;
        
        public static final int txid_media_prn_setting_size_880mm_width = 0x7f07072d;
        
        public static final int txid_media_prn_setting_size_8hx12 = 0x7f07072e;
        
        public static final int txid_media_prn_setting_size_8hx13 = 0x7f07072f;
        
        public static final int txid_media_prn_setting_size_8k = 0x7f070730;
        
        public static final int txid_media_prn_setting_size_8qx13 = 0x7f070731;
        
        public static final int txid_media_prn_setting_size_8qx14 = 0x7f070732;
        
        public static final int txid_media_prn_setting_size_8x10h = 0x7f070733;
        
        public static final int txid_media_prn_setting_size_8x13 = 0x7f070734;
        
        public static final int txid_media_prn_setting_size_9hx11 = 0x7f070735;
        
        public static final int txid_media_prn_setting_size_a3nobi = 0x7f07073b;
        
        public static final int txid_media_prn_setting_size_c = 0x7f0706d0;
        
        public static final int txid_media_prn_setting_size_custom = 0x7f0706d1;
        
        public static final int txid_media_prn_setting_size_d = 0x7f0706d2;
        
        public static final int txid_media_prn_setting_size_dl_env = 0x7f0706d3;
        
        public static final int txid_media_prn_setting_size_dom_iso_c6 = 0x7f070b24;
        
        public static final int txid_media_prn_setting_size_e = 0x7f0706d4;
        
        public static final int txid_media_prn_setting_size_executive = 0x7f0706d5;
        
        public static final int txid_media_prn_setting_size_invoice = 0x7f0706d6;
        
        public static final int txid_media_prn_setting_size_iso_a0 = 0x7f0706d7;
        
        public static final int txid_media_prn_setting_size_iso_a1 = 0x7f0706d8;
        
        public static final int txid_media_prn_setting_size_iso_a2 = 0x7f0706d9;
        
        public static final int txid_media_prn_setting_size_iso_a3 = 0x7f0706da;
        
        public static final int txid_media_prn_setting_size_iso_a4 = 0x7f0706db;
        
        public static final int txid_media_prn_setting_size_iso_a5 = 0x7f0706dc;
        
        public static final int txid_media_prn_setting_size_iso_a6 = 0x7f0706dd;
        
        public static final int txid_media_prn_setting_size_iso_a7 = 0x7f0706de;
        
        public static final int txid_media_prn_setting_size_iso_c5 = 0x7f0706df;
        
        public static final int txid_media_prn_setting_size_iso_c6 = 0x7f0706e0;
        
        public static final int txid_media_prn_setting_size_japanese_double_post = 0x7f0706e1;
        
        public static final int txid_media_prn_setting_size_japanese_env_3 = 0x7f0706e2;
        
        public static final int txid_media_prn_setting_size_japanese_env_4 = 0x7f0706e3;
        
        public static final int txid_media_prn_setting_size_japanese_postcard = 0x7f0706e4;
        
        public static final int txid_media_prn_setting_size_jis_b0 = 0x7f0706e5;
        
        public static final int txid_media_prn_setting_size_jis_b1 = 0x7f0706e6;
        
        public static final int txid_media_prn_setting_size_jis_b2 = 0x7f0706e7;
        
        public static final int txid_media_prn_setting_size_jis_b3 = 0x7f0706e8;
        
        public static final int txid_media_prn_setting_size_jis_b4 = 0x7f0706e9;
        
        public static final int txid_media_prn_setting_size_jis_b5 = 0x7f0706ea;
        
        public static final int txid_media_prn_setting_size_jis_b6 = 0x7f0706eb;
        
        public static final int txid_media_prn_setting_size_jis_b7 = 0x7f0706ec;
        
        public static final int txid_media_prn_setting_size_kaku_2_env = 0x7f0706ed;
        
        public static final int txid_media_prn_setting_size_kiku = 0x7f07073a;
        
        public static final int txid_media_prn_setting_size_ledger = 0x7f0706ee;
        
        public static final int txid_media_prn_setting_size_lib6 = 0x7f0706ef;
        
        public static final int txid_media_prn_setting_size_lib8 = 0x7f0706f0;
        
        public static final int txid_media_prn_setting_size_monarch_envelope = 0x7f0706f1;
        
        public static final int txid_media_prn_setting_size_na_10x14_envelope = 0x7f0706f2;
        
        public static final int txid_media_prn_setting_size_na_10x15_envelope = 0x7f0706f3;
        
        public static final int txid_media_prn_setting_size_na_8x10 = 0x7f0706f4;
        
        public static final int txid_media_prn_setting_size_na_9x12 = 0x7f0706f5;
        
        public static final int txid_media_prn_setting_size_na_legal = 0x7f0706f6;
        
        public static final int txid_media_prn_setting_size_na_letter = 0x7f0706f7;
        
        public static final int txid_media_prn_setting_size_na_number_10_envelope = 0x7f0706f8;
        
        public static final int txid_media_prn_setting_size_oficio = 0x7f070ab9;
        
        public static final int txid_media_prn_setting_size_postcard_oversize = 0x7f07073d;
        
        public static final int txid_media_prn_setting_size_postcard_standard = 0x7f07073c;
        
        public static final int txid_media_prn_setting_size_roll_182mm_width = 0x7f0706f9;
        
        public static final int txid_media_prn_setting_size_roll_30inch_width = 0x7f0706fa;
        
        public static final int txid_media_prn_setting_size_roll_490mm_width = 0x7f0706fb;
        
        public static final int txid_media_prn_setting_size_roll_620mm_width = 0x7f0706fc;
        
        public static final int txid_media_prn_setting_size_roll_625mm_width = 0x7f0706fd;
        
        public static final int txid_media_prn_setting_size_roll_680mm_width = 0x7f0706fe;
        
        public static final int txid_media_prn_setting_size_roll_707mm_width = 0x7f0706ff;
        
        public static final int txid_media_prn_setting_size_roll_a0_width = 0x7f070700;
        
        public static final int txid_media_prn_setting_size_roll_a1_width = 0x7f070701;
        
        public static final int txid_media_prn_setting_size_roll_a2_width = 0x7f070702;
        
        public static final int txid_media_prn_setting_size_roll_a3_width = 0x7f070703;
        
        public static final int txid_media_prn_setting_size_roll_a4_width = 0x7f070704;
        
        public static final int txid_media_prn_setting_size_roll_arch_12inch_width = 0x7f070705;
        
        public static final int txid_media_prn_setting_size_roll_arch_18inch_width = 0x7f070706;
        
        public static final int txid_media_prn_setting_size_roll_arch_24inch_width = 0x7f070707;
        
        public static final int txid_media_prn_setting_size_roll_arch_36inch_914mm_width = 0x7f070708;
        
        public static final int txid_media_prn_setting_size_roll_arch_9_inch_width = 0x7f070709;
        
        public static final int txid_media_prn_setting_size_roll_b1_jis_width = 0x7f07070a;
        
        public static final int txid_media_prn_setting_size_roll_b2_jis_width = 0x7f07070b;
        
        public static final int txid_media_prn_setting_size_roll_b3_jis_width = 0x7f07070c;
        
        public static final int txid_media_prn_setting_size_roll_b4_jis_width = 0x7f07070d;
        
        public static final int txid_media_prn_setting_size_roll_eng_11inch_width = 0x7f07070e;
        
        public static final int txid_media_prn_setting_size_roll_eng_17inch_width = 0x7f07070f;
        
        public static final int txid_media_prn_setting_size_roll_eng_22inch_width = 0x7f070710;
        
        public static final int txid_media_prn_setting_size_roll_eng_34inch_width = 0x7f070711;
        
        public static final int txid_media_prn_setting_size_roll_eng_8hinch_width = 0x7f070712;
        
        public static final int txid_media_prn_setting_size_sra3 = 0x7f070736;
        
        public static final int txid_media_prn_setting_size_sra4 = 0x7f070737;
        
        public static final int txid_media_prn_setting_size_yoh_4_env = 0x7f070738;
        
        public static final int txid_media_prn_setting_size_yoh_chou_3_env = 0x7f070739;
        
        public static final int txid_media_prn_setting_staple = 0x7f0706b6;
        
        public static final int txid_media_prn_setting_staple_center = 0x7f0706bb;
        
        public static final int txid_media_prn_setting_staple_downleft = 0x7f0706c0;
        
        public static final int txid_media_prn_setting_staple_downleft_stanging = 0x7f0706c1;
        
        public static final int txid_media_prn_setting_staple_left_2 = 0x7f0706b8;
        
        public static final int txid_media_prn_setting_staple_none = 0x7f0706b7;
        
        public static final int txid_media_prn_setting_staple_right_2 = 0x7f0706b9;
        
        public static final int txid_media_prn_setting_staple_up_2 = 0x7f0706ba;
        
        public static final int txid_media_prn_setting_staple_upleft = 0x7f0706bc;
        
        public static final int txid_media_prn_setting_staple_upleft_stanting = 0x7f0706bd;
        
        public static final int txid_media_prn_setting_staple_upleft_stanting_nostaple = 0x7f0706c2;
        
        public static final int txid_media_prn_setting_staple_upright = 0x7f0706be;
        
        public static final int txid_media_prn_setting_staple_upright_stanging = 0x7f0706bf;
        
        public static final int txid_media_prn_setting_staple_upright_stanging_nostaple = 0x7f0706c3;
        
        public static final int txid_media_prn_setting_top_to_bottom = 0x7f070693;
        
        public static final int txid_media_prn_setting_top_to_top = 0x7f070692;
        
        public static final int txid_media_prn_spretcard_another = 0x7f07087c;
        
        public static final int txid_media_prn_spretcard_color_color = 0x7f07083d;
        
        public static final int txid_media_prn_spretcard_color_mono = 0x7f07083c;
        
        public static final int txid_media_prn_spretcard_magnification_100 = 0x7f07083f;
        
        public static final int txid_media_prn_spretcard_magnification_fitting = 0x7f07083e;
        
        public static final int txid_media_prn_t_fullcolor_mono = 0x7f0704da;
        
        public static final int txid_media_prn_t_qty = 0x7f0704d9;
        
        public static final int txid_media_prn_t_selectlist = 0x7f0708a2;
        
        public static final int txid_media_prn_t_selectnumber = 0x7f0708a3;
        
        public static final int txid_media_prn_t_selectnumber_a = 0x7f0708a4;
        
        public static final int txid_media_prn_t_selectnumber_b = 0x7f0708a5;
        
        public static final int txid_media_prn_t_title_print = 0x7f070412;
        
        public static final int txid_media_prn_t_tray_title = 0x7f07093f;
        
        public static final int txid_media_prn_t_two_sided = 0x7f0704de;
        
        public static final int txid_media_prn_tray_another = 0x7f07087d;
        
        public static final int txid_media_prn_tray_auto_select = 0x7f070878;
        
        public static final int txid_media_prn_tray_auto_selected_not_applicable = 0x7f07087a;
        
        public static final int txid_media_prn_tray_details_11x14 = 0x7f070a1e;
        
        public static final int txid_media_prn_tray_details_11x15 = 0x7f070a1f;
        
        public static final int txid_media_prn_tray_details_11x17 = 0x7f070a20;
        
        public static final int txid_media_prn_tray_details_12_6x18_5 = 0x7f070a21;
        
        public static final int txid_media_prn_tray_details_12_6x19_2 = 0x7f070a22;
        
        public static final int txid_media_prn_tray_details_12x14h = 0x7f070a23;
        
        public static final int txid_media_prn_tray_details_12x18 = 0x7f070a24;
        
        public static final int txid_media_prn_tray_details_13x18 = 0x7f070a25;
        
        public static final int txid_media_prn_tray_details_13x19 = 0x7f070a26;
        
        public static final int txid_media_prn_tray_details_13x19q = 0x7f070a27;
        
        public static final int txid_media_prn_tray_details_16k = 0x7f070a28;
        
        public static final int txid_media_prn_tray_details_170x210mm = 0x7f070a29;
        
        public static final int txid_media_prn_tray_details_18x24 = 0x7f070a2a;
        
        public static final int txid_media_prn_tray_details_210x170mm = 0x7f070a2b;
        
        public static final int txid_media_prn_tray_details_210x182mm = 0x7f070a2c;
        
        public static final int txid_media_prn_tray_details_210x340mm = 0x7f070a2d;
        
        public static final int txid_media_prn_tray_details_21x30 = 0x7f070a2e;
        
        public static final int txid_media_prn_tray_details_226x310mm = 0x7f070a2f;
        
        public static final int txid_media_prn_tray_details_24x36 = 0x7f070a30;
        
        public static final int txid_media_prn_tray_details_267x388mm = 0x7f070a31;
        
        public static final int txid_media_prn_tray_details_30x42 = 0x7f070a32;
        
        public static final int txid_media_prn_tray_details_310x432mm = 0x7f070a33;
        
        public static final int txid_media_prn_tray_details_36x48 = 0x7f070a34;
        
        public static final int txid_media_prn_tray_details_440mm_width = 0x7f070a35;
        
        public static final int txid_media_prn_tray_details_660mm_width = 0x7f070a36;
        
        public static final int txid_media_prn_tray_details_800mm_width = 0x7f070a37;
        
        public static final int txid_media_prn_tray_details_880mm_width = 0x7f070a38;
        
        public static final int txid_media_prn_tray_details_8hx12 = 0x7f070a39;
        
        public static final int txid_media_prn_tray_details_8hx13 = 0x7f070a3a;
        
    }
}
