package com.selsaza.core;

public final class R{
	private R(){}
	/** generated automatically for resources/values/ids from library core*/
	public static final class id{
		private id(){}
		public static final int left_right=0x7f080219;
		public static final int lib_content=0x7f08021b;
		public static final int topCrop=0x7f0803b6;
		public static final int tl_br=0x7f0803b0;
		public static final int scrolling=0x7f080330;
		public static final int pressed=0x7f0802da;
		public static final int selected=0x7f08033e;
		public static final int link=0x7f080221;
		public static final int bottom_top=0x7f080072;
		public static final int header_tv_title=0x7f080144;
		public static final int enabled=0x7f08010d;
		public static final int header_rl_left=0x7f080142;
		public static final int arrowKey=0x7f08005d;
		public static final int header_ll_root=0x7f08013f;
		public static final int br_tl=0x7f080077;
		public static final int bl_tr=0x7f08006b;
		public static final int bottomCrop=0x7f08006e;
		public static final int tv_retry=0x7f0804a8;
		public static final int header_pb_arrow=0x7f080140;
		public static final int layout_loading=0x7f0801ea;
		public static final int header_rl_content=0x7f080141;
		public static final int tv_errorMessage=0x7f080429;
		public static final int header_iv_arrow=0x7f08013d;
		public static final int right_left=0x7f080317;
		public static final int tr_bl=0x7f0803bd;
		public static final int checked=0x7f080093;
		public static final int header_ll_content=0x7f08013e;
		public static final int layout_error=0x7f0801db;
		public static final int footer_fl_root=0x7f080129;
		public static final int footer_ll_content=0x7f08012a;
		public static final int footer_pb=0x7f08012b;
		public static final int footer_tv_title=0x7f08012c;

