package io.pelbenor.vpn_api;

public final class R {
    public static final class color {
        public static final int pelbenor_colorPrimary = 2131558503;
        public static final int pelbenor_colorPrimaryDark = 2131558504;

        public color() {
        }
    }

    public static final class dimen {
        public static final int pelbenor_app_name_size = 2131361813;
        public static final int pelbenor_got_it_margin_top = 2131361814;
        public static final int pelbenor_icon_size = 2131361815;
        public static final int pelbenor_option_desc_size = 2131361816;
        public static final int pelbenor_option_title_size = 2131361817;
        public static final int pelbenor_options_space = 2131361818;
        public static final int pelbenor_peer_text_h = 2131361819;
        public static final int pelbenor_welcome_size = 2131361820;
        public static final int pelbenor_title_size = 2131361957;
        public static final int pelbenor_btn_text_size = 2131361828;
        public static final int pelbenor_btn_subtext_size = 2131361827;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int pelbenor_bg = 2130837948;
        public static final int pelbenor_btn_not_peer = 2130837949;
        public static final int pelbenor_btn_peer = 2130837950;
        public static final int pelbenor_go_dark = 2130837951;
        public static final int pelbenor_info = 2130837952;

        public drawable() {
        }
    }

    public static final class id {
        public static final int ads_desc_txt = 2131689818;
        public static final int ads_radio = 2131689819;
        public static final int ads_txt = 2131689817;
        public static final int app_icon = 2131689810;
        public static final int app_icon_bg = 2131689830;
        public static final int app_icon_wrap = 2131689829;
        public static final int app_name = 2131689811;
        public static final int btn_not_peer = 2131689833;
        public static final int btn_peer = 2131689831;
        public static final int btns_wrap = 2131689836;
        public static final int free_desc_txt = 2131689815;
        public static final int free_radio = 2131689816;
        public static final int free_txt = 2131689813;
        public static final int got_it_btn = 2131689823;
        public static final int main_not_peer = 2131689834;
        public static final int main_peer = 2131689832;
        public static final int more_popover = 2131689827;
        public static final int more_popover_txt = 2131689828;
        public static final int more_txt = 2131689826;
        public static final int peer_more = 2131689814;
        public static final int peer_txt = 2131689825;
        public static final int radio_group = 2131689812;
        public static final int sub_desc_txt = 2131689821;
        public static final int sub_radio = 2131689822;
        public static final int sub_txt = 2131689820;
        public static final int top = 2131689557;
        public static final int welcome = 2131689824;
        public static final int welcome_wrap = 2131689835;

        public id() {
        }
    }

    public static final class layout {
        public static final int pelbenor_choose = 2130968656;
        public static final int pelbenor_peer = 2130968657;
        public static final int pelbenor_peer_new = 2130968658;

        public layout() {
        }
    }

    public static final class string {
        public static final int pelbenor_peer_msg_read_more = 2131296472;
        public static final int pelbenor_read_more = 2131296475;
        public static final int pelbenor_read_more_msg = 2131296476;
        public static final int pelbenor_advertisement = 2131296457;
        public static final int pelbenor_app_name_placeholder = 2131296516;
        public static final int pelbenor_don_t_use_my_resources = 2131296458;
        public static final int pelbenor_i_got_it = 2131296466;
        public static final int pelbenor_mylib_name = 2131296468;
        public static final int pelbenor_i_agree;
        public static final int pelbenor_i_disagree;
        public static final int pelbenor_i_dont_agree;
        public static final int pelbenor_limited;
        public static final int pelbenor_no_ads;
        public static final int pelbenor_no_donate;
        public static final int pelbenor_peer_msg;
        public static final int pelbenor_please_see_our;
        public static final int pelbenor_use_app_name_and_be_a_peer;
        public static final int pelbenor_use_app_name_for_subscription;
        public static final int pelbenor_use_app_name_with_some_advertisements;
        public static final int pelbenor_use_my_idle_resources = 2131296483;
        public static final int pelbenor_start = 2131296477;
        public static final int pelbenor_subscription = 2131296478;
        public static final int pelbenor_tos;
        public static final int pelbenor_premium;
        public static final int pelbenor_donate;
        public static final int pelbenor_free;
        public static final int pelbenor_ads;
        public static final int pelbenor_hola_sla;
        public static final int pelbenor_welcome_choose_your_usage_plan = 2131296484;
        public static final int pelbenor_welcome_to = 2131296485;
        public static final int pelbenor_for_futher_information;

        public string() {
        }
        static {
            pelbenor_tos = 2131296479;
            pelbenor_i_dont_agree = 2131296465;
            pelbenor_i_disagree = 2131296464;
            pelbenor_i_agree = 2131296463;
            pelbenor_hola_sla = 2131296462;
            pelbenor_premium = 2131296474;
            pelbenor_free = 2131296461;
            pelbenor_for_futher_information = 2131296460;
            pelbenor_donate = 2131296459;
            pelbenor_use_app_name_with_some_advertisements = 2131296482;
            pelbenor_ads = 2131296456;
            pelbenor_use_app_name_for_subscription = 2131296481;
            pelbenor_no_donate = 2131296470;
            pelbenor_limited = 2131296467;
            pelbenor_use_app_name_and_be_a_peer = 2131296480;
            pelbenor_no_ads = 2131296469;
            pelbenor_please_see_our = 2131296473;
            pelbenor_peer_msg = 2131296471;
        }
    }

    public static final class style {
        public static final int pelbenor_desc_txt = 2131427718;
        public static final int pelbenor_options_txt = 2131427719;
        public static final int pelbenor_text = 2131427720;
        public static final int pelbenor_welcome_text = 2131427329;

        public style() {
        }
    }
}
