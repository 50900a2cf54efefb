// Stand-in for the peer SDK's io.pelbenor.vpn_api.api, which no registry serves. Like an unpaid
// store it records no choice: get_user_selection answers 0 (none made) and init shows nothing.
package io.pelbenor.vpn_api;

import android.content.Context;

public class api {

    public enum DIALOG_TYPE {PEER1}

    public enum BTN_PEER_TXT {NO_ADS}

    public enum BTN_NOT_PEER_TXT {ADS}

    public interface on_selection_listener {
        void on_user_selection(int choice);
    }

    public static int get_user_selection(Context context) {
        return 0;
    }

    public static void set_dialog_type(DIALOG_TYPE type) {
    }

    public static void set_tos_link(String link) {
    }

    public static void set_btn_peer_txt(BTN_PEER_TXT text) {
    }

    public static void set_btn_not_peer_txt(BTN_NOT_PEER_TXT text) {
    }

    public static void set_selection_listener(on_selection_listener listener) {
    }

    public static void init(Context context, boolean always_show) {
    }
}
