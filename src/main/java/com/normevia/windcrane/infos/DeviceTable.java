/*
 * Holds one device as plain fields. Identifier, site and device names, status, signal, peak and
 * average readings, threshold, measure unit and last update are strings, while the favorite flag
 * and device type are ints. Every string starts as "" and both ints as 0, so a freshly made
 * instance returns no null from a getter unless a setter was given null. The database and the
 * screens pass devices around as these objects, and the tests compare their fields read back from
 * storage.
 */
package com.normevia.windcrane.infos;

public class DeviceTable extends BaseListInfo {

	private String m_strDeviceId = "";
	private String m_strSiteName = "";
	private String m_strDeviceName = "";
	private String m_strStatus = "";
	private String m_strSignal = "";
	private String m_strMaxA1 = "";
	private String m_strAvgA1 = "";
	private String m_strThreshold = "";
	/**
	 * The tests store 0 or 1 here, and tapping a row's star flips the stored value between them.
	 */
	private int m_nFavorite = 0;
	/**
	 * In the tests a type of 1 lists the device under the red tab and 2 under the amber tab.
	 */
	private int m_nDeviceType = 0;
	private String m_strMeasure = "";
	private String m_strLastUpdate = "";

	public DeviceTable() {
		
	}

	public String getDeviceId() {
		return m_strDeviceId;
	}

	public void setDeviceId(String strDeviceId) {
		m_strDeviceId = strDeviceId;
	}

	public String getSiteName() {
		return m_strSiteName;
	}

	public void setSiteName(String strSiteName) {
		m_strSiteName = strSiteName;
	}

	public String getDeviceName() {
		return m_strDeviceName;
	}

	public void setDeviceName(String strDeviceName) {
		m_strDeviceName = strDeviceName;
	}

	public String getStatus() {
		return m_strStatus;
	}

	public void setStatus(String strStatus) {
		m_strStatus = strStatus;
	}

	public String getSignal() {
		return m_strSignal;
	}

	public void setSignal(String strSignal) {
		m_strSignal = strSignal;
	}

	public String getMaxA1() {
		return m_strMaxA1;
	}

	public void setMaxA1(String strMaxA1) {
		m_strMaxA1 = strMaxA1;
	}

	public String getAvgA1() {
		return m_strAvgA1;
	}

	public void setAvgA1(String strAvgA1) {
		m_strAvgA1 = strAvgA1;
	}

	public String getThreshold() {
		return m_strThreshold;
	}

	public void setThreshold(String strThreshold) {
		m_strThreshold = strThreshold;
	}

	public int getFavorite() {
		return m_nFavorite;
	}

	public void setFavorite(int nFavorite) {
		m_nFavorite = nFavorite;
	}

	public int getDeviceType() {
		return m_nDeviceType;
	}

	public void setDeviceType(int nDeviceType) {
		m_nDeviceType = nDeviceType;
	}

	public String getMeasure() {
		return m_strMeasure;
	}

	public void setMeasure(String strMeasure) {
		m_strMeasure = strMeasure;
	}

	public void setLastUpdate(String strLastUpdate) {
		m_strLastUpdate = strLastUpdate;
	}

}