		public static final int top_bottom=0x7f0803b8;
	}
	/** generated automatically for resources/values/styles from library core*/
	public static final class style{
		private style(){}
		public static final int lib_theme_helper=0x7f110440;
		public static final int lib_dialog_fullscreen=0x7f11043a;
		public static final int lib_startActivity_slide_animation=0x7f11043e;
		public static final int lib_activity_splash=0x7f110436;
		public static final int lib_dialog_alpha_anim=0x7f110438;
		public static final int lib_dialog_scale_anim=0x7f11043c;
		public static final int lib_dialog_loading=0x7f11043b;
		public static final int lib_dialog_bottom_anim=0x7f110439;
		public static final int lib_text_marquee=0x7f11043f;
		public static final int lib_dialog_NoTitle=0x7f110437;
		public static final int lib_dialog_top_anim=0x7f11043d;
	}
	/** generated automatically for resources/layout/ from library core*/
	public static final class layout{
		private layout(){}
		public static final int lib_item_image=0x7f0b017d;
		public static final int lib_refresh_footer=0x7f0b0182;
		public static final int lib_layout_linearlayout=0x7f0b017e;
		public static final int lib_dialog_input=0x7f0b017b;
		public static final int lib_refresh_layout=0x7f0b0184;
		public static final int lib_page_image=0x7f0b0180;
		public static final int lib_grid_item=0x7f0b017c;
		public static final int lib_list_item_1=0x7f0b017f;
		public static final int lib_refresh_header=0x7f0b0183;
		public static final int lib_dialog_alert=0x7f0b0179;
	}
	/** generated automatically for resources/anim/ from library core*/
	public static final class anim{
		private anim(){}
		public static final int lib_translate_top_out=0x7f010029;
		public static final int lib_scale_center_out=0x7f010024;
		public static final int lib_translate_bottom_in=0x7f010025;
		public static final int lib_translate_top_in=0x7f010028;
		public static final int lib_alpha_out=0x7f010021;
		public static final int lib_scale_center_in=0x7f010023;
		public static final int lib_translate_shake=0x7f010027;
		public static final int lib_translate_bottom_out=0x7f010026;
		public static final int lib_alpha_in=0x7f010020;
		public static final int lib_interpolator_cycle=0x7f010022;
	}
	/** generated automatically for resources/attrs/ from library core*/
	public static final class attr{
		private attr(){}
		public static final int lib_aspectRatio=0x7f030291;
		public static final int lib_autoScroll=0x7f030292;
		public static final int lib_background2=0x7f030293;
		public static final int lib_borderOverlay=0x7f030294;
		public static final int lib_bottomLeftRadius=0x7f030295;
		public static final int lib_bottomRightRadius=0x7f030296;
		public static final int lib_center=0x7f030297;
		public static final int lib_clipRadius=0x7f030298;
		public static final int lib_disableFitsSystemWindows=0x7f030299;
		public static final int lib_divider=0x7f03029a;
		public static final int lib_dividerHeight=0x7f03029b;
		public static final int lib_dragAutoKeepSide=0x7f03029c;
		public static final int lib_dragViewId=0x7f03029d;
		public static final int lib_drawableBottom=0x7f03029e;
		public static final int lib_drawableLeft=0x7f03029f;
		public static final int lib_drawableRight=0x7f0302a0;
		public static final int lib_drawableTop=0x7f0302a1;
		public static final int lib_expDuration=0x7f0302a2;
		public static final int lib_expExpandScrollTogether=0x7f0302a3;
		public static final int lib_expWithParentScroll=0x7f0302a4;
		public static final int lib_gradientCenterColor=0x7f0302a5;
		public static final int lib_gradientCenterColor2=0x7f0302a6;
		public static final int lib_gradientEndColor=0x7f0302a7;
		public static final int lib_gradientEndColor2=0x7f0302a8;
		public static final int lib_gradientStartColor=0x7f0302a9;
		public static final int lib_gradientStartColor2=0x7f0302aa;
		public static final int lib_hasLeftRightEdge=0x7f0302ab;
		public static final int lib_hasTopBottomEdge=0x7f0302ac;
		public static final int lib_interval=0x7f0302ad;
		public static final int lib_ios=0x7f0302ae;
		public static final int lib_isAutoFontSize=0x7f0302af;
		public static final int lib_isExpand=0x7f0302b0;
		public static final int lib_leftSwipe=0x7f0302b1;
		public static final int lib_maxDecimalLength=0x7f0302b2;
		public static final int lib_maxHeight=0x7f0302b3;
		public static final int lib_maxValue=0x7f0302b4;
		public static final int lib_minVersion=0x7f0302b5;
		public static final int lib_movementMethod=0x7f0302b6;
		public static final int lib_orientation=0x7f0302b7;
		public static final int lib_paddingTopStatusBarHeight=0x7f0302b8;
		public static final int lib_parentIsRefresh=0x7f0302b9;
		public static final int lib_radius=0x7f0302ba;
		public static final int lib_scaleType=0x7f0302bb;
		public static final int lib_scrollable=0x7f0302bc;
		public static final int lib_snap=0x7f0302bd;
		public static final int lib_solidColor=0x7f0302be;
		public static final int lib_solidColor2=0x7f0302bf;
		public static final int lib_src2=0x7f0302c0;
		public static final int lib_status=0x7f0302c1;
		public static final int lib_strokeColor=0x7f0302c2;
		public static final int lib_strokeColor2=0x7f0302c3;
		public static final int lib_strokeDashGap=0x7f0302c4;
		public static final int lib_strokeDashWidth=0x7f0302c5;
		public static final int lib_strokeWidth=0x7f0302c6;
		public static final int lib_swipeEnable=0x7f0302c7;
		public static final int lib_targetId=0x7f0302c8;
		public static final int lib_text2=0x7f0302c9;
		public static final int lib_textBold2=0x7f0302ca;
		public static final int lib_textColor2=0x7f0302cb;
		public static final int lib_textSize2=0x7f0302cc;
		public static final int lib_topLeftRadius=0x7f0302cd;
		public static final int lib_topRightRadius=0x7f0302ce;
	}
	/** generated automatically for resources/styleable/ from library core*/
	public static final class styleable{
		private styleable(){}
		public static final int[]_RelativeLayout={
			R.attr.lib_aspectRatio,R.attr.lib_background2,R.attr.lib_bottomLeftRadius,
			R.attr.lib_bottomRightRadius,R.attr.lib_clipRadius,R.attr.lib_gradientCenterColor,
			R.attr.lib_gradientCenterColor2,R.attr.lib_gradientEndColor,R.attr.lib_gradientEndColor2,
			R.attr.lib_gradientStartColor,R.attr.lib_gradientStartColor2,R.attr.lib_orientation,
			R.attr.lib_radius,R.attr.lib_solidColor,R.attr.lib_solidColor2,R.attr.lib_status,
			R.attr.lib_strokeColor,R.attr.lib_strokeColor2,R.attr.lib_strokeDashGap,
			R.attr.lib_strokeDashWidth,R.attr.lib_strokeWidth,R.attr.lib_topLeftRadius,R.attr.lib_topRightRadius};
		public static final int _RelativeLayout_lib_topRightRadius=22;
		public static final int _RelativeLayout_lib_bottomLeftRadius=2;
		public static final int _RelativeLayout_lib_strokeColor2=17;
		public static final int _RelativeLayout_lib_strokeWidth=20;
		public static final int _RelativeLayout_lib_strokeDashWidth=19;
		public static final int _RelativeLayout_lib_gradientCenterColor2=6;
		public static final int _RelativeLayout_lib_clipRadius=4;
		public static final int _RelativeLayout_lib_solidColor2=14;
		public static final int _RelativeLayout_lib_orientation=11;
		public static final int _RelativeLayout_lib_gradientStartColor2=10;
		public static final int _RelativeLayout_lib_gradientEndColor=7;
		public static final int _RelativeLayout_lib_strokeColor=16;
		public static final int _RelativeLayout_lib_strokeDashGap=18;
		public static final int _RelativeLayout_lib_background2=1;
		public static final int _RelativeLayout_lib_gradientEndColor2=8;
		public static final int _RelativeLayout_lib_status=15;
		public static final int _RelativeLayout_lib_aspectRatio=0;
		public static final int _RelativeLayout_lib_solidColor=13;
		public static final int _RelativeLayout_lib_bottomRightRadius=3;
		public static final int _RelativeLayout_lib_gradientStartColor=9;
		public static final int _RelativeLayout_lib_gradientCenterColor=5;
		public static final int _RelativeLayout_lib_radius=12;

