// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): result of turning
// a position into an address.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	/** 地址的各级组成 */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
