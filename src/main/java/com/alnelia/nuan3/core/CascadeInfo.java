package com.alnelia.nuan3.core;

/**
 * Holds together cascade xml file name and detectMultiscale parameters as max
 * minSize, maxSize and scaleFactor
 * 
 */
public class CascadeInfo {
	/**
	 * Public fields set directly by the code that builds cascades; the constructor leaves all of
	 * them at zero or null.
	 */
	public int id;
	public String xmlName;
	public int minSizeW;
	public int minSizeH;
	public int maxSizeW;
	public int maxSizeH;
	public int minNeighbors;
	public float scaleFactor;

	CascadeInfo() {

	}
}
