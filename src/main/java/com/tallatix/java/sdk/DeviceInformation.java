package com.tallatix.java.sdk;

/**
 * Holds device details of the kind passed to requestCreateSession and connectToExternalAccessory.
 * Every string field starts null.
 */
public class DeviceInformation {

	/**
	 * The unspecified value to use if you want to explicitly clear a value.
	 */
	private static final String UNSPECIFIED = null;
	
	/**
	 * The singleton instance of the current device information, which can
	 * set by a platform to persist the object for future use.
	 */
	public static DeviceInformation Instance = null;
	
	private String mMake = UNSPECIFIED;
	private String mModel = UNSPECIFIED;
	private String mSubModel = UNSPECIFIED;
	private String mModelYear = UNSPECIFIED;
	private String mSerial = UNSPECIFIED;
	private String mVin = UNSPECIFIED;
	/**
	 * mIsEmpty is independent of the string fields. It stays false unless set, even when all
	 * fields are null, and setting it does not clear them.
	 */
	private boolean mIsEmpty;

	public DeviceInformation() {}
	
	public DeviceInformation(boolean isEmpty){
		mIsEmpty = isEmpty;
	}
	
	/**
	 * A null argument leaves that field at its null default, so passing null is the same as
	 * leaving it unset. subModel cannot be given here and stays null. The setters, by contrast,
	 * assign null directly.
	 */
	public DeviceInformation(String make, String model,
                              String modelYear, String serial, String vin) {
		if (make != null) {
			mMake = make;
		}
		if (model != null) {
			mModel = model;
		}
		if (modelYear != null) {
			mModelYear = modelYear;
		}
		if (serial != null) {
			mSerial = serial;
		}
		if (vin != null) {
			mVin = vin;
		}
	}

	public String getSubModel() {
		return mSubModel;
	}

	public void setSubModel(String subModel) {
		this.mSubModel = subModel;
	}

	public boolean isEmpty() {
		return mIsEmpty;
	}

	public void setIsEmpty(boolean value) {
		mIsEmpty = value;
	}

	/**
     * @param make the make to set
     */
	public void setMake(String make) {
		mMake = make;
	}

	/**
     * @return the make
     */
	public String getMake() {
		return mMake;
	}

	/**
     * @param model the model to set
     */
	public void setModel(String model) {
		mModel = model;
	}

	/**
     * @return the model
     */
	public String getModel() {
		return mModel;
	}

	/**
     * @param year the modelYear to set
     */
	public void setModelYear(String year) {
		mModelYear = year;
	}

	/**
     * @return the modelYear
     */
	public String getModelYear() {
		return mModelYear;
	}

	/**
     * @param serial to set
     */
	public void setSerial(String serial) {
		mSerial = serial;
	}

	/**
     * @return the Serial
     */
	public String getSerial() {
		return mSerial;
	}

	/**
     * @param vin the vin to set
     */
	public void setVin(String vin) {
		mVin = vin;
	}

	/**
     * @return the vin
     */
	public String getVin() {
		return mVin;
	}

}
