/*
 * Plain holder for one place; the coordinates are kept as strings, so callers parse them before
 * doing arithmetic.
 */
package com.pelmetix.jingwu.qingbao.Bean.Common;

/** A place: coordinates, area code and address. */
public class SearchAddressBean {

    private String longtitude;
    private String latitude;
    private String adcode;
    /**
     * Free text, unlike the area code kept in adcode.
     */
    private String address;

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