		public static final int _RelativeLayout_lib_topLeftRadius=21;
		public static final int[]_ImageView={
			R.attr.lib_aspectRatio,R.attr.lib_clipRadius,R.attr.lib_scaleType,
			R.attr.lib_src2,R.attr.lib_status};
		public static final int _ImageView_lib_aspectRatio=0;
		public static final int _ImageView_lib_scaleType=2;
		public static final int _ImageView_lib_clipRadius=1;
		public static final int _ImageView_lib_src2=3;
		public static final int _ImageView_lib_status=4;

		public static final int[]_FrameLayout={
			R.attr.lib_aspectRatio,R.attr.lib_background2,R.attr.lib_bottomLeftRadius,
			R.attr.lib_bottomRightRadius,R.attr.lib_clipRadius,R.attr.lib_dragAutoKeepSide,
			R.attr.lib_dragViewId,R.attr.lib_gradientCenterColor,R.attr.lib_gradientCenterColor2,
			R.attr.lib_gradientEndColor,R.attr.lib_gradientEndColor2,R.attr.lib_gradientStartColor,
			R.attr.lib_gradientStartColor2,R.attr.lib_orientation,R.attr.lib_radius,
			R.attr.lib_solidColor,R.attr.lib_solidColor2,R.attr.lib_status,
			R.attr.lib_strokeColor,R.attr.lib_strokeColor2,R.attr.lib_strokeDashGap,
			R.attr.lib_strokeDashWidth,R.attr.lib_strokeWidth,R.attr.lib_topLeftRadius,
			R.attr.lib_topRightRadius};
		public static final int _FrameLayout_lib_topRightRadius=24;
		public static final int _FrameLayout_lib_bottomLeftRadius=2;
		public static final int _FrameLayout_lib_strokeColor2=19;
		public static final int _FrameLayout_lib_strokeWidth=22;
		public static final int _FrameLayout_lib_strokeDashWidth=21;
		public static final int _FrameLayout_lib_gradientCenterColor2=8;
		public static final int _FrameLayout_lib_clipRadius=4;
		public static final int _FrameLayout_lib_solidColor2=16;
		public static final int _FrameLayout_lib_orientation=13;
		public static final int _FrameLayout_lib_gradientStartColor2=12;
		public static final int _FrameLayout_lib_gradientEndColor=9;
		public static final int _FrameLayout_lib_strokeColor=18;
		public static final int _FrameLayout_lib_strokeDashGap=20;
		public static final int _FrameLayout_lib_background2=1;
		public static final int _FrameLayout_lib_gradientEndColor2=10;
		public static final int _FrameLayout_lib_status=17;
		public static final int _FrameLayout_lib_aspectRatio=0;
		public static final int _FrameLayout_lib_solidColor=15;
		public static final int _FrameLayout_lib_bottomRightRadius=3;
		public static final int _FrameLayout_lib_gradientStartColor=11;
		public static final int _FrameLayout_lib_gradientCenterColor=7;
		public static final int _FrameLayout_lib_radius=14;
		public static final int _FrameLayout_lib_dragViewId=6;
		public static final int _FrameLayout_lib_dragAutoKeepSide=5;

