/*
 * Immutable version report for two firmware images, the hardware and the beacon side; currentImage
 * goes with the IMAGEA (0) and IMAGEB (1) constants. getCc2541Version and getCc2541HardwareVersion
 * return the beacon fields.
 */
package com.drasanex.common.models;

public class DeviceVersion {

	public static final int IMAGEA = 0;
	public static final int IMAGEB = 1;

	/**
	 * The only constructor overwrites these defaults, so a null argument stays null.
	 */
	private String imageAVersion = "1.0.0";
	private String imageBVersion = "1.0.0";
	private String hardwareVersion = "1.0.0";
	private String BeaconVersion = "1.0.0";
	private String BeaconHardwareVersion = "1.0.0";
	private int currentImage;

	public DeviceVersion(int currentImage, String imageAVersion,
			String imageBVersion, String hardwareVersion,
			String BeaconVersion, String BeaconHardwareVersion) {
		this.currentImage = currentImage;
		this.imageAVersion = imageAVersion;
		this.imageBVersion = imageBVersion;
		this.hardwareVersion = hardwareVersion;
		this.BeaconVersion = BeaconVersion;
		this.BeaconHardwareVersion = BeaconHardwareVersion;
	}

	public int getCurrentImage() {
		return currentImage;
	}

	public String getImageAVersion() {
		return imageAVersion;
	}

	public String getImageBVersion() {
		return imageBVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}
	
	public String getCc2541Version() {
		return BeaconVersion;
	}

	public String getCc2541HardwareVersion() {
		return BeaconHardwareVersion;
	}
	
	@Override
	public String toString() {
		
		// With currentImage 1 and every version "1.0.0" this gives "1 -> app1:1.0.0 -> app2:1.0.0
		// -> hardware:1.0.0 -> beaconApp:1.0.0 -> beaconHardware:1.0.0".
		return currentImage + " -> " 
			   + "app1:" + imageAVersion + " -> "
			   + "app2:" + imageBVersion + " -> "
			   + "hardware:" + hardwareVersion + " -> "
			   + "beaconApp:" + BeaconVersion + " -> "
			   + "beaconHardware:" + BeaconHardwareVersion;
	}
}
