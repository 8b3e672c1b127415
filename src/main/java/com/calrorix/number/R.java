package com.calrorix.number;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int photo_size = 2131165296;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher = 2131230807;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131558427;
        public static int authorization_code = 2131558429;
        public static int city = 2131558430;
        public static int go_to_detail = 2131558431;
        public static int number_recognition_function_description_content = 2131558572;
        public static int number_recognition_user_notice_dialog_content = 2131558573;
        public static int number_recognition_user_notice_dialog_content_export = 2131558574;
        public static int number_recognition_user_notice_update_dialog_content = 2131558575;
        public static int number_recognition_user_notice_update_notification_title = 2131558576;
        public static int permission_key = 2131558577;
        public static int province = 2131558578;
        public static int recommend_data_network_update = 2131558579;
        public static int user_notice_update_notification_content = 2131558583;
        public static int number_recognition_export_protect_privacy_001 = 2131558435;
        public static int number_recognition_export_protect_privacy_002 = 2131558436;
        public static int number_recognition_export_protect_privacy_003 = 2131558437;
        public static int number_recognition_export_protect_privacy_004 = 2131558438;
        public static int number_recognition_export_protect_privacy_005 = 2131558439;
        public static int number_recognition_export_protect_privacy_006 = 2131558440;
        public static int number_recognition_export_protect_privacy_007 = 2131558441;
        public static int number_recognition_export_protect_privacy_008 = 2131558442;
        public static int number_recognition_export_protect_privacy_009 = 2131558443;
        public static int number_recognition_export_protect_privacy_010 = 2131558444;
        public static int number_recognition_export_protect_privacy_011 = 2131558445;
        public static int number_recognition_export_protect_privacy_012 = 2131558446;
        public static int number_recognition_export_protect_privacy_013 = 2131558447;
        public static int number_recognition_export_protect_privacy_014 = 2131558448;
        public static int number_recognition_export_protect_privacy_015 = 2131558449;
        public static int number_recognition_export_protect_privacy_016 = 2131558450;
        public static int number_recognition_export_protect_privacy_017 = 2131558451;
        public static int number_recognition_export_protect_privacy_018 = 2131558452;
        public static int number_recognition_export_protect_privacy_019 = 2131558453;
        public static int number_recognition_export_protect_privacy_020 = 2131558454;
        public static int number_recognition_export_protect_privacy_021 = 2131558455;
        public static int number_recognition_export_protect_privacy_022 = 2131558456;
        public static int number_recognition_export_protect_privacy_023 = 2131558457;
        public static int number_recognition_export_protect_privacy_024 = 2131558458;
        public static int number_recognition_export_protect_privacy_025 = 2131558459;
        public static int number_recognition_export_protect_privacy_026 = 2131558460;
        public static int number_recognition_export_protect_privacy_027 = 2131558461;
        public static int number_recognition_export_protect_privacy_028 = 2131558462;
        public static int number_recognition_export_protect_privacy_029 = 2131558463;
        public static int number_recognition_export_protect_privacy_030 = 2131558464;
        public static int number_recognition_export_protect_privacy_031 = 2131558465;
        public static int number_recognition_export_protect_privacy_032 = 2131558466;
        public static int number_recognition_export_protect_privacy_033 = 2131558467;
        public static int number_recognition_export_protect_privacy_034 = 2131558468;
        public static int number_recognition_export_protect_privacy_035 = 2131558469;
        public static int number_recognition_export_protect_privacy_036 = 2131558470;
        public static int number_recognition_export_protect_privacy_037 = 2131558471;
        public static int number_recognition_export_protect_privacy_038 = 2131558472;
        public static int number_recognition_export_protect_privacy_039 = 2131558473;
        public static int number_recognition_export_protect_privacy_040 = 2131558474;
        public static int number_recognition_export_protect_privacy_041 = 2131558475;
        public static int number_recognition_export_protect_privacy_042 = 2131558476;
        public static int number_recognition_export_protect_privacy_043 = 2131558477;
        public static int number_recognition_export_protect_privacy_044 = 2131558478;
        public static int number_recognition_export_protect_privacy_045 = 2131558479;
        public static int number_recognition_export_protect_privacy_046 = 2131558480;
        public static int number_recognition_export_protect_privacy_047 = 2131558481;
        public static int number_recognition_export_protect_privacy_048 = 2131558482;
        public static int number_recognition_export_protect_privacy_049 = 2131558483;
        public static int number_recognition_export_protect_privacy_050 = 2131558484;
        public static int number_recognition_export_protect_privacy_051 = 2131558485;
        public static int number_recognition_export_protect_privacy_052 = 2131558486;
        public static int number_recognition_export_protect_privacy_053 = 2131558487;
        public static int number_recognition_export_protect_privacy_054 = 2131558488;
        public static int number_recognition_export_protect_privacy_055 = 2131558489;
        public static int number_recognition_export_protect_privacy_056 = 2131558490;
        public static int number_recognition_export_protect_privacy_057 = 2131558491;
        public static int number_recognition_export_protect_privacy_058 = 2131558492;
        public static int number_recognition_export_protect_privacy_059 = 2131558493;
        public static int number_recognition_export_protect_privacy_060 = 2131558494;
        public static int number_recognition_export_protect_privacy_061 = 2131558495;
        public static int number_recognition_export_protect_privacy_062 = 2131558496;
        public static int number_recognition_export_protect_privacy_063 = 2131558497;
        public static int number_recognition_export_protect_privacy_064 = 2131558498;
        public static int number_recognition_export_protect_privacy_065 = 2131558499;
        public static int number_recognition_export_protect_privacy_066 = 2131558500;
        public static int number_recognition_export_protect_privacy_067 = 2131558501;
        public static int number_recognition_export_protect_privacy_068 = 2131558502;
        public static int number_recognition_export_protect_privacy_069 = 2131558503;
        public static int number_recognition_export_protect_privacy_070 = 2131558504;
        public static int number_recognition_export_protect_privacy_071 = 2131558505;
        public static int number_recognition_export_protect_privacy_072 = 2131558506;
        public static int number_recognition_export_protect_privacy_073 = 2131558507;
        public static int number_recognition_export_protect_privacy_074 = 2131558508;
        public static int number_recognition_export_protect_privacy_075 = 2131558509;
        public static int number_recognition_export_protect_privacy_076 = 2131558510;
        public static int number_recognition_export_protect_privacy_077 = 2131558511;
        public static int number_recognition_export_protect_privacy_078 = 2131558512;
        public static int number_recognition_export_protect_privacy_079 = 2131558513;
        public static int number_recognition_export_protect_privacy_080 = 2131558514;
        public static int number_recognition_export_protect_privacy_081 = 2131558515;
        public static int number_recognition_export_protect_privacy_082 = 2131558516;
        public static int number_recognition_export_protect_privacy_083 = 2131558517;
        public static int number_recognition_export_protect_privacy_084 = 2131558518;
        public static int number_recognition_export_user_protocol_001 = 2131558519;
        public static int number_recognition_export_user_protocol_002 = 2131558520;
        public static int number_recognition_export_user_protocol_003 = 2131558521;
        public static int number_recognition_export_user_protocol_004 = 2131558522;
        public static int number_recognition_export_user_protocol_005 = 2131558523;
        public static int number_recognition_export_user_protocol_006 = 2131558524;
        public static int number_recognition_export_user_protocol_007 = 2131558525;
        public static int number_recognition_export_user_protocol_008 = 2131558526;
        public static int number_recognition_export_user_protocol_009 = 2131558527;
        public static int number_recognition_export_user_protocol_010 = 2131558528;
        public static int number_recognition_export_user_protocol_011 = 2131558529;
        public static int number_recognition_export_user_protocol_012 = 2131558530;
        public static int number_recognition_export_user_protocol_013 = 2131558531;
        public static int number_recognition_export_user_protocol_014 = 2131558532;
        public static int number_recognition_export_user_protocol_015 = 2131558533;
        public static int number_recognition_export_user_protocol_016 = 2131558534;
        public static int number_recognition_export_user_protocol_017 = 2131558535;
        public static int number_recognition_export_user_protocol_018 = 2131558536;
        public static int number_recognition_export_user_protocol_019 = 2131558537;
        public static int number_recognition_export_user_protocol_020 = 2131558538;
        public static int number_recognition_export_user_protocol_021 = 2131558539;
        public static int number_recognition_export_user_protocol_022 = 2131558540;
        public static int number_recognition_export_user_protocol_023 = 2131558541;
        public static int number_recognition_export_user_protocol_024 = 2131558542;
        public static int number_recognition_export_user_protocol_025 = 2131558543;
        public static int number_recognition_export_user_protocol_026 = 2131558544;
        public static int number_recognition_export_user_protocol_027 = 2131558545;
        public static int number_recognition_export_user_protocol_028 = 2131558546;
        public static int number_recognition_export_user_protocol_029 = 2131558547;
        public static int number_recognition_export_user_protocol_030 = 2131558548;
        public static int number_recognition_export_user_protocol_031 = 2131558549;
        public static int number_recognition_export_user_protocol_032 = 2131558550;
        public static int number_recognition_export_user_protocol_033 = 2131558551;
        public static int number_recognition_export_user_protocol_034 = 2131558552;
        public static int number_recognition_export_user_protocol_035 = 2131558553;
        public static int number_recognition_export_user_protocol_036 = 2131558554;
        public static int number_recognition_export_user_protocol_037 = 2131558555;
        public static int number_recognition_export_user_protocol_038 = 2131558556;
        public static int number_recognition_export_user_protocol_039 = 2131558557;
        public static int number_recognition_export_user_protocol_040 = 2131558558;
        public static int number_recognition_export_user_protocol_041 = 2131558559;
        public static int number_recognition_export_user_protocol_042 = 2131558560;
        public static int number_recognition_export_user_protocol_043 = 2131558561;
        public static int number_recognition_export_user_protocol_044 = 2131558562;
        public static int number_recognition_export_user_protocol_045 = 2131558563;
        public static int number_recognition_export_user_protocol_046 = 2131558564;
        public static int number_recognition_export_user_protocol_047 = 2131558565;
        public static int number_recognition_export_user_protocol_048 = 2131558566;
        public static int number_recognition_export_user_protocol_049 = 2131558567;
        public static int number_recognition_export_user_protocol_050 = 2131558568;
        public static int number_recognition_export_user_protocol_051 = 2131558569;
        public static int number_recognition_export_user_protocol_052 = 2131558570;
        public static int number_recognition_export_user_protocol_053 = 2131558571;

    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131755009;
    }


    public static final class array {
        private array() {
        }

        public static int number_recognition_export_protect_privacy_array = 2130903040;

        public static int number_recognition_export_user_protocol_array = 2130903041;

    }
}
