package com.tornerex.u00817.dto.config;

/**
 * 회사/매장 정보. coordinate 는 "위도,경도".
 */
public class ConfigProfileData {

    private String url;
    private String email;
    private String phone;
    private String photo;
    private String name;
    private String profile;
    private String address;
    private String address_ext;
    /**
     * This is a single string, for example "37.5,127.0": split at the comma and parse each part,
     * latitude first. Check for null and for a missing comma before splitting.
     */
    private String coordinate;

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_ext() {
        return address_ext;
    }

    public String getCoordinate() {
        return coordinate;
    }
}