		public static final int _FrameLayout_lib_topLeftRadius=23;
		public static final int[]_LinearLayout={
			R.attr.lib_aspectRatio,R.attr.lib_background2,R.attr.lib_bottomLeftRadius,
			R.attr.lib_bottomRightRadius,R.attr.lib_clipRadius,R.attr.lib_disableFitsSystemWindows,
			R.attr.lib_divider,R.attr.lib_dividerHeight,R.attr.lib_gradientCenterColor,
			R.attr.lib_gradientCenterColor2,R.attr.lib_gradientEndColor,R.attr.lib_gradientEndColor2,
			R.attr.lib_gradientStartColor,R.attr.lib_gradientStartColor2,R.attr.lib_maxHeight,
			R.attr.lib_minVersion,R.attr.lib_orientation,R.attr.lib_paddingTopStatusBarHeight,
			R.attr.lib_radius,R.attr.lib_solidColor,R.attr.lib_solidColor2,
			R.attr.lib_status,R.attr.lib_strokeColor,R.attr.lib_strokeColor2,R.attr.lib_strokeDashGap,
			R.attr.lib_strokeDashWidth,R.attr.lib_strokeWidth,R.attr.lib_topLeftRadius,
			R.attr.lib_topRightRadius};
		public static final int _LinearLayout_lib_topRightRadius=28;
		public static final int _LinearLayout_lib_bottomLeftRadius=2;
		public static final int _LinearLayout_lib_strokeColor2=23;
		public static final int _LinearLayout_lib_strokeWidth=26;
		public static final int _LinearLayout_lib_minVersion=15;
		public static final int _LinearLayout_lib_strokeDashWidth=25;
		public static final int _LinearLayout_lib_gradientCenterColor2=9;
		public static final int _LinearLayout_lib_dividerHeight=7;
		public static final int _LinearLayout_lib_clipRadius=4;
		public static final int _LinearLayout_lib_solidColor2=20;
		public static final int _LinearLayout_lib_orientation=16;
		public static final int _LinearLayout_lib_gradientStartColor2=13;
		public static final int _LinearLayout_lib_gradientEndColor=10;
		public static final int _LinearLayout_lib_strokeColor=22;
		public static final int _LinearLayout_lib_paddingTopStatusBarHeight=17;
		public static final int _LinearLayout_lib_strokeDashGap=24;
		public static final int _LinearLayout_lib_background2=1;
		public static final int _LinearLayout_lib_gradientEndColor2=11;
		public static final int _LinearLayout_lib_maxHeight=14;
		public static final int _LinearLayout_lib_status=21;
		public static final int _LinearLayout_lib_aspectRatio=0;
		public static final int _LinearLayout_lib_solidColor=19;
		public static final int _LinearLayout_lib_divider=6;
		public static final int _LinearLayout_lib_disableFitsSystemWindows=5;
		public static final int _LinearLayout_lib_bottomRightRadius=3;
		public static final int _LinearLayout_lib_gradientStartColor=12;
		public static final int _LinearLayout_lib_gradientCenterColor=8;
		public static final int _LinearLayout_lib_radius=18;

		public static final int _LinearLayout_lib_topLeftRadius=27;
		public static final int[]_TextSwitcher={
			R.attr.lib_autoScroll,R.attr.lib_interval};
		public static final int _TextSwitcher_lib_interval=1;
		public static final int _TextSwitcher_lib_autoScroll=0;

