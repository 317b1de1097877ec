package org.belnofen.widget;

/*
 * Resource identifier constants for the widget ids, layouts, strings and
 * xml resources.
 */
public final class R {

    public static final class id {
        public static final int widget_large_root = 0x7f08254e;
        public static final int widget_medium_root = 0x7f082553;
        public static final int widget_small_root = 0x7f082554;

        public static final int frame_anim_flipper = 0x7f0800ea;
        public static final int one_image = 0x7f0800fc;
        public static final int one_layout_frame = 0x7f0800fd;
        public static final int one_layout_linear = 0x7f0800fe;
        public static final int one_layout_relative = 0x7f0800ff;
        public static final int one_text = 0x7f080100;

        public static final int widget_used_ids = 0x7f082555;

        public static final int widget_main_login = 0x7f082550;
        public static final int widget_main_exit = 0x7f08254f;
        public static final int widget_main_server = 0x7f082552;
        public static final int widget_main_roleid = 0x7f082551;

        public static final int swing_small_90_20_30_layout = 0x7f082419;
        public static final int swing_small_90_20_30_text = 0x7f08241a;
        public static final int swing_small_90_20_3_img_centerCrop = 0x7f08241b;
        public static final int swing_small_90_20_3_img_fitCenter = 0x7f08241c;
        public static final int swing_small_90_20_3_img_fitXY = 0x7f08241d;
        public static final int swing_small_90_20_3_layout = 0x7f08241e;
        public static final int swing_small_90_20_3_text = 0x7f08241f;
        public static final int swing_small_90_20_5_img_centerCrop = 0x7f082420;
        public static final int swing_small_90_20_5_img_fitCenter = 0x7f082421;
        public static final int swing_small_90_20_5_img_fitXY = 0x7f082422;
        public static final int swing_small_90_20_5_layout = 0x7f082423;
        public static final int swing_small_90_20_5_text = 0x7f082424;
        public static final int swing_small_90_20_60_img_centerCrop = 0x7f082425;
        public static final int swing_small_90_20_60_img_fitCenter = 0x7f082426;
        public static final int swing_small_90_20_60_img_fitXY = 0x7f082427;
        public static final int swing_small_90_20_60_layout = 0x7f082428;
        public static final int swing_small_90_20_60_text = 0x7f082429;
        public static final int swing_small_90_2_10_img_centerCrop = 0x7f08242a;
        public static final int swing_small_90_2_10_img_fitCenter = 0x7f08242b;
        public static final int swing_small_90_2_10_img_fitXY = 0x7f08242c;
        public static final int swing_small_90_2_10_layout = 0x7f08242d;
        public static final int swing_small_90_2_10_text = 0x7f08242e;
        public static final int swing_small_90_2_1_img_centerCrop = 0x7f08242f;
        public static final int swing_small_90_2_1_img_fitCenter = 0x7f082430;
        public static final int swing_small_90_2_1_img_fitXY = 0x7f082431;
        public static final int swing_small_90_2_1_layout = 0x7f082432;
        public static final int swing_small_90_2_1_text = 0x7f082433;
        public static final int swing_small_90_2_2_img_centerCrop = 0x7f082434;
        public static final int swing_small_90_2_2_img_fitCenter = 0x7f082435;
        public static final int swing_small_90_2_2_img_fitXY = 0x7f082436;
        public static final int swing_small_90_2_2_layout = 0x7f082437;
        public static final int swing_small_90_2_2_text = 0x7f082438;
        public static final int swing_small_90_2_30_img_centerCrop = 0x7f082439;
        public static final int swing_small_90_2_30_img_fitCenter = 0x7f08243a;
        public static final int swing_small_90_2_30_img_fitXY = 0x7f08243b;
        public static final int swing_small_90_2_30_layout = 0x7f08243c;
        public static final int swing_small_90_2_30_text = 0x7f08243d;
        public static final int swing_small_90_2_3_img_centerCrop = 0x7f08243e;
        public static final int swing_small_90_2_3_img_fitCenter = 0x7f08243f;
        public static final int swing_small_90_2_3_img_fitXY = 0x7f082440;
        public static final int swing_small_90_2_3_layout = 0x7f082441;
        public static final int swing_small_90_2_3_text = 0x7f082442;
        public static final int swing_small_90_2_5_img_centerCrop = 0x7f082443;
        public static final int swing_small_90_2_5_img_fitCenter = 0x7f082444;
        public static final int swing_small_90_2_5_img_fitXY = 0x7f082445;
        public static final int swing_small_90_2_5_layout = 0x7f082446;
        public static final int swing_small_90_2_5_text = 0x7f082447;
        public static final int swing_small_90_2_60_img_centerCrop = 0x7f082448;
        public static final int swing_small_90_2_60_img_fitCenter = 0x7f082449;
        public static final int swing_small_90_2_60_img_fitXY = 0x7f08244a;
        public static final int swing_small_90_2_60_layout = 0x7f08244b;
        public static final int swing_small_90_2_60_text = 0x7f08244c;
        public static final int swing_small_90_30_10_img_centerCrop = 0x7f08244d;
        public static final int swing_small_90_30_10_img_fitCenter = 0x7f08244e;
        public static final int swing_small_90_30_10_img_fitXY = 0x7f08244f;
        public static final int swing_small_90_30_10_layout = 0x7f082450;
        public static final int swing_small_90_30_10_text = 0x7f082451;
        public static final int swing_small_90_30_1_img_centerCrop = 0x7f082452;
        public static final int swing_small_90_30_1_img_fitCenter = 0x7f082453;
        public static final int swing_small_90_30_1_img_fitXY = 0x7f082454;
        public static final int swing_small_90_30_1_layout = 0x7f082455;
        public static final int swing_small_90_30_1_text = 0x7f082456;
        public static final int swing_small_90_30_2_img_centerCrop = 0x7f082457;
        public static final int swing_small_90_30_2_img_fitCenter = 0x7f082458;
        public static final int swing_small_90_30_2_img_fitXY = 0x7f082459;
        public static final int swing_small_90_30_2_layout = 0x7f08245a;
        public static final int swing_small_90_30_2_text = 0x7f08245b;
        public static final int swing_small_90_30_30_img_centerCrop = 0x7f08245c;
        public static final int swing_small_90_30_30_img_fitCenter = 0x7f08245d;
        public static final int swing_small_90_30_30_img_fitXY = 0x7f08245e;
        public static final int swing_small_90_30_30_layout = 0x7f08245f;
        public static final int swing_small_90_30_30_text = 0x7f082460;
        public static final int swing_small_90_30_3_img_centerCrop = 0x7f082461;
        public static final int swing_small_90_30_3_img_fitCenter = 0x7f082462;
        public static final int swing_small_90_30_3_img_fitXY = 0x7f082463;
        public static final int swing_small_90_30_3_layout = 0x7f082464;
        public static final int swing_small_90_30_3_text = 0x7f082465;
        public static final int swing_small_90_30_5_img_centerCrop = 0x7f082466;
        public static final int swing_small_90_30_5_img_fitCenter = 0x7f082467;
        public static final int swing_small_90_30_5_img_fitXY = 0x7f082468;
        public static final int swing_small_90_30_5_layout = 0x7f082469;
        public static final int swing_small_90_30_5_text = 0x7f08246a;
        public static final int swing_small_90_30_60_img_centerCrop = 0x7f08246b;
        public static final int swing_small_90_30_60_img_fitCenter = 0x7f08246c;
        public static final int swing_small_90_30_60_img_fitXY = 0x7f08246d;
        public static final int swing_small_90_30_60_layout = 0x7f08246e;
        public static final int swing_small_90_30_60_text = 0x7f08246f;
        public static final int swing_small_90_40_10_img_centerCrop = 0x7f082470;
        public static final int swing_small_90_40_10_img_fitCenter = 0x7f082471;
        public static final int swing_small_90_40_10_img_fitXY = 0x7f082472;
        public static final int swing_small_90_40_10_layout = 0x7f082473;
        public static final int swing_small_90_40_10_text = 0x7f082474;
        public static final int swing_small_90_40_1_img_centerCrop = 0x7f082475;
        public static final int swing_small_90_40_1_img_fitCenter = 0x7f082476;
        public static final int swing_small_90_40_1_img_fitXY = 0x7f082477;
        public static final int swing_small_90_40_1_layout = 0x7f082478;
        public static final int swing_small_90_40_1_text = 0x7f082479;
        public static final int swing_small_90_40_2_img_centerCrop = 0x7f08247a;
        public static final int swing_small_90_40_2_img_fitCenter = 0x7f08247b;
        public static final int swing_small_90_40_2_img_fitXY = 0x7f08247c;
        public static final int swing_small_90_40_2_layout = 0x7f08247d;
        public static final int swing_small_90_40_2_text = 0x7f08247e;
        public static final int swing_small_90_40_30_img_centerCrop = 0x7f08247f;
        public static final int swing_small_90_40_30_img_fitCenter = 0x7f082480;
        public static final int swing_small_90_40_30_img_fitXY = 0x7f082481;
        public static final int swing_small_90_40_30_layout = 0x7f082482;
        public static final int swing_small_90_40_30_text = 0x7f082483;
        public static final int swing_small_90_40_3_img_centerCrop = 0x7f082484;
        public static final int swing_small_90_40_3_img_fitCenter = 0x7f082485;
        public static final int swing_small_90_40_3_img_fitXY = 0x7f082486;
        public static final int swing_small_90_40_3_layout = 0x7f082487;
        public static final int swing_small_90_40_3_text = 0x7f082488;
        public static final int swing_small_90_40_5_img_centerCrop = 0x7f082489;
        public static final int swing_small_90_40_5_img_fitCenter = 0x7f08248a;
        public static final int swing_small_90_40_5_img_fitXY = 0x7f08248b;
        public static final int swing_small_90_40_5_layout = 0x7f08248c;
        public static final int swing_small_90_40_5_text = 0x7f08248d;
        public static final int swing_small_90_40_60_img_centerCrop = 0x7f08248e;
        public static final int swing_small_90_40_60_img_fitCenter = 0x7f08248f;
        public static final int swing_small_90_40_60_img_fitXY = 0x7f082490;
        public static final int swing_small_90_40_60_layout = 0x7f082491;
        public static final int swing_small_90_40_60_text = 0x7f082492;
        public static final int swing_small_90_4_10_img_centerCrop = 0x7f082493;
        public static final int swing_small_90_4_10_img_fitCenter = 0x7f082494;
        public static final int swing_small_90_4_10_img_fitXY = 0x7f082495;
        public static final int swing_small_90_4_10_layout = 0x7f082496;
        public static final int swing_small_90_4_10_text = 0x7f082497;
        public static final int swing_small_90_4_1_img_centerCrop = 0x7f082498;
        public static final int swing_small_90_4_1_img_fitCenter = 0x7f082499;
        public static final int swing_small_90_4_1_img_fitXY = 0x7f08249a;
        public static final int swing_small_90_4_1_layout = 0x7f08249b;
        public static final int swing_small_90_4_1_text = 0x7f08249c;
        public static final int swing_small_90_4_2_img_centerCrop = 0x7f08249d;
        public static final int swing_small_90_4_2_img_fitCenter = 0x7f08249e;
        public static final int swing_small_90_4_2_img_fitXY = 0x7f08249f;
        public static final int swing_small_90_4_2_layout = 0x7f0824a0;
        public static final int swing_small_90_4_2_text = 0x7f0824a1;
        public static final int swing_small_90_4_30_img_centerCrop = 0x7f0824a2;
        public static final int swing_small_90_4_30_img_fitCenter = 0x7f0824a3;
        public static final int swing_small_90_4_30_img_fitXY = 0x7f0824a4;
        public static final int swing_small_90_4_30_layout = 0x7f0824a5;
        public static final int swing_small_90_4_30_text = 0x7f0824a6;
        public static final int swing_small_90_4_3_img_centerCrop = 0x7f0824a7;
        public static final int swing_small_90_4_3_img_fitCenter = 0x7f0824a8;
        public static final int swing_small_90_4_3_img_fitXY = 0x7f0824a9;
        public static final int swing_small_90_4_3_layout = 0x7f0824aa;
        public static final int swing_small_90_4_3_text = 0x7f0824ab;
        public static final int swing_small_90_4_5_img_centerCrop = 0x7f0824ac;
        public static final int swing_small_90_4_5_img_fitCenter = 0x7f0824ad;
        public static final int swing_small_90_4_5_img_fitXY = 0x7f0824ae;
        public static final int swing_small_90_4_5_layout = 0x7f0824af;
        public static final int swing_small_90_4_5_text = 0x7f0824b0;
        public static final int swing_small_90_4_60_img_centerCrop = 0x7f0824b1;
        public static final int swing_small_90_4_60_img_fitCenter = 0x7f0824b2;
        public static final int swing_small_90_4_60_img_fitXY = 0x7f0824b3;
        public static final int swing_small_90_4_60_layout = 0x7f0824b4;
        public static final int swing_small_90_4_60_text = 0x7f0824b5;
        public static final int swing_small_90_50_10_img_centerCrop = 0x7f0824b6;
        public static final int swing_small_90_50_10_img_fitCenter = 0x7f0824b7;
        public static final int swing_small_90_50_10_img_fitXY = 0x7f0824b8;
        public static final int swing_small_90_50_10_layout = 0x7f0824b9;
        public static final int swing_small_90_50_10_text = 0x7f0824ba;
        public static final int swing_small_90_50_1_img_centerCrop = 0x7f0824bb;
        public static final int swing_small_90_50_1_img_fitCenter = 0x7f0824bc;
        public static final int swing_small_90_50_1_img_fitXY = 0x7f0824bd;
        public static final int swing_small_90_50_1_layout = 0x7f0824be;
        public static final int swing_small_90_50_1_text = 0x7f0824bf;
        public static final int swing_small_90_50_2_img_centerCrop = 0x7f0824c0;
        public static final int swing_small_90_50_2_img_fitCenter = 0x7f0824c1;
        public static final int swing_small_90_50_2_img_fitXY = 0x7f0824c2;
        public static final int swing_small_90_50_2_layout = 0x7f0824c3;
        public static final int swing_small_90_50_2_text = 0x7f0824c4;
        public static final int swing_small_90_50_30_img_centerCrop = 0x7f0824c5;
        public static final int swing_small_90_50_30_img_fitCenter = 0x7f0824c6;
        public static final int swing_small_90_50_30_img_fitXY = 0x7f0824c7;
        public static final int swing_small_90_50_30_layout = 0x7f0824c8;
        public static final int swing_small_90_50_30_text = 0x7f0824c9;
        public static final int swing_small_90_50_3_img_centerCrop = 0x7f0824ca;
        public static final int swing_small_90_50_3_img_fitCenter = 0x7f0824cb;
        public static final int swing_small_90_50_3_img_fitXY = 0x7f0824cc;
        public static final int swing_small_90_50_3_layout = 0x7f0824cd;
        public static final int swing_small_90_50_3_text = 0x7f0824ce;
        public static final int swing_small_90_50_5_img_centerCrop = 0x7f0824cf;
        public static final int swing_small_90_50_5_img_fitCenter = 0x7f0824d0;
        public static final int swing_small_90_50_5_img_fitXY = 0x7f0824d1;
        public static final int swing_small_90_50_5_layout = 0x7f0824d2;
        public static final int swing_small_90_50_5_text = 0x7f0824d3;
        public static final int swing_small_90_50_60_img_centerCrop = 0x7f0824d4;
        public static final int swing_small_90_50_60_img_fitCenter = 0x7f0824d5;
        public static final int swing_small_90_50_60_img_fitXY = 0x7f0824d6;
        public static final int swing_small_90_50_60_layout = 0x7f0824d7;
        public static final int swing_small_90_50_60_text = 0x7f0824d8;
        public static final int swing_small_90_6_10_img_centerCrop = 0x7f0824d9;
        public static final int swing_small_90_6_10_img_fitCenter = 0x7f0824da;
        public static final int swing_small_90_6_10_img_fitXY = 0x7f0824db;
        public static final int swing_small_90_6_10_layout = 0x7f0824dc;
        public static final int swing_small_90_6_10_text = 0x7f0824dd;
        public static final int swing_small_90_6_1_img_centerCrop = 0x7f0824de;
        public static final int swing_small_90_6_1_img_fitCenter = 0x7f0824df;
        public static final int swing_small_90_6_1_img_fitXY = 0x7f0824e0;
        public static final int swing_small_90_6_1_layout = 0x7f0824e1;
        public static final int swing_small_90_6_1_text = 0x7f0824e2;
        public static final int swing_small_90_6_2_img_centerCrop = 0x7f0824e3;
        public static final int swing_small_90_6_2_img_fitCenter = 0x7f0824e4;
        public static final int swing_small_90_6_2_img_fitXY = 0x7f0824e5;
        public static final int swing_small_90_6_2_layout = 0x7f0824e6;
        public static final int swing_small_90_6_2_text = 0x7f0824e7;
        public static final int swing_small_90_6_30_img_centerCrop = 0x7f0824e8;
        public static final int swing_small_90_6_30_img_fitCenter = 0x7f0824e9;
        public static final int swing_small_90_6_30_img_fitXY = 0x7f0824ea;
        public static final int swing_small_90_6_30_layout = 0x7f0824eb;
        public static final int swing_small_90_6_30_text = 0x7f0824ec;
        public static final int swing_small_90_6_3_img_centerCrop = 0x7f0824ed;
        public static final int swing_small_90_6_3_img_fitCenter = 0x7f0824ee;
        public static final int swing_small_90_6_3_img_fitXY = 0x7f0824ef;
        public static final int swing_small_90_6_3_layout = 0x7f0824f0;
        public static final int swing_small_90_6_3_text = 0x7f0824f1;
        public static final int swing_small_90_6_5_img_centerCrop = 0x7f0824f2;
        public static final int swing_small_90_6_5_img_fitCenter = 0x7f0824f3;
        public static final int swing_small_90_6_5_img_fitXY = 0x7f0824f4;
        public static final int swing_small_90_6_5_layout = 0x7f0824f5;
        public static final int swing_small_90_6_5_text = 0x7f0824f6;
        public static final int swing_small_90_6_60_img_centerCrop = 0x7f0824f7;
        public static final int swing_small_90_6_60_img_fitCenter = 0x7f0824f8;
        public static final int swing_small_90_6_60_img_fitXY = 0x7f0824f9;
        public static final int swing_small_90_6_60_layout = 0x7f0824fa;
        public static final int swing_small_90_6_60_text = 0x7f0824fb;
        public static final int swing_small_90_8_10_img_centerCrop = 0x7f0824fc;
        public static final int swing_small_90_8_10_img_fitCenter = 0x7f0824fd;
        public static final int swing_small_90_8_10_img_fitXY = 0x7f0824fe;
        public static final int swing_small_90_8_10_layout = 0x7f0824ff;
        public static final int swing_small_90_8_10_text = 0x7f082500;
        public static final int swing_small_90_8_1_img_centerCrop = 0x7f082501;
        public static final int swing_small_90_8_1_img_fitCenter = 0x7f082502;
        public static final int swing_small_90_8_1_img_fitXY = 0x7f082503;
        public static final int swing_small_90_8_1_layout = 0x7f082504;
        public static final int swing_small_90_8_1_text = 0x7f082505;
        public static final int swing_small_90_8_2_img_centerCrop = 0x7f082506;
        public static final int swing_small_90_8_2_img_fitCenter = 0x7f082507;
        public static final int swing_small_90_8_2_img_fitXY = 0x7f082508;
        public static final int swing_small_90_8_2_layout = 0x7f082509;
        public static final int swing_small_90_8_2_text = 0x7f08250a;
        public static final int swing_small_90_8_30_img_centerCrop = 0x7f08250b;
        public static final int swing_small_90_8_30_img_fitCenter = 0x7f08250c;
        public static final int swing_small_90_8_30_img_fitXY = 0x7f08250d;
        public static final int swing_small_90_8_30_layout = 0x7f08250e;
        public static final int swing_small_90_8_30_text = 0x7f08250f;
        public static final int swing_small_90_8_3_img_centerCrop = 0x7f082510;
        public static final int swing_small_90_8_3_img_fitCenter = 0x7f082511;
        public static final int swing_small_90_8_3_img_fitXY = 0x7f082512;
        public static final int swing_small_90_8_3_layout = 0x7f082513;
        public static final int swing_small_90_8_3_text = 0x7f082514;
        public static final int swing_small_90_8_5_img_centerCrop = 0x7f082515;
        public static final int swing_small_90_8_5_img_fitCenter = 0x7f082516;
        public static final int swing_small_90_8_5_img_fitXY = 0x7f082517;
        public static final int swing_small_90_8_5_layout = 0x7f082518;
        public static final int swing_small_90_8_5_text = 0x7f082519;
        public static final int swing_small_90_8_60_img_centerCrop = 0x7f08251a;
        public static final int swing_small_90_8_60_img_fitCenter = 0x7f08251b;
        public static final int swing_small_90_8_60_img_fitXY = 0x7f08251c;
        public static final int swing_small_90_8_60_layout = 0x7f08251d;
        public static final int swing_small_90_8_60_text = 0x7f08251e;

