/*
 * Plain data about a native ad that NativeAdListener receives on ready and on click: a type,
 * title, description and call-to-action text. Each field stays 0 or null until its setter runs.
 */
package com.norlanex.mdt.sdk.bean;

public class AdInfo {
    private int type;
    private String title;
    private String desc;
    private String callToActionText;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }
}
