/*
 * JSON message sent by page JavaScript to JavaJsBridge: an action name plus page title, URL and
 * class session values.
 */
package com.torvemex.padapp.bean;

public class DetailBean {

    public String action;

    public Data data;

    public class Data {

        public String title;
        public String url;
        public String token;
        public String timetable_id;
        /**
         * Only 1 marks a class session in JavaJsBridge.setSession; it stays 0 when the JSON omits
         * it.
         */
        public int isclass = 0;
    }
}
