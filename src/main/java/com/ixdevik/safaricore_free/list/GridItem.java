/*
 * Base of grid rows; getType tells GridAdapter which layout to draw.
 */
package com.ixdevik.safaricore_free.list;

import java.io.Serializable;

public abstract class GridItem implements Serializable{

	public enum Type {
		Text, Images
	}
	
	public abstract Type getType();
	
}
