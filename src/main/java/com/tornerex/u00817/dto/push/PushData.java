/*
 * Holds one push message as a mutable bean of strings plus one boolean flag, with a getter and
 * setter per field and a toString for logging. FcmListenerService fills it from an incoming
 * payload and stores it through SqlDbMgr, then reads idx, message, category and full_image_url
 * back when it builds the notification. The push list response carries a list of these. No setter
 * checks or converts its value, so every field is kept exactly as given.
 */
package com.tornerex.u00817.dto.push;

public class PushData {

    /**
     * Set from the payload's cnf_idx key; FcmListenerService parses it with Integer.parseInt for
     * the notification id, so it must be numeric there.
     */
    private String idx;
    private String message;
    private String img_url;
    private String full_image_url;
    private String category;
    /**
     * Epoch milliseconds written as a decimal string; the badge count parses it with Long.valueOf
     * and compares it with the PREF_LAST_PLAY time.
     */
    private String date;
    private String regdate;
    private String state;
    private String read;
    private String rsvt_date;
    /**
     * Primitive, so it reads false until set, while the string fields start null.
     */
    private boolean auto_request;
    private String type;
    /**
     * Set from the payload's idx key, which is distinct from idx above, since that one takes
     * cnf_idx.
     */
    private String useIdx;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFull_image_url() {
        return full_image_url;
    }

    public void setFull_image_url(String full_image_url) {
        this.full_image_url = full_image_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getRsvt_date() {
        return rsvt_date;
    }

    public void setRsvt_date(String rsvt_date) {
        this.rsvt_date = rsvt_date;
    }

    public boolean isAuto_request() {
        return auto_request;
    }

    public void setAuto_request(boolean auto_request) {
        this.auto_request = auto_request;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUseIdx() {
        return useIdx;
    }

    public void setUseIdx(String useIdx) {
        this.useIdx = useIdx;
    }

    @Override
    public String toString() {
        // Null fields print inside quotes as 'null', and auto_request is appended last, after
        // useIdx.
        return this.getClass().getSimpleName() + "{" +
                "idx='" + idx + '\'' +
                ", message='" + message + '\'' +
                ", img_url='" + img_url + '\'' +
                ", full_image_url='" + full_image_url + '\'' +
                ", category='" + category + '\'' +
                ", date='" + date + '\'' +
                ", regdate='" + regdate + '\'' +
                ", state='" + state + '\'' +
                ", read='" + read + '\'' +
                ", rsvt_date='" + rsvt_date + '\'' +
                ", type='" + type + '\'' +
                ", useIdx='" + useIdx + '\'' +
                ", auto_request='" + auto_request + '\'' +
                '}';
    }
}
