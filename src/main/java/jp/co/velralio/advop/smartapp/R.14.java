package jp.co.velralio.advop.smartapp;

/**
 * This file is an excerpt of the resource-identifier class. It holds the nested
 * groups for drawables, dimensions, colors, animators and animations, with the
 * integer identifiers assigned to each resource.
 */
public final class R {

	public static final class drawable {
		public final static int icon_wizardstep_01_n = 0x7f0200c9;
		public final static int icon_wizardstep_01_w = 0x7f0200ca;
		public final static int icon_wizardstep_02_n = 0x7f0200cb;
		public final static int icon_wizardstep_02_w = 0x7f0200cc;
		
		public static final int sim_back_previewshadow = 0x7f020117;
		public static final int win_popup_02 = 0x7f0201aa;
		public static final int win_sendtop_01 = 0x7f0201ab;
	}

	public static final class dimen {
	    public static final int act_close_enter_anim_from_x = 0x7f090000;
	    public static final int act_close_enter_anim_to_x = 0x7f090001;
	    public static final int act_close_exit_anim_from_x = 0x7f090002;
	    public static final int act_close_exit_anim_to_x = 0x7f090003;

	    public static final int act_open_enter_anim_from_x = 0x7f090004;
	    public static final int act_open_enter_anim_to_x = 0x7f090005;
	    public static final int act_open_exit_anim_from_x = 0x7f090006;
	    public static final int act_open_exit_anim_to_x = 0x7f090007;

	    public static final int animation_slide_leftin_from_x = 0x7f090008;
	    public static final int animation_slide_leftin_to_x = 0x7f090009;

	    public static final int animation_slide_leftout_from_x = 0x7f09000a;
	    public static final int animation_slide_leftout_to_x = 0x7f09000b;

	    public static final int animation_slide_rightin_from_x = 0x7f09000c;
	    public static final int animation_slide_rightin_to_x = 0x7f09000d;

	    public static final int animation_slide_rightout_from_x = 0x7f09000e;
	    public static final int animation_slide_rightout_to_x = 0x7f09000f;
	    public static final int animation_slide_rightout0_from_x = 0x7f090010;
	    public static final int animation_slide_rightout0_to_x = 0x7f090011;

	    public static final int program_animation_out_right_from_x = 0x7f090014;
	    public static final int program_animation_out_right_to_x = 0x7f090015;
	    public static final int program_animation_out_left_from_x = 0x7f090018;
	    public static final int program_animation_out_left_to_x = 0x7f090019;

	    public static final int program_animation_in_right_from_x = 0x7f090016;
	    public static final int program_animation_in_right_to_x = 0x7f090017;
	    public static final int program_animation_in_left_from_x = 0x7f090012;
	    public static final int program_animation_in_left_to_x = 0x7f090013;
	    
	    public static final int slide_open_exit_from_x= 0x7f09001a;
	    public static final int slide_open_exit_to_x = 0x7f09001b;
	    
	    public static final int composite_search_popup_x = 0x7f09001c;

	}

	public static final class color {
		public static final int none=0x7f08000b;
		public static final int white=0x7f080000;
		public static final int white_transparency80= 0x7f080001;
		public static final int black = 0x7f080004;
		public static final int black_transparency80 = 0x7f080005;
		public static final int black_transparency70 = 0x7f080006;
		public static final int black_transparency50 = 0x7f080007;
		public static final int black_transparency45 = 0x7f080008;
		public static final int white_transparency50 = 0x7f080002;
		public static final int white_transparency45 = 0x7f080003;
		public static final int lightgreen = 0x7f080009;
		public static final int gray = 0x7f08000a;
		
	}

	public static final class anim {
		public static final int  act_close_enter_anim = 0x7f040000;
		public static final int  act_close_exit_anim = 0x7f040001;
		public static final int  act_open_enter_anim = 0x7f040009;
		public static final int  act_open_exit_anim = 0x7f04000a;
		
		public static final int  no_animation = 0x7f040017;
		
		public static final int  act_dropdown_enter_anim = 0x7f040002;
		public static final int  act_dropdown_exit_anim = 0x7f040003;
		public static final int  act_dropdown_mini_enter_anim = 0x7f040006;
		public static final int  act_dropdown_mini_exit_anim = 0x7f040007;
		public static final int  act_dropdown_hide_loop_anim = 0x7f040004;
		public static final int  act_dropdown_hide_loop_container_anim = 0x7f040005;
		public static final int  act_dropdown_restore_enter_anim = 0x7f040008;
		
		public static final int  program_animation_out_right = 0x7f04001b;
		public static final int  program_animation_out_left = 0x7f04001a;
		public static final int  program_animation_in_right = 0x7f040019;
		public static final int  program_animation_in_left = 0x7f040018;
		
		public static final int  program_popup_fadein = 0x7f04001c;
		public static final int  program_popup_fadeout = 0x7f04001d;
		
		public static final int animation_slide_leftin = 0x7f040010;
		public static final int animation_slide_leftout = 0x7f040012;
		public static final int animation_slide_rightin = 0x7f040013;
		public static final int animation_slide_rightout = 0x7f040014;
		public static final int animation_slide_rightout0 = 0x7f040015;
		
		public static final int  animation_slide_downin = 0x7f04000f;
		public static final int  animation_slide_upout = 0x7f040016;
		
		public static final int  alpha_open_enter_250 = 0x7f04000c;
		public static final int  alpha_close_exit_250 = 0x7f04000b;
		
		public static final int  animation_popup_fadein = 0x7f04000d;
		public static final int  animation_popup_fadeout = 0x7f04000e;
		
		public static final int  animation_slide_leftin0 = 0x7f040011;
		
	}

	public static final class animator {
		public static final int act_stop_button_enter_anim = 0x7f050000;
		public static final int act_stop_button_exit_anim = 0x7f050001;
		public static final int animation_popup_fadein = 0x7f050002;
		public static final int animation_popup_fadeout = 0x7f050003;
	}

}
