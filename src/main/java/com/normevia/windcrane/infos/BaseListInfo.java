/*
 * Base class for list entries that carry an integer data type, which is zero until it is set.
 */
package com.normevia.windcrane.infos;

public class BaseListInfo {

	protected int m_nDataType = 0;

	public BaseListInfo() {
		
	}
	
	public void setDataType(int nDataType) {
		m_nDataType = nDataType;
	}
	
	public int getDataType() {
		return m_nDataType;
	}

}