		public static final int[]_ViewPager={
			R.attr.lib_aspectRatio,R.attr.lib_autoScroll,R.attr.lib_clipRadius,
			R.attr.lib_interval,R.attr.lib_parentIsRefresh,R.attr.lib_scrollable};
		public static final int _ViewPager_lib_scrollable=5;
		public static final int _ViewPager_lib_aspectRatio=0;
		public static final int _ViewPager_lib_interval=3;
		public static final int _ViewPager_lib_autoScroll=1;
		public static final int _ViewPager_lib_clipRadius=2;
		public static final int _ViewPager_lib_parentIsRefresh=4;
		public static final int[]_GridView={
			R.attr.lib_isExpand,R.attr.lib_maxHeight};
		public static final int _GridView_lib_maxHeight=1;
		public static final int _GridView_lib_isExpand=0;
		public static final int[]_TextView={
			R.attr.lib_background2,R.attr.lib_bottomLeftRadius,R.attr.lib_bottomRightRadius,
			R.attr.lib_drawableBottom,R.attr.lib_drawableLeft,R.attr.lib_drawableRight,
			R.attr.lib_drawableTop,R.attr.lib_gradientCenterColor,R.attr.lib_gradientCenterColor2,
			R.attr.lib_gradientEndColor,R.attr.lib_gradientEndColor2,R.attr.lib_gradientStartColor,
			R.attr.lib_gradientStartColor2,R.attr.lib_isAutoFontSize,R.attr.lib_movementMethod,
			R.attr.lib_orientation,R.attr.lib_radius,R.attr.lib_solidColor,
			R.attr.lib_solidColor2,R.attr.lib_status,R.attr.lib_strokeColor,
			R.attr.lib_strokeColor2,R.attr.lib_strokeDashGap,R.attr.lib_strokeDashWidth,
			R.attr.lib_strokeWidth,R.attr.lib_text2,R.attr.lib_textBold2,
			R.attr.lib_textColor2,R.attr.lib_textSize2,R.attr.lib_topLeftRadius,
			R.attr.lib_topRightRadius};
		public static final int _TextView_lib_drawableLeft=4;
		public static final int _TextView_lib_strokeColor2=21;
		public static final int _TextView_lib_strokeWidth=24;
		public static final int _TextView_lib_strokeDashWidth=23;
		public static final int _TextView_lib_text2=25;
		public static final int _TextView_lib_gradientCenterColor2=8;
		public static final int _TextView_lib_solidColor2=18;
		public static final int _TextView_lib_isAutoFontSize=13;
		public static final int _TextView_lib_orientation=15;
		public static final int _TextView_lib_gradientStartColor2=12;
		public static final int _TextView_lib_gradientEndColor=9;
		public static final int _TextView_lib_strokeColor=20;
		public static final int _TextView_lib_drawableTop=6;
		public static final int _TextView_lib_drawableBottom=3;
		public static final int _TextView_lib_strokeDashGap=22;
		public static final int _TextView_lib_textColor2=27;
		public static final int _TextView_lib_movementMethod=14;
		public static final int _TextView_lib_textBold2=26;
		public static final int _TextView_lib_background2=0;
		public static final int _TextView_lib_gradientEndColor2=10;
		public static final int _TextView_lib_status=19;
		public static final int _TextView_lib_bottomRightRadius=2;
		public static final int _TextView_lib_solidColor=17;
		public static final int _TextView_lib_textSize2=28;
		public static final int _TextView_lib_drawableRight=5;
		public static final int _TextView_lib_bottomLeftRadius=1;
		public static final int _TextView_lib_gradientStartColor=11;
		public static final int _TextView_lib_topRightRadius=30;
		public static final int _TextView_lib_gradientCenterColor=7;
		public static final int _TextView_lib_radius=16;

