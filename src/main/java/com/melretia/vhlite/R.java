package com.melretia.vhlite;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int anim_down = 0x7f01000c;

    public static int anim_restore = 0x7f01000d;

    public static int filter_slide_in = 0x7f01001e;

    public static int filter_slide_out = 0x7f01001f;

    public static int other_slide_in = 0x7f010032;

    public static int other_slide_out = 0x7f010033;
  }

  public static final class array {
    private array() {}

    public static int dates = 0x7f030002;

    public static int months = 0x7f030003;

    public static int years = 0x7f030004;
  }

  public static final class color {
    private color() {}

    public static int actionBarColor = 0x7f06001b;

    public static int alertTitle = 0x7f06001c;

    public static int backgroundColor = 0x7f06001f;

    public static int black = 0x7f060025;

    public static int blue = 0x7f060026;

    public static int btn_hover = 0x7f06002d;

    public static int buttonDisabled = 0x7f06002e;

    public static int buttonGradientDark = 0x7f06002f;

    public static int buttonGradientLight = 0x7f060030;

    public static int buttonNormalBgColor = 0x7f060031;

    public static int buttonSelectedBgColor = 0x7f060032;

    public static int coke_black = 0x7f06003b;

    public static int coke_cool7_gray = 0x7f06003c;

    public static int coke_dark_gray = 0x7f06003d;

    public static int coke_light_gray = 0x7f06003e;

    public static int coke_platinum_gray = 0x7f06003f;

    public static int coke_white = 0x7f060040;

    public static int colorAccent = 0x7f060041;

    public static int colorPrimary = 0x7f060042;

    public static int colorPrimaryDark = 0x7f060043;

    public static int darkGray = 0x7f06004f;

    public static int dimwhite = 0x7f06007b;

    public static int dividerColor = 0x7f06007c;

    public static int drawable_leftshape = 0x7f06007d;

    public static int drawable_rightshape = 0x7f06007e;

    public static int drop_down_border = 0x7f06007f;

    public static int featureTitleColor = 0x7f060082;

    public static int gray = 0x7f06008e;

    public static int green = 0x7f06008f;

    public static int headerBackgroundColor = 0x7f060090;

    public static int headerTextColor = 0x7f060091;

    public static int light_purple = 0x7f060094;

    public static int light_purple_background = 0x7f060095;

    public static int light_white_background = 0x7f060096;

    public static int light_white_background_demo = 0x7f060097;

    public static int list_row_end_color = 0x7f060098;

    public static int list_row_hover_end_color = 0x7f060099;

    public static int list_row_hover_start_color = 0x7f06009a;

    public static int list_row_start_color = 0x7f06009b;

    public static int orange = 0x7f06030e;

    public static int outletValues = 0x7f06030f;

    public static int pink = 0x7f060310;

    public static int progressBG = 0x7f06031a;

    public static int qc_error_color = 0x7f06031e;

    public static int qc_success_color = 0x7f06031f;

    public static int red = 0x7f060320;

    public static int screenBg = 0x7f060324;

    public static int status_bar_color = 0x7f060329;

    public static int strok_background = 0x7f06032a;

    public static int textAssetType = 0x7f060333;

    public static int textColor = 0x7f060334;

    public static int textFieldBorderColor = 0x7f060335;

    public static int textcolor = 0x7f060336;

    public static int textvaluecolor = 0x7f060337;

    public static int titleColorAssetType = 0x7f060338;

    public static int transparent_white = 0x7f06033b;

    public static int vhlite_black = 0x7f06033e;

    public static int vhlite_dark_gray = 0x7f06033f;

    public static int vhlite_dark_green = 0x7f060340;

    public static int vhlite_gray = 0x7f060341;

    public static int vhlite_green = 0x7f060342;

    public static int vhlite_red = 0x7f060343;

    public static int white = 0x7f060347;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 0x7f070055;

    public static int activity_vertical_margin = 0x7f070056;

    public static int activity_vertical_margin_bottom = 0x7f070057;

    public static int activity_vertical_margin_top = 0x7f070058;

    public static int dim_2 = 0x7f070099;

    public static int fab_margin = 0x7f07009d;

    public static int feature_horizontal_margin = 0x7f0700a1;

    public static int feature_section_padding = 0x7f0700a2;

    public static int feature_vertical_margin_top = 0x7f0700a3;

    public static int item_sub_title = 0x7f0700ab;

    public static int size_1 = 0x7f070311;

    public static int size_10 = 0x7f070312;

    public static int size_100 = 0x7f070313;

    public static int size_12 = 0x7f070314;

    public static int size_14 = 0x7f070315;

    public static int size_15 = 0x7f070316;

    public static int size_150 = 0x7f070317;

    public static int size_16 = 0x7f070318;

    public static int size_18 = 0x7f070319;

    public static int size_2 = 0x7f07031a;

    public static int size_20 = 0x7f07031b;

    public static int size_200 = 0x7f07031c;

    public static int size_22 = 0x7f07031d;

    public static int size_24 = 0x7f07031e;

    public static int size_25 = 0x7f07031f;

    public static int size_28 = 0x7f070320;

    public static int size_3 = 0x7f070321;

    public static int size_30 = 0x7f070322;

    public static int size_32 = 0x7f070323;

    public static int size_35 = 0x7f070324;

    public static int size_36 = 0x7f070325;

    public static int size_4 = 0x7f070326;

    public static int size_40 = 0x7f070327;

    public static int size_41 = 0x7f070328;

    public static int size_5 = 0x7f070329;

    public static int size_50 = 0x7f07032a;

    public static int size_60 = 0x7f07032b;

    public static int size_70 = 0x7f07032c;

    public static int size_8 = 0x7f07032d;

    public static int size_80 = 0x7f07032e;

    public static int size_90 = 0x7f07032f;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_button_selector = 0x7f080080;

    public static int bluetooth_list_row_bg = 0x7f080081;

    public static int bluetooth_list_row_bg_hover = 0x7f080082;

    public static int bluetooth_list_row_selector = 0x7f080083;

    public static int box_drawable = 0x7f080084;

    public static int box_purple_drawable = 0x7f080085;

    public static int button_gradient = 0x7f08008e;

    public static int dialog_bg = 0x7f0800a7;

    public static int dialog_border = 0x7f0800a8;

    public static int email_address = 0x7f0800a9;

    public static int frame_1 = 0x7f0800aa;

    public static int frame_10 = 0x7f0800ab;

    public static int frame_11 = 0x7f0800ac;

    public static int frame_12 = 0x7f0800ad;

    public static int frame_13 = 0x7f0800ae;

    public static int frame_2 = 0x7f0800af;

    public static int frame_3 = 0x7f0800b0;

    public static int frame_4 = 0x7f0800b1;

    public static int frame_5 = 0x7f0800b2;

    public static int frame_6 = 0x7f0800b3;

    public static int frame_7 = 0x7f0800b4;

    public static int frame_8 = 0x7f0800b5;

    public static int frame_9 = 0x7f0800b6;

    public static int header_back = 0x7f0800b9;

    public static int history_fail_background = 0x7f0800ba;

    public static int history_success_background = 0x7f0800bb;

    public static int home_corner = 0x7f0800bc;

    public static int ic_action_overflow = 0x7f0800be;

    public static int ic_arrow_back_24 = 0x7f0800bf;

    public static int ic_arrow_drop_down_black_24dp = 0x7f0800c1;

    public static int ic_arrow_right = 0x7f0800c2;

    public static int ic_barcode_scanner = 0x7f0800c3;

    public static int ic_baseline_keyboard_arrow_down_24 = 0x7f0800c4;

    public static int ic_close = 0x7f0800cd;

    public static int ic_cooler = 0x7f0800ce;

    public static int ic_device = 0x7f0800cf;

    public static int ic_dot_progress = 0x7f0800d0;

    public static int ic_down_arrow = 0x7f0800d1;

    public static int ic_filter = 0x7f0800d2;

    public static int ic_filter_new = 0x7f0800d3;

    public static int ic_frame_1 = 0x7f0800d4;

    public static int ic_fridge = 0x7f0800d5;

    public static int ic_history = 0x7f0800d6;

    public static int ic_history_cooler = 0x7f0800d7;

    public static int ic_history_cooler_red = 0x7f0800d8;

    public static int ic_home_active = 0x7f0800d9;

    public static int ic_home_inactive = 0x7f0800da;

    public static int ic_info = 0x7f0800db;

    public static int ic_inner_logo = 0x7f0800dc;

    public static int ic_location_radius_red_24 = 0x7f0800e0;

    public static int ic_lock_red_24dp = 0x7f0800e1;

    public static int ic_logo = 0x7f0800e2;

    public static int ic_logo_1 = 0x7f0800e3;

    public static int ic_mac_address_1 = 0x7f0800e7;

    public static int ic_map = 0x7f0800e8;

    public static int ic_person_black_24dp = 0x7f0800ed;

    public static int ic_remove_filter = 0x7f0800ee;

    public static int ic_serial_number = 0x7f0800f0;

    public static int ic_server = 0x7f0800f1;

    public static int ic_server_lock_red_24dp = 0x7f0800f2;

    public static int ic_setting_active = 0x7f0800f3;

    public static int ic_setting_inactive = 0x7f0800f4;

    public static int ic_sync = 0x7f0800f6;

    public static int ic_up_arrow = 0x7f0800f7;

    public static int ic_user_new = 0x7f0800f8;

    public static int ic_user_purple = 0x7f0800f9;

    public static int image_set = 0x7f0800fa;

    public static int insigma_logo = 0x7f0800fb;

    public static int line = 0x7f0800fc;

    public static int line_drawable = 0x7f0800fd;

    public static int login_background = 0x7f0800fe;

    public static int login_username = 0x7f0800ff;

    public static int progress_1 = 0x7f080148;

    public static int progress_10 = 0x7f080149;

    public static int progress_11 = 0x7f08014a;

    public static int progress_12 = 0x7f08014b;

    public static int progress_13 = 0x7f08014c;

    public static int progress_14 = 0x7f08014d;

    public static int progress_2 = 0x7f08014e;

    public static int progress_3 = 0x7f08014f;

    public static int progress_4 = 0x7f080150;

    public static int progress_5 = 0x7f080151;

    public static int progress_6 = 0x7f080152;

    public static int progress_7 = 0x7f080153;

    public static int progress_8 = 0x7f080154;

    public static int progress_9 = 0x7f080155;

    public static int progress_set = 0x7f080156;

    public static int radio_selector = 0x7f080157;

    public static int rectangle_border_red_bg = 0x7f080158;

    public static int rectangle_border_red_bg_gray = 0x7f080159;

    public static int rectangle_border_red_bg_white = 0x7f08015a;

    public static int round_corner = 0x7f08015b;

    public static int scan_device_background = 0x7f08015c;

    public static int scan_device_completed_background = 0x7f08015d;

    public static int splash_backgroud = 0x7f08015e;

    public static int strok_background = 0x7f08015f;

    public static int tab_home_selector = 0x7f080160;

    public static int thumb = 0x7f080162;

    public static int thumb_drawable = 0x7f080163;

    public static int toggle_background = 0x7f080164;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 0x7f090005;

    public static int SecondFragment = 0x7f09000d;

    public static int accuracyView = 0x7f090033;

    public static int action_FirstFragment_to_SecondFragment = 0x7f090038;

    public static int action_SecondFragment_to_FirstFragment = 0x7f090039;

    public static int action_filter = 0x7f090044;

    public static int action_history = 0x7f090045;

    public static int action_logout = 0x7f090047;

    public static int action_remove_filter = 0x7f09004d;

    public static int action_test = 0x7f09004e;

    public static int action_user_feedback = 0x7f090050;

    public static int advanceFilterGroup = 0x7f090057;

    public static int advanceSettingLayout = 0x7f090058;

    public static int advanceSettingLayoutGroup = 0x7f090059;

    public static int appBarLayout = 0x7f090065;

    public static int appCompatTextView = 0x7f090066;

    public static int assetScanningTimeGroup = 0x7f09006a;

    public static int autoStartView = 0x7f090070;

    public static int btn = 0x7f090080;

    public static int btnApply = 0x7f090081;

    public static int btnCancel = 0x7f090082;

    public static int btnChangeRssiValue = 0x7f090083;

    public static int btnFilterApply = 0x7f090084;

    public static int btnLogin = 0x7f090085;

    public static int btnStartScan = 0x7f090086;

    public static int btnSubmit = 0x7f090087;

    public static int btnView = 0x7f090088;

    public static int btnView1 = 0x7f090089;

    public static int bugfenderView = 0x7f09008a;

    public static int cancel_cancel = 0x7f090091;

    public static int cardInformationView = 0x7f090092;

    public static int chkApplyAdvanceFilter = 0x7f09009e;

    public static int chkBrivotec = 0x7f09009f;

    public static int chkNexo = 0x7f0900a0;

    public static int chkSyos = 0x7f0900a1;

    public static int chkWellington = 0x7f0900a2;

    public static int composeView = 0x7f0900ad;

    public static int constraintLayoutRoot = 0x7f0900b3;

    public static int dataGroup = 0x7f0900c4;

    public static int deviceFoundGroup = 0x7f0900d4;

    public static int device_data_image_status = 0x7f0900d5;

    public static int device_name = 0x7f0900d6;

    public static int device_rssi = 0x7f0900d7;

    public static int device_status = 0x7f0900d8;

    public static int device_tags = 0x7f0900d9;

    public static int downloadStatusGroup = 0x7f0900e2;

    public static int drawerLayout = 0x7f0900eb;

    public static int edtSearchOptionValue = 0x7f0900f4;

    public static int filterLayout = 0x7f09010a;

    public static int frequencyView = 0x7f090115;

    public static int glScanCompleteBottom = 0x7f09011a;

    public static int glScanCompleteTop = 0x7f09011b;

    public static int guidelineBottom = 0x7f090123;

    public static int guidelineCenter = 0x7f090124;

    public static int guidelineEnd = 0x7f090125;

    public static int guidelineHorizontal = 0x7f090126;

    public static int guidelineHorizontal1 = 0x7f090127;

    public static int guidelineStart = 0x7f090128;

    public static int guidelineTop = 0x7f090129;

    public static int historyLayout = 0x7f09012f;

    public static int imgCancel = 0x7f09013c;

    public static int imgClient = 0x7f09013d;

    public static int imgCooler = 0x7f09013e;

    public static int imgCoolerDetails = 0x7f09013f;

    public static int imgDevice = 0x7f090140;

    public static int imgDotProgress = 0x7f090141;

    public static int imgFilter = 0x7f090142;

    public static int imgFrameAnimation = 0x7f090143;

    public static int imgLogo = 0x7f090144;

    public static int imgMapLocation = 0x7f090145;

    public static int imgUser = 0x7f090146;

    public static int item_background = 0x7f090151;

    public static int ivClose = 0x7f090153;

    public static int lineView = 0x7f090160;

    public static int lineView1 = 0x7f090161;

    public static int logo = 0x7f090166;

    public static int message = 0x7f090183;

    public static int message_date = 0x7f090184;

    public static int message_source = 0x7f090185;

    public static int navView = 0x7f0901a8;

    public static int nav_graph = 0x7f0901aa;

    public static int pager = 0x7f0901c7;

    public static int radarGroup = 0x7f0901dc;

    public static int radarLayout = 0x7f0901dd;

    public static int rdAll = 0x7f0901e0;

    public static int rdAllUser = 0x7f0901e1;

    public static int rdAsc = 0x7f0901e2;

    public static int rdCurrentUser = 0x7f0901e3;

    public static int rdDesc = 0x7f0901e4;

    public static int rdFast = 0x7f0901e5;

    public static int rdGPS = 0x7f0901e6;

    public static int rdGhost = 0x7f0901e7;

    public static int rdMacAddress = 0x7f0901e8;

    public static int rdNetwork = 0x7f0901e9;

    public static int rdOptimize = 0x7f0901ea;

    public static int rdSerialNumber = 0x7f0901eb;

    public static int rdSlow = 0x7f0901ec;

    public static int recycler_view_history = 0x7f0901ee;

    public static int rgCoolerType = 0x7f0901f3;

    public static int rgDownloadTime = 0x7f0901f4;

    public static int rgLocationAccuracy = 0x7f0901f5;

    public static int rgScanningMode = 0x7f0901f6;

    public static int rgSearchOption = 0x7f0901f7;

    public static int rgUserType = 0x7f0901f8;

    public static int rssiGroup = 0x7f090200;

    public static int rssi_range = 0x7f090201;

    public static int runAsVHServiceView = 0x7f090203;

    public static int runInOnlyWorkingHoursGroup = 0x7f090204;

    public static int scanDeviceBackgroundView = 0x7f090209;

    public static int scanFrequencyView = 0x7f09020a;

    public static int scanLayout = 0x7f09020b;

    public static int scanLimitGroup = 0x7f09020c;

    public static int scanModeView = 0x7f09020d;

    public static int scanningFrequencyGroup = 0x7f09020f;

    public static int serialNumberView = 0x7f090235;

    public static int serviceFrequencyView = 0x7f090236;

    public static int setting_apply_config = 0x7f090237;

    public static int soundNotificationView = 0x7f090248;

    public static int splashLogo = 0x7f09024c;

    public static int subTitle = 0x7f090260;

    public static int switchAutoStart = 0x7f090264;

    public static int switchBugfender = 0x7f090265;

    public static int switchRunAsVHService = 0x7f090266;

    public static int switchScanLimit = 0x7f090267;

    public static int switchSoundNotification = 0x7f090268;

    public static int switchVibrateNotification = 0x7f090269;

    public static int switchWorkingHours = 0x7f09026a;

    public static int tab = 0x7f09026b;

    public static int tabLayout = 0x7f09026c;

    public static int tab_home = 0x7f09026e;

    public static int tab_setting = 0x7f09026f;

    public static int title = 0x7f09028f;

    public static int toolBarLayout = 0x7f090294;

    public static int toolbar = 0x7f090295;

    public static int tv = 0x7f0902a2;

    public static int tvAssetId = 0x7f0902a3;

    public static int tvEquipId = 0x7f0902a4;

    public static int tvTechId = 0x7f0902a5;

    public static int tvTitle = 0x7f0902a6;

    public static int txtAdvanceFilterLabel = 0x7f0902a7;

    public static int txtAdvanceSettingLabel = 0x7f0902a8;

    public static int txtAssetOrCoolerId = 0x7f0902a9;

    public static int txtAutoStartInstruction = 0x7f0902aa;

    public static int txtAutoStartLabel = 0x7f0902ab;

    public static int txtBottlerName = 0x7f0902ac;

    public static int txtBugfender = 0x7f0902ad;

    public static int txtBugfenderInstruction = 0x7f0902ae;

    public static int txtChangeLanguage = 0x7f0902af;

    public static int txtChangeLanguageLabel = 0x7f0902b0;

    public static int txtClientName = 0x7f0902b1;

    public static int txtConfigureFrequency = 0x7f0902b2;

    public static int txtConfigureFrequencyLabel = 0x7f0902b3;

    public static int txtConfigureScanLimit = 0x7f0902b4;

    public static int txtConfigureScanLimitLabel = 0x7f0902b5;

    public static int txtCoolerLabel = 0x7f0902b6;

    public static int txtCurrentStatus = 0x7f0902b7;

    public static int txtDeviceCountLabel = 0x7f0902b8;

    public static int txtDeviceLabel = 0x7f0902b9;

    public static int txtDeviceType = 0x7f0902ba;

    public static int txtDeviceValue = 0x7f0902bb;

    public static int txtDownloadEndTimeLabel = 0x7f0902bc;

    public static int txtDownloadEndTimeValue = 0x7f0902bd;

    public static int txtDownloadFailReasonLabel = 0x7f0902be;

    public static int txtDownloadFailReasonValue = 0x7f0902bf;

    public static int txtDownloadStartTimeLabel = 0x7f0902c0;

    public static int txtDownloadStartTimeValue = 0x7f0902c1;

    public static int txtDownloadTimeLabel = 0x7f0902c2;

    public static int txtDownloadTotalTimeLabel = 0x7f0902c3;

    public static int txtDownloadTotalTimeValue = 0x7f0902c4;

    public static int txtEmailAddress = 0x7f0902c5;

    public static int txtEndDate = 0x7f0902c6;

    public static int txtEndDateLabel = 0x7f0902c7;

    public static int txtEndHours = 0x7f0902c8;

    public static int txtEndHoursLabel = 0x7f0902c9;

    public static int txtEquipmentId = 0x7f0902ca;

    public static int txtFilterLabel = 0x7f0902cb;

    public static int txtForgotPassword = 0x7f0902cc;

    public static int txtGhostCoolerLabel = 0x7f0902cd;

    public static int txtHubMacAddress = 0x7f0902ce;

    public static int txtInputEmail = 0x7f0902cf;

    public static int txtInputPassword = 0x7f0902d0;

    public static int txtInputUserName = 0x7f0902d1;

    public static int txtLabelRSSIRange = 0x7f0902d2;

    public static int txtLastLoginTime = 0x7f0902d3;

    public static int txtLastLoginTimeLabel = 0x7f0902d4;

    public static int txtLocationAccuracy = 0x7f0902d5;

    public static int txtLocationAccuracyInfo = 0x7f0902d6;

    public static int txtLocationRadius = 0x7f0902d7;

    public static int txtLoginButtonHint = 0x7f0902d8;

    public static int txtLoginLabel = 0x7f0902d9;

    public static int txtLoginSubLabel = 0x7f0902da;

    public static int txtMACAddressLabel = 0x7f0902db;

    public static int txtMACAddressValue = 0x7f0902dc;

    public static int txtOr = 0x7f0902dd;

    public static int txtPassword = 0x7f0902de;

    public static int txtPleaseWaitLabel = 0x7f0902df;

    public static int txtRSSIConfigurationLabel = 0x7f0902e0;

    public static int txtRSSIInstruction = 0x7f0902e1;

    public static int txtReasonLabel = 0x7f0902e2;

    public static int txtReasonValue = 0x7f0902e3;

    public static int txtResetLabel = 0x7f0902e4;

    public static int txtResetPassword = 0x7f0902e5;

    public static int txtRssiInfo = 0x7f0902e6;

    public static int txtRssiValue = 0x7f0902e7;

    public static int txtRunAsVHService = 0x7f0902e8;

    public static int txtRunAsVHServiceInstruction = 0x7f0902e9;

    public static int txtScanDeviceLabel = 0x7f0902ea;

    public static int txtScanLimitInstruction = 0x7f0902eb;

    public static int txtScanLimitLabel = 0x7f0902ec;

    public static int txtScanningFrequency = 0x7f0902ed;

    public static int txtScanningFrequencyInstruction = 0x7f0902ee;

    public static int txtScanningInfo = 0x7f0902ef;

    public static int txtScanningMode = 0x7f0902f0;

    public static int txtScanningModeInfo = 0x7f0902f1;

    public static int txtScanningModeInstruction = 0x7f0902f2;

    public static int txtScanningNearByDeviceLabel = 0x7f0902f3;

    public static int txtSerialNumberLabel = 0x7f0902f4;

    public static int txtSerialNumberValue = 0x7f0902f5;

    public static int txtServerName = 0x7f0902f6;

    public static int txtServerSelect = 0x7f0902f7;

    public static int txtServiceFrequency = 0x7f0902f8;

    public static int txtServiceFrequencyInstruction = 0x7f0902f9;

    public static int txtServiceFrequencyLabel = 0x7f0902fa;

    public static int txtServiceFrequencyUnit = 0x7f0902fb;

    public static int txtSettings = 0x7f0902fc;

    public static int txtSoundInstruction = 0x7f0902fd;

    public static int txtSoundNotification = 0x7f0902fe;

    public static int txtStartDate = 0x7f0902ff;

    public static int txtStartDateLabel = 0x7f090300;

    public static int txtStartHours = 0x7f090301;

    public static int txtStartHoursLabel = 0x7f090302;

    public static int txtStatus = 0x7f090303;

    public static int txtStatusLabel = 0x7f090304;

    public static int txtStatusValue = 0x7f090305;

    public static int txtSubClientName = 0x7f090306;

    public static int txtTechnicalId = 0x7f090307;

    public static int txtTotalItems = 0x7f090308;

    public static int txtUploadEndTimeLabel = 0x7f090309;

    public static int txtUploadEndTimeValue = 0x7f09030a;

    public static int txtUploadStartTimeLabel = 0x7f09030b;

    public static int txtUploadStartTimeValue = 0x7f09030c;

    public static int txtUploadTotalTimeLabel = 0x7f09030d;

    public static int txtUploadTotalTimeValue = 0x7f09030e;

    public static int txtUserLabel = 0x7f09030f;

    public static int txtUserName = 0x7f090310;

    public static int txtVersion = 0x7f090311;

    public static int txtVibrateInstruction = 0x7f090312;

    public static int txtVibrateNotification = 0x7f090313;

    public static int txtWaitingForExecution = 0x7f090314;

    public static int txtWorkingHours = 0x7f090315;

    public static int txtWorkingHoursInstruction = 0x7f090316;

    public static int userFilterGroup = 0x7f09031c;

    public static int vibrateNotificationView = 0x7f09031f;

    public static int viewScanCompleted = 0x7f090320;

    public static int virtualHubStatus = 0x7f090329;

    public static int workingHoursView = 0x7f090338;
  }

  public static final class layout {
    private layout() {}

    public static int activity_asset_type_selection = 0x7f0c001c;

    public static int activity_config = 0x7f0c001f;

    public static int activity_forgot_password = 0x7f0c0020;

    public static int activity_forgot_password_1 = 0x7f0c0021;

    public static int activity_history = 0x7f0c0022;

    public static int activity_home = 0x7f0c0023;

    public static int activity_login = 0x7f0c0024;

    public static int activity_splash = 0x7f0c0025;

    public static int advance_setting_layout = 0x7f0c0026;

    public static int custom_tab = 0x7f0c0029;

    public static int dialog_asset_details = 0x7f0c0039;

    public static int filter_layout = 0x7f0c003a;

    public static int fragment_home = 0x7f0c003b;

    public static int fragment_one = 0x7f0c003c;

    public static int fragment_settings = 0x7f0c003d;

    public static int fragment_three = 0x7f0c003e;

    public static int fragment_two = 0x7f0c003f;

    public static int history_layout = 0x7f0c0040;

    public static int item_history = 0x7f0c0043;

    public static int message_list_item = 0x7f0c0057;

    public static int scan_item = 0x7f0c0087;

    public static int time_picker = 0x7f0c008c;

    public static int toolbar = 0x7f0c008d;

    public static int virtualhub_listitem_device = 0x7f0c008f;
  }

  public static final class menu {
    private menu() {}

    public static int home = 0x7f0e0000;

    public static int menu_history = 0x7f0e0001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_action_inner_logo = 0x7f0f0000;

    public static int inner_logo = 0x7f0f0008;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f100000;
  }

  public static final class raw {
    private raw() {}

    public static int release_history = 0x7f120004;
  }

  public static final class string {
    private string() {}

    public static int action_config = 0x7f13001e;

    public static int action_db_backup = 0x7f13001f;

    public static int action_history = 0x7f130020;

    public static int action_logout = 0x7f130021;

    public static int action_test = 0x7f130022;

    public static int action_user_feedback = 0x7f130023;

    public static int action_virtual_hub_config = 0x7f130024;

    public static int advance_filter = 0x7f130025;

    public static int advance_setting = 0x7f130026;

    public static int alertOk = 0x7f130027;

    public static int all = 0x7f13002b;

    public static int application_name = 0x7f13002f;

    public static int application_title = 0x7f130030;

    public static int apply = 0x7f130031;

    public static int asc = 0x7f130032;

    public static int assetAssetIdCoolerId = 0x7f130033;

    public static int assetBarcode = 0x7f130034;

    public static int assetDetails = 0x7f130035;

    public static int assetType = 0x7f130036;

    public static int asset_scan_mode_instruction = 0x7f130037;

    public static int asset_scan_mode_recommended_instruction = 0x7f130038;

    public static int asset_scan_mode_slow_instruction = 0x7f130039;

    public static int asset_scan_time_instruction = 0x7f13003a;

    public static int assetscanmode = 0x7f13003b;

    public static int association = 0x7f13003c;

    public static int autoStart = 0x7f13003d;

    public static int auto_start_instruction = 0x7f13003e;

    public static int barcode_scan_prompt = 0x7f130040;

    public static int bugfenderLogStatus = 0x7f130047;

    public static int bugfender_instruction = 0x7f130048;

    public static int byPassDozeMode = 0x7f130049;

    public static int cancel = 0x7f130051;

    public static int brivotec_device = 0x7f130052;

    public static int caution_message = 0x7f130053;

    public static int change_language = 0x7f130054;

    public static int clockIN = 0x7f130059;

    public static int clockOUT = 0x7f13005a;

    public static int closeVHLOG = 0x7f13005b;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f13005f;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f130060;

    public static int complete = 0x7f130073;

    public static int configure = 0x7f130074;

    public static int configure_frequency = 0x7f130075;

    public static int configure_limit = 0x7f130076;

    public static int current_user = 0x7f130077;

    public static int customerTag = 0x7f130078;

    public static int data_download_process_limit_instruction = 0x7f130079;

    public static int date_filter = 0x7f13007a;

    public static int default_web_client_id = 0x7f13007d;

    public static int desc = 0x7f13007e;

    public static int device = 0x7f130080;

    public static int device_found = 0x7f130081;

    public static int device_scan_limit = 0x7f130082;

    public static int device_type = 0x7f130083;

    public static int download_end_time = 0x7f13009f;

    public static int download_failure_reason = 0x7f1300a0;

    public static int download_finish_time = 0x7f1300a1;

    public static int download_start_time = 0x7f1300a2;

    public static int download_total_time = 0x7f1300a3;

    public static int dummy_storage_path = 0x7f1300a5;

    public static int email_address = 0x7f1300a6;

    public static int enable_notification = 0x7f1300a7;

    public static int end_date = 0x7f1300a8;

    public static int end_time = 0x7f1300a9;

    public static int enter_mac_address = 0x7f1300aa;

    public static int enter_serial_number = 0x7f1300ab;

    public static int equipmentId = 0x7f1300ac;

    public static int fast = 0x7f1300b2;

    public static int filter = 0x7f1300b3;

    public static int firebase_database_url = 0x7f1300b4;

    public static int first_fragment_label = 0x7f1300b5;

    public static int forgot_password = 0x7f1300b6;

    public static int gcm_defaultSenderId = 0x7f1300b8;

    public static int ghostCooler = 0x7f1300b9;

    public static int ghostCoolerCaps = 0x7f1300ba;

    public static int google_api_key = 0x7f1300bb;

    public static int google_app_id = 0x7f1300bc;

    public static int google_crash_reporting_api_key = 0x7f1300bd;

    public static int google_storage_bucket = 0x7f1300be;

    public static int gpsBaseLocation = 0x7f1300bf;

    public static int hello_first_fragment = 0x7f1300c0;

    public static int hello_second_fragment = 0x7f1300c1;

    public static int history = 0x7f1300c3;

    public static int home = 0x7f1300c4;

    public static int images_folder_choose = 0x7f1300c6;

    public static int incomplete = 0x7f1300c8;

    public static int last_login = 0x7f1300cb;

    public static int location_accuracy = 0x7f1300cc;

    public static int location_accuracy_instruction = 0x7f1300cd;

    public static int log_folder = 0x7f1300d1;

    public static int login = 0x7f1300d2;

    public static int login_hint = 0x7f1300d3;

    public static int mac_address = 0x7f130125;

    public static int macaddress = 0x7f130126;

    public static int medium_optimize = 0x7f13013d;

    public static int min = 0x7f13013e;

    public static int msgConnectionTimeoutPleaseTryAgain = 0x7f13013f;

    public static int msgErrorNoOutletFound = 0x7f130140;

    public static int msgHostNotFound = 0x7f130141;

    public static int msgJSONParseFailed = 0x7f130142;

    public static int msgNoDataFound = 0x7f130143;

    public static int msgSessionTimeout = 0x7f130144;

    public static int msgSocketException = 0x7f130145;

    public static int msgSomethingWentWrong = 0x7f130146;

    public static int networkBaseLocation = 0x7f130188;

    public static int nexo_device = 0x7f130189;

    public static int next = 0x7f13018a;

    public static int notification_sound_instruction = 0x7f13018c;

    public static int notification_vibration_instruction = 0x7f13018d;

    public static int or = 0x7f13018e;

    public static int outletAddressValue = 0x7f13018f;

    public static int outletAssetTypeSelection = 0x7f130190;

    public static int outletCode = 0x7f130191;

    public static int outletCodeValue = 0x7f130192;

    public static int outletInformation = 0x7f130193;

    public static int outletNameValue = 0x7f130194;

    public static int password_hint = 0x7f130196;

    public static int please_enable_scan = 0x7f13019e;

    public static int please_wait_continue = 0x7f13019f;

    public static int please_wait_scanning = 0x7f1301a0;

    public static int previous = 0x7f1301a2;

    public static int project_id = 0x7f1301a3;

    public static int qaMode = 0x7f1301a4;

    public static int reset = 0x7f1301a9;

    public static int resetDefaultSettings = 0x7f1301aa;

    public static int rssiNote = 0x7f1301ae;

    public static int rssiValue = 0x7f1301af;

    public static int rssi_configuration = 0x7f1301b0;

    public static int rssi_configuration_instruction = 0x7f1301b1;

    public static int runAsService = 0x7f1301b2;

    public static int runForegroundMode = 0x7f1301b3;

    public static int runOnlyInWorkingHours = 0x7f1301b4;

    public static int run_only_in_working_hours_instruction = 0x7f1301b5;

    public static int scan = 0x7f1301b6;

    public static int scan_device = 0x7f1301b7;

    public static int scan_download_process_instruction = 0x7f1301b8;

    public static int scan_download_process_interval_instruction = 0x7f1301b9;

    public static int scan_frequency = 0x7f1301ba;

    public static int scan_mode = 0x7f1301bc;

    public static int scan_mode_fast_instruction = 0x7f1301bd;

    public static int scan_time = 0x7f1301be;

    public static int scanner_action_cancel = 0x7f1301bf;

    public static int scanning_information = 0x7f1301c0;

    public static int scanning_near_device = 0x7f1301c1;

    public static int search = 0x7f130244;

    public static int searchOutletCode = 0x7f130245;

    public static int second_fragment_label = 0x7f13024a;

    public static int selectAssetType = 0x7f13024b;

    public static int select_location_radius = 0x7f13024c;

    public static int select_server = 0x7f13024d;

    public static int serial_number = 0x7f13024f;

    public static int serial_number_without_colon = 0x7f130250;

    public static int service_frequency = 0x7f130251;

    public static int set = 0x7f130252;

    public static int setWorkingHours = 0x7f130253;

    public static int slow = 0x7f130256;

    public static int smartDeviceSNMacAddress = 0x7f130257;

    public static int smart_device_type = 0x7f130258;

    public static int start_date = 0x7f13025a;

    public static int start_scan = 0x7f13025b;

    public static int start_time = 0x7f13025c;

    public static int storage = 0x7f130261;

    public static int storage_instruction = 0x7f130262;

    public static int submit = 0x7f130263;

    public static int sync = 0x7f130265;

    public static int syos_device = 0x7f130266;

    public static int technicianId = 0x7f130268;

    public static int titleFailedAssociation = 0x7f13026a;

    public static int titleSuccessfulAssociation = 0x7f13026b;

    public static int title_activity_config_device = 0x7f13026c;

    public static int title_activity_history = 0x7f13026d;

    public static int title_activity_settings = 0x7f13026e;

    public static int title_activity_splash = 0x7f13026f;

    public static int unknown = 0x7f130272;

    public static int upload_failure_reason = 0x7f130273;

    public static int upload_finish_time = 0x7f130274;

    public static int upload_start_time = 0x7f130275;

    public static int upload_total_time = 0x7f130276;

    public static int useNotificationSound = 0x7f130277;

    public static int useNotificationVibration = 0x7f130278;

    public static int user = 0x7f130279;

    public static int username_hint = 0x7f13027a;

    public static int vhStopCounter = 0x7f13027b;

    public static int wellingtonConnectionRetryEnable = 0x7f13027c;

    public static int wellington_device = 0x7f13027d;

    public static int with_your_account = 0x7f13027e;
  }

  public static final class style {
    private style() {}

    public static int CustomActionBarTheme = 0x7f14011d;

    public static int CustomActionBarTheme_NoActionBar = 0x7f14011e;

    public static int CustomActionBarTheme_PopupOverlay = 0x7f14011f;

    public static int LoginTextInputLayoutStyle = 0x7f140124;

    public static int LoginTheme = 0x7f140125;

    public static int ToolBarStyle = 0x7f1402e8;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f160000;
  }
}
