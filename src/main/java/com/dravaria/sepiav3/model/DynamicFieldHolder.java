/*
 * Holds a mutable type and label pair; the constructor takes the type first, then the label.
 */
package com.dravaria.sepiav3.model;

public class DynamicFieldHolder {
	private String mType;
	private String mLable;
	
	public DynamicFieldHolder(String type, String lable) {
		mLable = lable;
		mType = type;
	}

	public String getmLable() {
		return mLable;
	}

	public String getmType() {
		return mType;
	}

	public void setmLable(String mLable) {
		this.mLable = mLable;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}
}