		public static final int _TextView_lib_topLeftRadius=29;
		public static final int[]_SwipeMenuLayout={
			R.attr.lib_ios,R.attr.lib_leftSwipe,R.attr.lib_swipeEnable};
		public static final int _SwipeMenuLayout_lib_ios=0;
		public static final int _SwipeMenuLayout_lib_leftSwipe=1;
		public static final int _SwipeMenuLayout_lib_swipeEnable=2;
		public static final int[]_ListView={
			R.attr.lib_isExpand,R.attr.lib_maxHeight};
		public static final int _ListView_lib_maxHeight=1;
		public static final int _ListView_lib_isExpand=0;
		public static final int[]_RadioButton={
			R.attr.lib_drawableBottom,R.attr.lib_drawableLeft,R.attr.lib_drawableRight,
			R.attr.lib_drawableTop,R.attr.lib_textBold2,R.attr.lib_textColor2,
			R.attr.lib_textSize2};
		public static final int _RadioButton_lib_drawableLeft=1;
		public static final int _RadioButton_lib_textBold2=4;
		public static final int _RadioButton_lib_textColor2=5;
		public static final int _RadioButton_lib_textSize2=6;
		public static final int _RadioButton_lib_drawableBottom=0;
		public static final int _RadioButton_lib_drawableRight=2;

		public static final int _RadioButton_lib_drawableTop=3;
		public static final int[]_RecyclerView={
			R.attr.lib_divider,R.attr.lib_dividerHeight,R.attr.lib_hasLeftRightEdge,
			R.attr.lib_hasTopBottomEdge,R.attr.lib_maxHeight};
		public static final int _RecyclerView_lib_maxHeight=4;
		public static final int _RecyclerView_lib_dividerHeight=1;
		public static final int _RecyclerView_lib_hasLeftRightEdge=2;
		public static final int _RecyclerView_lib_hasTopBottomEdge=3;

		public static final int _RecyclerView_lib_divider=0;
		public static final int[]_EditText={
			R.attr.lib_maxDecimalLength,R.attr.lib_maxValue,R.attr.lib_radius,
			R.attr.lib_solidColor,R.attr.lib_solidColor2,R.attr.lib_strokeColor,
			R.attr.lib_strokeColor2,R.attr.lib_strokeDashGap,R.attr.lib_strokeDashWidth,
			R.attr.lib_strokeWidth};
		public static final int _EditText_lib_maxValue=1;
		public static final int _EditText_lib_strokeDashWidth=8;
		public static final int _EditText_lib_strokeColor2=6;
		public static final int _EditText_lib_strokeWidth=9;
		public static final int _EditText_lib_maxDecimalLength=0;
		public static final int _EditText_lib_solidColor2=4;
		public static final int _EditText_lib_strokeColor=5;
		public static final int _EditText_lib_strokeDashGap=7;
		public static final int _EditText_lib_solidColor=3;

