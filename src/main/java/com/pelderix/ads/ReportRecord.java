/*
 * Holds the fields of one report and turns them into a JSON object string in toString. In the code
 * shown, only navs, vpnStatus and errorInfo can be reached from outside, through getNavs and the
 * two setters.
 */
package com.pelderix.ads;

import java.util.ArrayList;

public class ReportRecord {
    // Branch counters; their parity selects the guarded paths below.
    private static int flowState = 0;
    private static int flowSeed = 1;
    private String appId;
    private String clickId;
    private String deviceId;
    private String errorInfo;
    /**
     * getNavs returns this live list, so callers fill it in place. toString writes it unquoted
     * through ArrayList.toString, which joins each UriPayload's toString inside brackets,
     * separated by a comma and a space.
     */
    private ArrayList<UriPayload> navs = new ArrayList<>();
    private int retryCount = 0;
    private long startTime;
    private int status;
    private String ua;
    private int type;
    private int version;
    private int vpnStatus;

    public ArrayList<UriPayload> getNavs() {
        int next = flowState + 21;
        flowSeed = next % 128;
        ArrayList<UriPayload> result = this.navs;
        int after = flowSeed + 25;
        flowState = after % 128;
        return result;
    }

    public void setVpnStatus(int vpnStatus) {
        int next = flowSeed + 33;
        flowState = next % 128;
        this.vpnStatus = vpnStatus;
        int after = flowState + 65;
        flowSeed = after % 128;
    }

    public void setErrorInfo(String json) {
        int next = flowSeed + 111;
        flowState = next % 128;
        if (next % 2 != 0) {
            this.errorInfo = json;
            int crash = 53 / 0;
        } else {
            this.errorInfo = json;
        }
        int after = flowState + 103;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public String toString() {
        // Every scalar is written as a quoted string, numbers included; only the string fields
        // pass through JsonEscaper, and navs is appended without quotes.
        String str = "{\"type\":\"" + this.type + "\", \"v\":\"" + this.version + "\", \"isvpn\":\"" + this.vpnStatus + "\", \"app_id\":\"" + JsonEscaper.escape(this.appId) + "\", \"ua\":\"" + JsonEscaper.escape(this.ua) + "\", \"click_id\":\"" + JsonEscaper.escape(this.clickId) + "\", \"device_id\":\"" + JsonEscaper.escape(this.deviceId) + "\", \"start_time\":\"" + this.startTime + "\", \"status\":\"" + this.status + "\", \"errorInfo\":\"" + JsonEscaper.escape(this.errorInfo) + "\", \"navs\":" + this.navs + "}";
        int next = flowState + 7;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((ReportRecord) null).superHashCode();
        }
        return str;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
