package com.tornerex.u00817.dto.newbanner;

import java.io.Serializable;

/**
 * 배너 한 칸. scene 은 위치 코드("P0101"...), view_time 은 노출 시간(ms).
 */
public class NewBannerData implements Serializable {

    private String idx;
    private String scene;
    private String full_image;
    /**
     * Because this is a string, "3000" must be parsed to 3000 ms, three seconds. A null or
     * non-numeric value needs a fallback.
     */
    private String view_time;
    private String type;
    private String type_action;

    public String getIdx() {
        return idx;
    }

    public String getScene() {
        return scene;
    }

    public String getFull_image() {
        return full_image;
    }

    public String getView_time() {
        return view_time;
    }

    public String getType() {
        return type;
    }

    public String getType_action() {
        return type_action;
    }
}
