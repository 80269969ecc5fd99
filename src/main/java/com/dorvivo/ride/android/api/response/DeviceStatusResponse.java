/*
 * Mutable snapshot of one device's reported status. It covers connectivity, batteries, ignition,
 * arm and emergency flags, pending remote requests, modules, firmware versions, tyre readings with
 * their alert levels, shock/tilt settings and mileage. It only stores values: each setter
 * overwrites one field, each getter returns it unchanged, and no cross-field checks are made.
 * Boxed fields (Double, Boolean, enums, lists, Date) start null. Primitive fields start at 0 or
 * false, so for them an unreported value looks the same as a real zero or false.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.Date;
import java.util.List;

/**
 * Container for device status data.
 */
public class DeviceStatusResponse extends AbstractJSONResponse {

	/**
	 * Null until set, which is separate from the enum's own unknown constant; check for both
	 * before branching on online versus offline.
	 */
	private OnlineStatusType onlineStatus;
	private String serial;
	private String type;
	private String imei;
	/**
	 * Module names as plain strings. Nothing here ties them to the typed entries in modules, so
	 * the two lists can disagree.
	 */
	private List<String> supportedModules;
	/**
	 * signal is a nullable Double, while coverageSignal below is a primitive double defaulting to
	 * 0.0; the two are stored independently.
	 */
	private Double signal;
	/**
	 * The int battery levels read 0 when unset, so a 0 reading is ambiguous; the battery status
	 * strings below are null when unset.
	 */
	private int externalBatteryLevel;
	private int internalBatteryLevel;
	private String externalBatteryStatus;
	private String internalBatteryStatus;
	/**
	 * Boolean, not boolean: getActiveSubscription may return null, and using it directly as an if
	 * condition unboxes it and throws NullPointerException.
	 */
	private Boolean activeSubscription;
	/**
	 * Distinct from currentMileage further down. Both are Doubles, and no code here converts
	 * between them.
	 */
	private Double totalDistanceLogged;
	/**
	 * This and the other primitive boolean flags read false until set, so false can also mean "not
	 * reported".
	 */
	private boolean earlyWarningStatusActive;
	private boolean hasGpsLock;
	/**
	 * getLastCommunicationDate hands back the stored Date instance, so mutating the result alters
	 * this object.
	 */
	private Date lastCommunicationDate;
	/**
	 * Pending-request flags for siren, location and lights. The lights getter sits near the top of
	 * the class and its setter near the end, apart from the other two pairs.
	 */
	private boolean pendingSirenOnRequest;
	private boolean pendingLocationRequest;
    private boolean pendingLightsOnRequest;
	/**
	 * Null until set; the enum also has an explicit unknown alongside on and off.
	 */
	private IgnitionStatusType ignitionStatus;
	private double coverageSignal;
	private boolean longTermPowerSaveMode;
	/**
	 * The accessors keep the field names, giving isEmergencyIsActive and isHasGpsLock; callers
	 * must use these exact spellings.
	 */
	private boolean emergencyIsActive;
	private boolean billable;
	private boolean starterDisabled;
	private boolean theftMode;
	private boolean perimeterSensorDisabled;
	/**
	 * Kept as a String, so leading zeros such as "0042" survive; no format or length is checked.
	 */
	private String emergencyPin;
	/**
	 * Primitive long, 0 when unset; no unit conversion happens in this class.
	 */
	private long overspeedThresholdKph;
	/**
	 * Null until set; besides armed and disarmed, ARMStatusType also has transport_mode and an
	 * explicit unknown.
	 */
	private ARMStatusType armStatus;
    /**
     * Typed per-module entries. getModules returns this list itself, so adding to or removing from
     * the result changes the response, and the list may be null.
     */
    private List<DeviceModuleResponse> modules;
    /**
     * Firmware versions are Doubles, each possibly null. Comparing them with < unboxes both and
     * throws NullPointerException if either is missing.
     */
    private Double currentFirmwareVersion;
    private Double latestProductionFirmwareVersion;
    /**
     * Current tyre readings. The threshold fields that follow share their names with TPMSRequest's
     * fields, so values can be copied across setter to setter.
     */
    private Double frontTirePressure;
    private Double rearTirePressure;
    private Double frontTirePressureHighAlertLevel;
    private Double rearTirePressureHighAlertLevel;
    private Double frontTirePressureLowAlertLevel;
    private Double rearTirePressureLowAlertLevel;
    /**
     * Temperature has high thresholds only, as in TPMSRequest, while pressure has both high and
     * low.
     */
    private Double frontTireTemperatureHighAlertLevel;
    private Double rearTireTemperatureHighAlertLevel;
    private Double frontTireTemperature;
    private Double rearTireTemperature;
    /**
     * Plain int defaulting to 0; setShockTiltSensitivity stores any value without a range check.
     */
    private int shockTiltSensitivity;
    private ShockTiltStatus shockTiltStatus;
    /**
     * Capability flags default to false, so an unreported capability reads as unsupported.
     */
    private boolean transportModeSupported;
    /**
     * Double here but long in VehicleRequest; moving it across needs a cast, which drops the
     * fraction.
     */
    private Double currentMileage;
    private boolean lightsSupported;
    private boolean sirenSupported;
    private boolean legacyRlink;

