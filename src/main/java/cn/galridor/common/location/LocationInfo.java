/*
 * Immutable holder of the province, city and district that ParentActivity.initLocation takes from
 * an Address. Any of them may be null when the geocoder lacks that level.
 */
package cn.galridor.common.location;

/**
 * 定位所得的行政区：省、市、区
 */
public class LocationInfo {

	private final String province;
	private final String city;
	private final String district;

	public LocationInfo(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
