package com.allavel.libs.undobar;

public final class R {
	public static final class layout {
		public static final int undo_bar = 2130903096;
		public static final int undo_bar_holo = 2130903092;
		public static final int undo_bar_kitkat = 2130903093;
		public static final int undo_bar_lollipop = 2130903094;
	}

	public static final class drawable {
		public static final int button_background_focused = 2130837584;
		public static final int button_background_holo = 2130837585;
		public static final int button_background_kitkat = 2130837586;
		public static final int button_background_lollipop = 2130837587;
		public static final int button_background_pressed = 2130837588;
		public static final int root_background_holo = 2130837607;
		public static final int root_background_kitkat = 2130837608;
		public static final int root_background_lollipop = 2130837609;
		public static final int ic_undo = 2130837600;
	}

	public static final class dimen {
		public static final int undo_bar_max_width_lollipop = 2131361806;
		public static final int undo_bar_height_holo = 2131361893;
		public static final int undo_bar_height_lollipop = 2131361895;
		public static final int undo_bar_height_kitkat = 2131361894;
	}

	public static final class id {
		public static final int divider = 2131624090;
		public static final int undoBar = 2131624088;
		public static final int message = 2131624089;
		public static final int button = 2131624091;
	}

	public static final class bool {
		public static final int is_align_bottom_possible = 2131296260;
	}

	public static final class string {
		public static final int undo = 2131165204;
		public static final int undo_english = 2131165298;
	}

	public static final class style {
		public static final int Root_KitKat = 2131427517;
		public static final int Button_Holo = 2131427507;
		public static final int Root_Lollipop = 2131427518;
		public static final int Message_Holo = 2131427512;
		public static final int Button_Lollipop = 2131427509;
		public static final int Message_Lollipop = 2131427514;
		public static final int Root_Holo = 2131427516;
		public static final int Root = 2131427515;
		public static final int Button_KitKat = 2131427508;
		public static final int Message_KitKat = 2131427513;
		public static final int Message = 2131427511;
		public static final int Button = 2131427506;
	}
}
