/*
 * Holds the parsed account answer: the code and message come from BaseResponse, and the account
 * fields sit under data.
 */
package com.weldatra.sdk.sdk.response;

/**
 * The logged-in account as the server knows it.
 */
public class UserInfoResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String id;
        public String name;
        public int age;
        public String is_binded_phone;
        public String is_checked;
        public String type;
        public String idcard_switch;
        public int play_time;
        public int play_time_interval;

        @Override
        public String toString() {
            // Leaves out idcard_switch and play_time_interval, so a logged account shows fewer
            // fields than the object holds.
            return "{id=" + id + ", name=" + name + ", age=" + age + ", is_binded_phone=" + is_binded_phone
                    + ", is_checked=" + is_checked + ", type=" + type + ", play_time=" + play_time + "}";
        }
    }
}
