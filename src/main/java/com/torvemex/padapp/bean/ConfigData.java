/*
 * Response to the app configuration request: the shared envelope plus a data block with the home
 * page URL and version update details.
 */
package com.torvemex.padapp.bean;

import com.torvemex.padapp.base.BaseBean;

public class ConfigData extends BaseBean {

    public Data data;

    public class Data {

        public String homeUrl;

        public VersionUpdate versionUpdate;
    }

    public class VersionUpdate {
        public int updateStatus;
        public String updateTip;
        public String updateType;
        public String version;
        public String url;
        public String md5;
    }
}