    public String getType() {
		return type;
	}

	public boolean isPendingLightsOnRequest() {
        return pendingLightsOnRequest;
    }

	public void setType(String type) {
		this.type = type;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Returns the stored list itself, or null when never set.
	 */
	public List<String> getSupportedModules() {
		return supportedModules;
	}

	public void setSupportedModules(List<String> supportedModules) {
		this.supportedModules = supportedModules;
	}

	public Double getSignal() {
		return signal;
	}

	public void setSignal(Double signal) {
		this.signal = signal;
	}

	public int getExternalBatteryLevel() {
		return externalBatteryLevel;
	}

	public void setExternalBatteryLevel(int externalBatteryLevel) {
		this.externalBatteryLevel = externalBatteryLevel;
	}

	public int getInternalBatteryLevel() {
		return internalBatteryLevel;
	}

	public void setInternalBatteryLevel(int internalBatteryLevel) {
		this.internalBatteryLevel = internalBatteryLevel;
	}

	public String getExternalBatteryStatus() {
		return externalBatteryStatus;
	}

	public void setExternalBatteryStatus(String externalBatteryStatus) {
		this.externalBatteryStatus = externalBatteryStatus;
	}

	public String getInternalBatteryStatus() {
		return internalBatteryStatus;
	}

	public void setInternalBatteryStatus(String internalBatteryStatus) {
		this.internalBatteryStatus = internalBatteryStatus;
	}

	public Boolean getActiveSubscription() {
		return activeSubscription;
	}

	public void setActiveSubscription(Boolean activeSubscription) {
		this.activeSubscription = activeSubscription;
	}

	public Double getTotalDistanceLogged() {
		return totalDistanceLogged;
	}

	public void setTotalDistanceLogged(Double totalDistanceLogged) {
		this.totalDistanceLogged = totalDistanceLogged;
	}

	public boolean isEarlyWarningStatusActive() {
		return earlyWarningStatusActive;
	}

	public void setEarlyWarningStatusActive(boolean earlyWarningStatusActive) {
		this.earlyWarningStatusActive = earlyWarningStatusActive;
	}

	public Date getLastCommunicationDate() {
		return lastCommunicationDate;
	}

	public void setLastCommunicationDate(Date lastCommunicationDate) {
		this.lastCommunicationDate = lastCommunicationDate;
	}

	public boolean isPendingSirenOnRequest() {
		return pendingSirenOnRequest;
	}

	public void setPendingSirenOnRequest(boolean pendingSirenOnRequest) {
		this.pendingSirenOnRequest = pendingSirenOnRequest;
	}

	public OnlineStatusType getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(OnlineStatusType onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public IgnitionStatusType getIgnitionStatus() {
		return ignitionStatus;
	}

	public void setIgnitionStatus(IgnitionStatusType ignitionStatus) {
		this.ignitionStatus = ignitionStatus;
	}

	public boolean isPendingLocationRequest() {
		return pendingLocationRequest;
	}

	public void setPendingLocationRequest(boolean pendingLocationRequest) {
		this.pendingLocationRequest = pendingLocationRequest;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public boolean isEmergencyIsActive() {
		return emergencyIsActive;
	}

	public void setEmergencyIsActive(boolean emergencyIsActive) {
		this.emergencyIsActive = emergencyIsActive;
	}

	public boolean isBillable() {
		return billable;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

	/**
	 * Returns a primitive double, so callers never see null here, unlike getSignal.
	 */
	public double getCoverageSignal() {
		return coverageSignal;
	}

	public void setCoverageSignal(double coverageSignal) {
		this.coverageSignal = coverageSignal;
	}

	public boolean isLongTermPowerSaveMode() {
		return longTermPowerSaveMode;
	}

	public void setLongTermPowerSaveMode(boolean longTermPowerSaveMode) {
		this.longTermPowerSaveMode = longTermPowerSaveMode;
	}

	public boolean isHasGpsLock() {
		return hasGpsLock;
	}

	public void setHasGpsLock(boolean hasGpsLock) {
		this.hasGpsLock = hasGpsLock;
	}

	public boolean isStarterDisabled() {
		return starterDisabled;
	}

	public void setStarterDisabled(boolean starterDisabled) {
		this.starterDisabled = starterDisabled;
	}

	public boolean isTheftMode() {
		return theftMode;
	}

	public void setTheftMode(boolean theftMode) {
		this.theftMode = theftMode;
	}

	public boolean isPerimeterSensorDisabled() {
		return perimeterSensorDisabled;
	}

	public void setPerimeterSensorDisabled(boolean perimeterSensorDisabled) {
		this.perimeterSensorDisabled = perimeterSensorDisabled;
	}

	public String getEmergencyPin() {
		return emergencyPin;
	}

	public void setEmergencyPin(String emergencyPin) {
		this.emergencyPin = emergencyPin;
	}

	public long getOverspeedThresholdKph() {
		return overspeedThresholdKph;
	}

	public void setOverspeedThresholdKph(long overspeedThresholdKph) {
		this.overspeedThresholdKph = overspeedThresholdKph;
	}

    public void setPendingLightsOnRequest(boolean pendingLightsOnRequest) {
        this.pendingLightsOnRequest = pendingLightsOnRequest;
    }

    public ARMStatusType getArmStatus() {
        return armStatus;
    }

    public void setArmStatus(ARMStatusType armStatus) {
        this.armStatus = armStatus;
    }

    public List<DeviceModuleResponse> getModules() {
        return modules;
    }

    public void setModules(List<DeviceModuleResponse> modules) {
        this.modules = modules;
    }

    public Double getLatestProductionFirmwareVersion() {
        return latestProductionFirmwareVersion;
    }

    public void setLatestProductionFirmwareVersion(Double latestProductionFirmwareVersion) {
        this.latestProductionFirmwareVersion = latestProductionFirmwareVersion;
    }

    public Double getCurrentFirmwareVersion() {
        return currentFirmwareVersion;
    }

    public void setCurrentFirmwareVersion(Double currentFirmwareVersion) {
        this.currentFirmwareVersion = currentFirmwareVersion;
    }

    public Double getFrontTirePressure() {
        return frontTirePressure;
    }

    public void setFrontTirePressure(Double frontTirePressure) {
        this.frontTirePressure = frontTirePressure;
    }

    public Double getFrontTirePressureHighAlertLevel() {
        return frontTirePressureHighAlertLevel;
    }

    public void setFrontTirePressureHighAlertLevel(Double frontTirePressureHighAlertLevel) {
        this.frontTirePressureHighAlertLevel = frontTirePressureHighAlertLevel;
    }

    public Double getFrontTirePressureLowAlertLevel() {
        return frontTirePressureLowAlertLevel;
    }

    public void setFrontTirePressureLowAlertLevel(Double frontTirePressureLowAlertLevel) {
        this.frontTirePressureLowAlertLevel = frontTirePressureLowAlertLevel;
    }

    public Double getRearTirePressure() {
        return rearTirePressure;
    }

    public void setRearTirePressure(Double rearTirePressure) {
        this.rearTirePressure = rearTirePressure;
    }

    public Double getRearTirePressureHighAlertLevel() {
        return rearTirePressureHighAlertLevel;
    }

    public void setRearTirePressureHighAlertLevel(Double rearTirePressureHighAlertLevel) {
        this.rearTirePressureHighAlertLevel = rearTirePressureHighAlertLevel;
    }

    public Double getRearTirePressureLowAlertLevel() {
        return rearTirePressureLowAlertLevel;
    }

    public void setRearTirePressureLowAlertLevel(Double rearTirePressureLowAlertLevel) {
        this.rearTirePressureLowAlertLevel = rearTirePressureLowAlertLevel;
    }

    public int getShockTiltSensitivity() {
        return shockTiltSensitivity;
    }

    public void setShockTiltSensitivity(int shockTiltSensitivity) {
        this.shockTiltSensitivity = shockTiltSensitivity;
    }

    public ShockTiltStatus getShockTiltStatus() {
        return shockTiltStatus;
    }

    public void setShockTiltStatus(ShockTiltStatus shockTiltStatus) {
        this.shockTiltStatus = shockTiltStatus;
    }

    public boolean isTransportModeSupported() {
        return transportModeSupported;
    }

    public void setTransportModeSupported(boolean transportModeSupported) {
        this.transportModeSupported = transportModeSupported;
    }

    public Double getFrontTireTemperatureHighAlertLevel() {
        return frontTireTemperatureHighAlertLevel;
    }

    public void setFrontTireTemperatureHighAlertLevel(Double frontTireTemperatureHighAlertLevel) {
        this.frontTireTemperatureHighAlertLevel = frontTireTemperatureHighAlertLevel;
    }

    public Double getRearTireTemperatureHighAlertLevel() {
        return rearTireTemperatureHighAlertLevel;
    }

    public void setRearTireTemperatureHighAlertLevel(Double rearTireTemperatureHighAlertLevel) {
        this.rearTireTemperatureHighAlertLevel = rearTireTemperatureHighAlertLevel;
    }

    public Double getFrontTireTemperature() {
        return frontTireTemperature;
    }

    public void setFrontTireTemperature(Double frontTireTemperature) {
        this.frontTireTemperature = frontTireTemperature;
    }

    public Double getRearTireTemperature() {
        return rearTireTemperature;
    }

    public void setRearTireTemperature(Double rearTireTemperature) {
        this.rearTireTemperature = rearTireTemperature;
    }

    public Double getCurrentMileage() {
        return currentMileage;
    }

    /**
     * Accepts null; setting null clears the mileage rather than zeroing it.
     */
    public void setCurrentMileage(Double currentMileage) {
        this.currentMileage = currentMileage;
    }

    public boolean isLightsSupported() {
        return lightsSupported;
    }

    public void setLightsSupported(boolean lightsSupported) {
        this.lightsSupported = lightsSupported;
    }

    public boolean isSirenSupported() {
        return sirenSupported;
    }

    public void setSirenSupported(boolean sirenSupported) {
        this.sirenSupported = sirenSupported;
    }

    public boolean isLegacyRlink() {
        return legacyRlink;
    }

    public void setLegacyRlink(boolean legacyRlink) {
        this.legacyRlink = legacyRlink;
    }
}
