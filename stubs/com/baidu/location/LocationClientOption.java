// Stand-in for the Baidu location SDK options (com.baidu.location.LocationClientOption): kept, not acted on.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	public LocationMode locationMode;
	public String coorType, addrType, prodName;
	public int scanSpan;
	public boolean isNeedAddress, openGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean b) {
		isNeedAddress = b;
	}

	public void setOpenGps(boolean b) {
		openGps = b;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void setProdName(String name) {
		prodName = name;
	}
}
