/*
 * Serializable holder of a shop's coordinates, address, phone and name, with the coordinates kept
 * as strings.
 */
package com.elvelin.framework.shanghurez.entry;

import java.io.Serializable;

/**
 * 商户门店地址，传给地图页显示。
 */
public class ShopAddressEntity implements Serializable {
    public String latitude;
    public String longitude;
    public String shops_address;
    public String contact_phone;
    public String shops_name;
}
