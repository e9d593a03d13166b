/*
 * Holds one bound bank card so it can travel between activities as a Parcelable. bindid is what
 * the order request sends, and the last digits, name and type are for display. writeToParcel and
 * the private Parcel constructor must handle the four strings in the same order; if one changes
 * without the other, values land in the wrong fields. CREATOR is the entry point Android uses to
 * rebuild cards from a parcel.
 */
package com.belvotia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已绑定的银行卡
 */
public class Body implements Parcelable {

	private String bindid;
	private String card_last;
	private String card_name;
	private String card_type;

	public Body() {
	}

	private Body(Parcel in) {
		bindid = in.readString();
		card_last = in.readString();
		card_name = in.readString();
		card_type = in.readString();
	}

	public String getBindid() {
		return bindid;
	}

	public void setBindid(String bindid) {
		this.bindid = bindid;
	}

	public String getCard_last() {
		return card_last;
	}

	public void setCard_last(String card_last) {
		this.card_last = card_last;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bindid);
		dest.writeString(card_last);
		dest.writeString(card_name);
		dest.writeString(card_type);
	}

	public static final Parcelable.Creator<Body> CREATOR = new Parcelable.Creator<Body>() {
		public Body createFromParcel(Parcel in) {
			return new Body(in);
		}

		public Body[] newArray(int size) {
			// Only allocates the typed array; its slots start as null.
			return new Body[size];
		}
	};
}