		public static final int _EditText_lib_radius=2;
		public static final int[]_DragChildFrameLayout={
			R.attr.lib_targetId};
		public static final int _DragChildFrameLayout_lib_targetId=0;
		public static final int[]_RoundImageView={
			R.attr.lib_bottomLeftRadius,R.attr.lib_bottomRightRadius,R.attr.lib_radius,
			R.attr.lib_strokeColor,R.attr.lib_strokeWidth,R.attr.lib_topLeftRadius,
			R.attr.lib_topRightRadius};
		public static final int _RoundImageView_lib_radius=2;
		public static final int _RoundImageView_lib_strokeWidth=4;
		public static final int _RoundImageView_lib_topLeftRadius=5;
		public static final int _RoundImageView_lib_bottomLeftRadius=0;
		public static final int _RoundImageView_lib_bottomRightRadius=1;
		public static final int _RoundImageView_lib_topRightRadius=6;
		public static final int _RoundImageView_lib_strokeColor=3;
		public static final int[]_ScrollView={
			R.attr.lib_maxHeight};
		public static final int _ScrollView_lib_maxHeight=0;
		public static final int[]_CirclePageIndicatorView={
			R.attr.lib_center,R.attr.lib_radius,R.attr.lib_snap,
			R.attr.lib_solidColor,R.attr.lib_solidColor2,R.attr.lib_strokeColor,
			R.attr.lib_strokeWidth};
		public static final int _CirclePageIndicatorView_lib_radius=1;
		public static final int _CirclePageIndicatorView_lib_solidColor2=4;
		public static final int _CirclePageIndicatorView_lib_strokeColor=5;
		public static final int _CirclePageIndicatorView_lib_snap=2;
		public static final int _CirclePageIndicatorView_lib_solidColor=3;
		public static final int _CirclePageIndicatorView_lib_center=0;
		public static final int _CirclePageIndicatorView_lib_strokeWidth=6;
		public static final int[]_CircleImageView={
			R.attr.lib_borderOverlay,R.attr.lib_strokeColor,R.attr.lib_strokeWidth};
		public static final int _CircleImageView_lib_strokeColor=1;
		public static final int _CircleImageView_lib_strokeWidth=2;
		public static final int _CircleImageView_lib_borderOverlay=0;
		public static final int[]_ExpandableLayout={
			R.attr.lib_expDuration,R.attr.lib_expExpandScrollTogether,R.attr.lib_expWithParentScroll};
		public static final int _ExpandableLayout_lib_expDuration=0;
		public static final int _ExpandableLayout_lib_expExpandScrollTogether=1;
		public static final int _ExpandableLayout_lib_expWithParentScroll=2;
		public static final int[]_StatusBarSpace={
			R.attr.lib_minVersion};
		public static final int _StatusBarSpace_lib_minVersion=0;
	}
	/** generated automatically for resources/xml/ from library core*/
	public static final class xml{
		private xml(){}
		public static final int lib_provider_paths=0x7f130001;
		public static final int lib_network_security_config=0x7f130000;
	}
	/** generated automatically for resources/color/ from library core*/
	public static final class color{
		private color(){}
		public static final int lib_font_default=0x7f050081;
		public static final int lib_navy=0x7f05008a;
		public static final int lib_bg_blue=0x7f050073;
		public static final int lib_black=0x7f050077;
		public static final int lib_tan=0x7f050092;
		public static final int lib_green=0x7f050088;
		public static final int lib_salmon=0x7f050090;
		public static final int lib_turquoise=0x7f050096;
		public static final int lib_driver=0x7f05007d;
		public static final int lib_font_gray=0x7f050082;
		public static final int lib_bg_red=0x7f050076;
		public static final int lib_transparent=0x7f050095;
		public static final int lib_medium_purple=0x7f050089;
		public static final int lib_orange=0x7f05008c;
		public static final int lib_violet=0x7f050097;
		public static final int lib_pink=0x7f05008d;
		public static final int lib_font_black=0x7f05007e;
		public static final int lib_translucent=0x7f050094;
		public static final int lib_gold=0x7f050086;
		public static final int lib_font_gray_dark=0x7f050083;
		public static final int lib_font_red=0x7f050085;
		public static final int lib_white=0x7f050098;
		public static final int lib_spring_green=0x7f050091;
		public static final int lib_tomato=0x7f050093;
		public static final int lib_bg_green=0x7f050075;
		public static final int lib_olive=0x7f05008b;
		public static final int lib_deep_sky_blue=0x7f05007c;
		public static final int lib_red=0x7f05008f;
		public static final int lib_gray=0x7f050087;
		public static final int lib_blue=0x7f050078;
		public static final int lib_cyan=0x7f05007b;
		public static final int lib_purple=0x7f05008e;
		public static final int lib_brown=0x7f050079;
		public static final int lib_yellow=0x7f050099;
		public static final int lib_font_green=0x7f050084;
		public static final int lib_font_blue=0x7f050080;
		public static final int lib_bg_gray=0x7f050074;
		public static final int lib_btn_blue=0x7f05007a;
		public static final int lib_font_black_light=0x7f05007f;
	}
	/** generated automatically for resources/drawable/ from library core*/
	public static final class drawable{
		private drawable(){}
		public static final int lib_linearlayout_divider_vertical=0x7f070215;
		public static final int lib_shadow_gray=0x7f07021a;
		public static final int lib_refresh_loading=0x7f070218;
		public static final int lib_linearlayout_divider_horizontal=0x7f070214;
		public static final int lib_corners_white_5=0x7f070213;
		public static final int lib_press_white_bg=0x7f070216;
		public static final int lib_refresh_arrow=0x7f070217;
		public static final int lib_refresh_progress=0x7f070219;
	}
	/** generated automatically for resources/string/ from library core*/
	public static final class string{
		private string(){}
		public static final int _flowLayoutManager=0x7f100000;
		public static final int _gridLayoutManager=0x7f100001;
		public static final int _linearLayoutManager=0x7f100002;
		public static final int _point=0x7f100003;
		public static final int _rmb=0x7f100004;
		public static final int _space=0x7f100005;
		public static final int _tilde=0x7f100006;
	}
}