        private id() {}
    }

    public static final class layout {
        public static final int widget_small_snapshot = 0x7f0a0043;
        public static final int widget_medium_snapshot = 0x7f0a0040;
        public static final int widget_large_snapshot = 0x7f0a003d;

        public static final int one_frame_anim_15 = 0x7f0a001c;
        public static final int one_frame_anim_24 = 0x7f0a001d;
        public static final int one_frame_anim_30 = 0x7f0a001e;
        public static final int one_image_centercrop = 0x7f0a001f;
        public static final int one_image_fitcenter = 0x7f0a0020;
        public static final int one_image_fitxy = 0x7f0a0021;
        public static final int one_image_match_centercrop = 0x7f0a0022;
        public static final int one_image_match_fitcenter = 0x7f0a0023;
        public static final int one_image_match_fitxy = 0x7f0a0024;
        public static final int one_layout_frame = 0x7f0a0025;
        public static final int one_layout_linear_h = 0x7f0a0026;
        public static final int one_layout_linear_v = 0x7f0a0027;
        public static final int one_layout_relative = 0x7f0a0028;
        public static final int one_text = 0x7f0a002c;
        public static final int one_text_clock = 0x7f0a002d;
        public static final int one_text_clock_bold = 0x7f0a002e;
        public static final int one_text_clock_italic = 0x7f0a002f;
        public static final int one_clock_anim = 0x7f0a001b;
        public static final int one_swing_anim_small = 0x7f0a002b;
        public static final int one_swing_anim_medium = 0x7f0a002a;
        public static final int one_swing_anim_large = 0x7f0a0029;

        public static final int widget_large_layout = 0x7f0a003c;
        public static final int widget_large_empty = 0x7f0a003b;
        public static final int widget_medium_layout = 0x7f0a003f;
        public static final int widget_medium_empty = 0x7f0a003e;
        public static final int widget_small_layout = 0x7f0a0042;
        public static final int widget_small_empty = 0x7f0a0041;

        public static final int activity_ux_widget_receive = 0x7f0a0000;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c0000;

        private string() {}
    }

    public static final class xml {
        public static final int widget_file_provider_path = 0x7f0f0007;
        public static final int widget_large = 0x7f0f0008;
        public static final int widget_medium = 0x7f0f0009;
        public static final int widget_small = 0x7f0f000a;

        private xml() {}
    }
}
