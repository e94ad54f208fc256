/*
 * Holds a push record as a mutable bean with the same fields as PushData, except that push_type
 * and division_idx take the place of type and useIdx. Every accessor only reads or writes its own
 * field with no checks or conversion, so values leave exactly as they were set. String fields
 * start null and the single boolean starts false. The toString method joins all thirteen fields
 * into one line for logs.
 */
package com.tornerex.u00817.dto.push;

public class PushServerData {

    private String idx;
    private String message;
    private String img_url;
    private String full_image_url;
    private String category;
    private String date;
    private String regdate;
    private String state;
    private String read;
    private String rsvt_date;
    /**
     * Primitive, so it reads false until set; all string fields start null.
     */
    private boolean auto_request;
    /**
     * Sits where PushData has type, and is named push_type here.
     */
    private String push_type;
    /**
     * Sits where PushData has useIdx, and is named division_idx here.
     */
    private String division_idx;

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

    public String getPush_type() {
        return push_type;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public String getDivision_idx() {
        return division_idx;
    }

    public void setDivision_idx(String division_idx) {
        this.division_idx = division_idx;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'. auto_request
        // is written last even though it is declared before push_type.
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
                ", push_type='" + push_type + '\'' +
                ", division_idx='" + division_idx + '\'' +
                ", auto_request='" + auto_request + '\'' +
                '}';
    }
}
