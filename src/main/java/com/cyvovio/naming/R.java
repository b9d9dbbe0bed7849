package com.cyvovio.naming;

public final class R {
    public static final class xml {
        public static final int filepaths=0x7f0a0000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int CustomWindowBackground=0x7f090002;
        public static final int CustomWindowTitleBackground=0x7f090003;
        public static final int CustomWindowTitleText=0x7f090004;
        public static final int MMTTheme=0x7f090005;
        public static final int ProgressBar_Mini=0x7f090006;
        public static final int WelcomeTheme=0x7f090007;
    }
    public static final class string {
        public static final int action_settings=0x7f080000;
        public static final int app_name=0x7f080001;
        public static final int app_name_load=0x7f080002;
        public static final int app_name_long=0x7f080003;
        public static final int app_name_short=0x7f080004;
        public static final int hello_world=0x7f080005;
        public static final int net_connected=0x7f080006;
        public static final int net_not_connected=0x7f080007;
        public static final int promotion_default_desc=0x7f080008;
        public static final int promotion_ignore=0x7f080009;
        public static final int promotion_no_new=0x7f08000a;
        public static final int promotion_ok=0x7f08000b;
        public static final int promotion_title=0x7f08000c;
        public static final int promotion_xml_url=0x7f08000d;
        public static final int report_app_using_url=0x7f08000e;
        public static final int save_image_done=0x7f08000f;
        public static final int soft_update_cancel=0x7f080010;
        public static final int soft_update_ignore=0x7f080011;
        public static final int soft_update_info=0x7f080012;
        public static final int soft_update_later=0x7f080013;
        public static final int soft_update_no=0x7f080014;
        public static final int soft_update_title=0x7f080015;
        public static final int soft_update_updatebtn=0x7f080016;
        public static final int soft_update_xml_url=0x7f080017;
        public static final int soft_updating=0x7f080018;
        public static final int weixin_share_cancel=0x7f080019;
        public static final int weixin_share_ok=0x7f08001a;
        public static final int weixin_share_reject=0x7f08001b;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f060000;
        public static final int error=0x7f060001;
        public static final int softupdate_progress=0x7f060002;
        public static final int titlebar=0x7f060003;
        public static final int welcome=0x7f060004;
    }
    public static final class id {
        public static final int action_settings=0x7f050000;
        public static final int agreeButton=0x7f050001;
        public static final int btCeming=0x7f050002;
        public static final int btExpert=0x7f050003;
        public static final int btHome=0x7f050004;
        public static final int btOrder=0x7f050005;
        public static final int btQiming=0x7f050006;
        public static final int disagreeButton=0x7f050007;
        public static final int editText1=0x7f050008;
        public static final int go2=0x7f050009;
        public static final int gohome=0x7f05000a;
        public static final int imageViewWeixin=0x7f05000b;
        public static final int imageViewWeixinFriend=0x7f05000c;
        public static final int imageViewWelcome=0x7f05000d;
        public static final int imageWelcome=0x7f05000e;
        public static final int layoutPolicy=0x7f05000f;
        public static final int loadUrl=0x7f050010;
        public static final int progressBar1=0x7f050011;
        public static final int progressBar2=0x7f050012;
        public static final int relativeLayout1=0x7f050013;
        public static final int shareWXLayout=0x7f050014;
        public static final int textView=0x7f050015;
        public static final int titlebarIcon=0x7f050016;
        public static final int titlebarOverflow=0x7f050017;
        public static final int titlebarTxt=0x7f050018;
        public static final int top=0x7f050019;
        public static final int txt=0x7f05001a;
        public static final int update_progress=0x7f05001b;
        public static final int webView1=0x7f05001c;
        public static final int wvPolicy=0x7f05001d;
    }
    public static final class drawable {
        public static final int bg=0x7f040000;
        public static final int error=0x7f040001;
        public static final int ic_launcher=0x7f040002;
        public static final int jbshape=0x7f040003;
        public static final int cyvovio175=0x7f040004;
        public static final int meimingtenglogo=0x7f040005;
        public static final int mmt=0x7f040006;
        public static final int mmt100=0x7f040007;
        public static final int mmt36=0x7f040008;
        public static final int mmt40=0x7f040009;
        public static final int mmt500=0x7f04000a;
        public static final int mmt500old=0x7f04000b;
        public static final int mmt96=0x7f04000c;
        public static final int mmt_50=0x7f04000d;
        public static final int mmtabout=0x7f04000e;
        public static final int mmtbazi=0x7f04000f;
        public static final int mmtceming100=0x7f040010;
        public static final int mmtlogo=0x7f040011;
        public static final int mmtming100=0x7f040012;
        public static final int mmtorder100=0x7f040013;
        public static final int overflow=0x7f040014;
        public static final int progressbar_mini=0x7f040015;
        public static final int tabbarshape=0x7f040016;
        public static final int welcome=0x7f040017;
        public static final int wx64=0x7f040018;
        public static final int wxfriend64=0x7f040019;
        public static final int zj100=0x7f04001a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
    }
    public static final class array {
        public static final int ItemArray=0x7f020000;
        public static final int image_long_click_event=0x7f020001;
    }
    public static final class anim {
        public static final int translate_in_back=0x7f010000;
        public static final int translate_in_go=0x7f010001;
        public static final int translate_out_back=0x7f010002;
        public static final int translate_out_go=0x7f010003;
    }
}
