/*
 * Holds one hyperlink record (two page numbers, a type code, a target string, a rectangle and an
 * optional image size) and carries it across processes as a Parcelable. writeToParcel and
 * readFromParcel must stay in the same field order: three ints, the string, the Rect, then a
 * marker byte 1 followed by width and height. A reader that finds any other marker byte, or fails
 * while reading it, leaves width and height at 0.
 */
package com.lordedor.office.service.common;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class HyperLinkInfo implements Parcelable {
	/**
	 * Type codes meant for linkType; the class itself never checks linkType against them.
	 */
	public static final int HYPERLINK_BOOKMARK =1;
	public static final int HYPERLINK_URL = 2;
	public static final int HYPERLINK_EMAIL = 3;
	public static final int HYPERLINK_GOTO_PAGE = 4;
	public static final int HYPERLINK_EXTERNAL_FILE = 5;
	public static final int HYPERLINK_EMBEDDED_FILE = 6;

	public int callPageNum;
	public int pageNum;
	public int linkType;
	public String target;
	public Rect bounds;
	/**
	 * Image size; stays 0 unless set by the seven-argument constructor, setImageResolution or a
	 * parcel carrying the marker.
	 */
	public int width, height;

	public HyperLinkInfo() {
	}

	/**
	 * Used by CREATOR; every field comes from readFromParcel.
	 */
	public HyperLinkInfo(Parcel in) {
		readFromParcel(in);
	}

	public HyperLinkInfo(int __callPageNum, int __pageNum, int __linkType,
			String __target, Rect __bounds) {
		callPageNum = __callPageNum;
		pageNum = __pageNum;
		linkType = __linkType;
		target = __target;
		bounds = __bounds;
	}

	public HyperLinkInfo(int __callPageNum, int __pageNum, int __linkType,
			String __target, Rect __bounds, int __width, int __height) {
		callPageNum = __callPageNum;
		pageNum = __pageNum;
		linkType = __linkType;
		target = __target;
		bounds = __bounds;
		width = __width;
		height = __height;
	}

	public int getPageNum() {
		return pageNum;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getTarget() {
		return target;
	}

	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Required by Parcelable so that receivers can rebuild instances and arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public HyperLinkInfo createFromParcel(Parcel in) {
			return new HyperLinkInfo(in);
		}

		public HyperLinkInfo[] newArray(int size) {
			return new HyperLinkInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callPageNum);
		dest.writeInt(pageNum);
		dest.writeInt(linkType);
		dest.writeString(target);
		// bounds must be set before writing, since its own writeToParcel is called on it.
		bounds.writeToParcel(dest, flags);

		// Marker that tells readFromParcel that width and height follow.
		dest.writeByte((byte) 1);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public void readFromParcel(Parcel in) {
		callPageNum = in.readInt();
		pageNum = in.readInt();
		linkType = in.readInt();
		target = in.readString();

		// An existing Rect is reused; a new one is allocated only when none is held yet.
		if (bounds == null) {
			bounds = new Rect();
		}
		bounds.readFromParcel(in);

		try {
			if (in.readByte() == 1) {
				width = in.readInt();
				height = in.readInt();
			} else {
				width = 0;
				height = 0;
			}
		} catch (Exception e) {
			width = 0;
			height = 0;
		}
	}
	
	public void setImageResolution(int imageWidth, int imageHeight){
		width = imageWidth;
		height = imageHeight;
	}
	
	public int getImageWidth(){
		return width;
	}

	public int getImageHeight(){
		return height;
	}
	
}
