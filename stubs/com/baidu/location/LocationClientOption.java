// Stand-in for the Baidu location SDK's LocationClientOption: the setters keep their values; the
// stand-in LocationClient reads the coordinate type, GPS and address choices.
package com.baidu.location;

/**
 * Mode, notify, ignore flags and scan span do nothing here, whereas in the Baidu SDK a scan span
 * of 1000 ms or more repeats fixes.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	String coorType;
	boolean openGps;
	String addrType;
	boolean isNeedAddress;
	LocationMode locationMode;
	int scanSpan;
	boolean locationNotify;
	boolean ignoreKillProcess;
	boolean ignoreCacheException;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}
}
