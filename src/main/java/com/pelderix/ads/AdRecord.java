/*
 * Holds one ad entry as plain fields with getters and setters, and renders most of them as a flat
 * JSON-like object through toString. It is Serializable, so instances can be written with Java
 * object serialization.
 */
package com.pelderix.ads;

import java.io.Serializable;

/**
 * 广告数据记录对象
 */
public class AdRecord implements Serializable {

    private int id;

    private String url;

    private String content;

    private int method;

    private int isRv;

    private String rvName;

    private int contentType;

    private String activityKind;

    private String callbackUrl;

    private String extraInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getIsRv() {
        return isRv;
    }

    public void setIsRv(int isRv) {
        this.isRv = isRv;
    }

    public String getRvName() {
        return rvName;
    }

    public void setRvName(String rvName) {
        this.rvName = rvName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setActivityKind(String k) {
        this.activityKind = k;
    }

    /**
     * Builds the text by concatenation and quotes every value, including the int fields, so id 7
     * becomes "id":"7". Only content has its double quotes escaped, so He said "hi" becomes He
     * said \"hi\". url, rvName and activityKind are inserted as they are, and a null one prints as
     * null. content must be non-null here, since replace is called on it.
     */
    @Override
    public String toString() {
        String s = "{";
        s += "\"id\":\"" + this.id + "\"";
        s += ", \"url\":\"" + this.url + "\"";
        s += ", \"content\":\"" + this.content.replace("\"", "\\\"") + "\"";
        s += ", \"method\":\"" + this.method + "\"";
        s += ", \"is_rv\":\"" + this.isRv + "\"";
        s += ", \"rv_name\":\"" + this.rvName + "\"";
        s += ", \"content_type\":\"" + this.contentType + "\"";
        s += ", \"activitykind\":\"" + this.activityKind + "\"";
        s += "}";
        return s;
    }

}
