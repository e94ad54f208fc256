package com.tornerex.u00817.dto.banner;

import java.io.Serializable;

/**
 * 예전 형태의 배너. info 는 StoreData 의 JSON 일 수 있다.
 */
public class BannerData implements Serializable {

    private String type;
    private String type_info;
    /**
     * This is plain text. When it holds StoreData JSON, it must be parsed again before use.
     */
    private String info;

    public String getType() {
        return type;
    }

    public String getType_info() {
        return type_info;
    }

    public String getInfo() {
        return info;
    }
}
