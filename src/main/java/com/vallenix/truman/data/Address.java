/*
 * Holds one receiver's name, phone and postal address, plus the owning user's id, as plain fields
 * filled through setters and read through getters. userId can only be set here and has no getter.
 */
package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * Where the gift of a paid order is sent.
 */
public class Address extends BaseData {
    /**
     * Id of the user who owns this address; it stays zero until setUserId is called.
     */
    private int userId;
    private String name;
    private String phone;
    /**
     * province, city and county are kept as separate fields next to address; nothing in this class
     * joins them into one line.
     */
    private String province;
    private String city;
    private String county;
    private String address;
    private String postcode;

    /**
     * The no-argument constructor leaves every string null and userId zero.
     */
    public Address() {
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
