/*
 * Carries one delivery record (recipient name, phone, address parts, courier data, lecture name,
 * order id and a delivered flag) and can be passed between Android components inside a Parcel.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two sequences must stay aligned field for
 * field; otherwise values land in the wrong fields or reads run past the data.
 */
package com.vallenix.android.uni.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LogisticsItem implements Parcelable {
    private String phone;
    private boolean delivered;
    private String address;
    private String county;
    private String name;
    private String logisticsOrderId;
    private String province;
    private String logisticsCompany;
    private String logisticsUrl;
    private String postcode;
    private String lectureName;
    private int orderId;
    private String city;

    /**
     * Public no-argument constructor for building an item with setters; every field starts as
     * null, false or 0.
     */
    public LogisticsItem() {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogisticsOrderId(String logisticsOrderId) {
        this.logisticsOrderId = logisticsOrderId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public void setLogisticsUrl(String logisticsUrl) {
        this.logisticsUrl = logisticsUrl;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public String getAddress() {
        return address;
    }

    public String getCounty() {
        return county;
    }

    public String getName() {
        return name;
    }

    public String getLogisticsOrderId() {
        return logisticsOrderId;
    }

    public String getProvince() {
        return province;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public String getLogisticsUrl() {
        return logisticsUrl;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getLectureName() {
        return lectureName;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        // The flag is written as one byte, 1 for true and 0 for false, and the reader turns any
        // non-zero byte back into true.
        dest.writeByte(delivered ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.county);
        dest.writeString(this.name);
        dest.writeString(this.logisticsOrderId);
        dest.writeString(this.province);
        dest.writeString(this.logisticsCompany);
        dest.writeString(this.logisticsUrl);
        dest.writeString(this.postcode);
        dest.writeString(this.lectureName);
        // orderId is the only int field; it sits between lectureName and city, so the reader must
        // call readInt at exactly this position.
        dest.writeInt(this.orderId);
        dest.writeString(this.city);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding a field means putting
     * its write and its read at the same position in both methods.
     */
    protected LogisticsItem(Parcel in) {
        this.phone = in.readString();
        this.delivered = in.readByte() != 0;
        this.address = in.readString();
        this.county = in.readString();
        this.name = in.readString();
        this.logisticsOrderId = in.readString();
        this.province = in.readString();
        this.logisticsCompany = in.readString();
        this.logisticsUrl = in.readString();
        this.postcode = in.readString();
        this.lectureName = in.readString();
        this.orderId = in.readInt();
        this.city = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild items, singly or as
     * arrays, when reading them out of a parcel.
     */
    public static final Creator<LogisticsItem> CREATOR = new Creator<LogisticsItem>() {
        public LogisticsItem createFromParcel(Parcel source) {
            return new LogisticsItem(source);
        }

        // Returns an array of nulls of the requested size for the caller to fill.
        public LogisticsItem[] newArray(int size) {
            return new LogisticsItem[size];
        }
    };
}
