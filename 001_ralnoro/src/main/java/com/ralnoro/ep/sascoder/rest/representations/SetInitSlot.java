/*
 * Holds one product entry as a plain bean with a no-argument constructor and a getter and setter
 * per field, so each field reads null, 0 or 0.0 until it is set.
 */
package com.ralnoro.ep.sascoder.rest.representations;

/**
 * One licensed product of a SetInit: its name, number and release.
 */
public class SetInitSlot {

	private String productName;
	private int productNumber;
	/**
	 * Stored as a double rather than text; it is never parsed or compared here.
	 */
	private double productVersion;

	public SetInitSlot() {
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	public double getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(double productVersion) {
		this.productVersion = productVersion;
	}
}
