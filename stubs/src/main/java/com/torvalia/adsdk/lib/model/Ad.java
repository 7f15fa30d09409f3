/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.model;

import java.util.List;
import java.util.Map;

/** One ad of the PTG ad server's answer; field names are the answer's JSON keys. */
public class Ad {
    private String request_id;
    private String title;
    private String desc;
    private String src;
    private List<String> ext_urls;
    private Ext ext;
    private double duration;
    private int action;
    private int style;
    private int expressStyle;
    private String source;
    private String ua;
    private Map<String, List<String>> imp;
    private Map<String, List<String>> video_imp;
    private List<String> clk;
    private List<String> dp_clk;
    private String url;
    private String dp_url;
    private String app_name;
    private String pkg_name;
    private String download_url;

    public String getRequest_id() {
        return request_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSrc() {
        return src;
    }

    public List<String> getExt_urls() {
        return ext_urls;
    }

    public Ext getExt() {
        return ext;
    }

    public double getDuration() {
        return duration;
    }

    public int getAction() {
        return action;
    }

    public int getStyle() {
        return style;
    }

    public int getExpressStyle() {
        return expressStyle;
    }

    public void setExpressStyle(int expressStyle) {
        this.expressStyle = expressStyle;
    }

    public String getSource() {
        return source;
    }

    public String getUa() {
        return ua;
    }

    /** Impression links keyed by their delay in ms; "0" is reported at once. */
    public Map<String, List<String>> getAllImp() {
        return imp;
    }

    public Map<String, List<String>> getAllVideoImp() {
        return video_imp;
    }

    public List<String> getClk() {
        return clk;
    }

    public List<String> getDp_clk() {
        return dp_clk;
    }

    /** The landing page. */
    public String getUrl() {
        return url;
    }

    /** The deep link. */
    public String getDp_url() {
        return dp_url;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public static class Ext {
        private String logo;

        public String getLogo() {
            return logo;
        }
    }
}
