/*
 * Holds the parsed heartbeat answer: the code and message come from BaseResponse, and the minutes
 * sit under data.
 */
package com.weldatra.sdk.sdk.response;

/**
 * The heartbeat's answer: minutes played today.
 */
public class UserTimeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public int play_time;

        @Override
        public String toString() {
            // With 45 minutes played this prints {play_time=45}.
            return "{play_time=" + play_time + "}";
        }
    }
}
