/*
 * Holds the string keys for tracked events in two nested classes. TrackingKeys holds request,
 * click and impression keys for several ad placements, and ResponseKeys holds a few response keys.
 * Each value is its constant's name in lower case, so a key reads the same in code and in the data
 * it is sent with.
 */
package com.ads.mediation;

public class EventKeys {

    /**
     * The fields are compile-time constants, which Java allows even in this non-static inner
     * class, so callers read EventKeys.TrackingKeys.NAME without creating any instance.
     */
    public class TrackingKeys {
        /**
         * Request keys (suffix _req) for the STR_A_ group; the STR_T_ block below repeats the same
         * six placements in the same order.
         */
        public static final String STR_A_ALERT_BAN_REQ = "str_a_alert_ban_req";
        public static final String STR_A_FLO_INS_REQ = "str_a_flo_ins_req";
        public static final String STR_A_UNLOCK_INS_REQ = "str_a_unlock_ins_req";
        public static final String STR_A_WIFI_INS_REQ = "str_a_wifi_ins_req";

        public static final String STR_A_EXIT_INS_REQ = "str_a_exit_ins_req";
        public static final String STR_A_EXCHANGE_INS_REQ = "str_a_exchange_ins_req";

        public static final String STR_T_ALERT_BAN_REQ = "str_t_alert_ban_req";
        public static final String STR_T_FLO_INS_REQ = "str_t_flo_ins_req";
        public static final String STR_T_UNLOCK_INS_REQ = "str_t_unlock_ins_req";
        public static final String STR_T_WIFI_INS_REQ = "str_t_wifi_ins_req";
        public static final String STR_T_EXIT_INS_REQ = "str_t_exit_ins_req";
        public static final String STR_T_EXCHANGE_INS_REQ = "str_t_exchange_ins_req";

        /**
         * Click keys (suffix _cl) exist only for the STR_A_ group; there is no STR_T_ click key.
         */
        public static final String STR_A_ALERT_BAN_CL = "str_a_alert_ban_cl";
        public static final String STR_A_FLO_INS_CL = "str_a_flo_ins_cl";
        public static final String STR_A_UNLOCK_INS_CL = "str_a_unlock_ins_cl";
        public static final String STR_A_WIFI_INS_CL = "str_a_wifi_ins_cl";
        public static final String STR_A_EXIT_INS_CL = "str_a_exit_ins_cl";
        public static final String STR_A_EXCHANGE_INS_CL = "str_a_exchange_ins_cl";
        /**
         * Impression keys (suffix _imp) for both groups, again in the same placement order.
         */
        public static final String STR_A_ALERT_BAN_IMP = "str_a_alert_ban_imp";
        public static final String STR_A_FLO_INS_IMP = "str_a_flo_ins_imp";
        public static final String STR_A_UNLOCK_INS_IMP = "str_a_unlock_ins_imp";
        public static final String STR_A_WIFI_INS_IMP = "str_a_wifi_ins_imp";
        public static final String STR_A_EXIT_INS_IMP = "str_a_exit_ins_imp";
        public static final String STR_A_EXCHANGE_INS_IMP = "str_a_exchange_ins_imp";
        public static final String STR_T_ALERT_BAN_IMP = "str_t_alert_ban_imp";
        public static final String STR_T_FLO_INS_IMP = "str_t_flo_ins_imp";
        public static final String STR_T_UNLOCK_INS_IMP = "str_t_unlock_ins_imp";
        public static final String STR_T_WIFI_INS_IMP = "str_t_wifi_ins_imp";
        public static final String STR_T_EXIT_INS_IMP = "str_t_exit_ins_imp";
        public static final String STR_T_EXCHANGE_INS_IMP = "str_t_exchange_ins_imp";
    }

    /**
     * Two pairs of keys that differ only in the s or f letter, one pair for each of a1 and a2.
     */
    public class ResponseKeys {
        public static final String SER_T_RESP_S_A1 = "ser_t_resp_s_a1";

        public static final String SER_T_RESP_F_A1 = "ser_t_resp_f_a1";

        public static final String SER_T_RESP_S_A2 = "ser_t_resp_s_a2";

        public static final String SER_T_RESP_F_A2 = "ser_t_resp_f_a2";
    }
}
