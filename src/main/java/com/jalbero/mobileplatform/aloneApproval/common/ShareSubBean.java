/*
 * A Parcelable list item holding id, parent id, name, sort letters and type. It is built in one of
 * two forms: with a numeric code, where key is that code as text, or with label and remark, where
 * key is the label. writeToParcel and the Parcel constructor must keep the same field order for
 * the item to rebuild correctly.
 */
package com.jalbero.mobileplatform.aloneApproval.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareSubBean implements Parcelable{
	private int id;
	private String name;
	private int pid;
	private String sortLetters;
	private int type;
	private String label;
	private int code;
	private String key;
	private String remark;

	/**
	 * Code form: key is derived from code, so code 42 gives key "42"; label and remark stay null.
	 */
	public ShareSubBean(int id, int pid,int code, String name, String sortLetters,
								   int type) {
		this.id = id;
		this.pid = pid;
		this.code=code;
		this.name = name;
		this.sortLetters = sortLetters;
		this.type = type;
		this.key=String.valueOf(code);
	}

	/**
	 * Label form: code stays 0 and key is the label itself, which may be null.
	 */
	public ShareSubBean(int id,int pid, String label, String remark, String name, String sortLetters,int type){
		this.id=id;
		this.pid=pid;
		this.label=label;
		this.remark=remark;
		this.name = name;
		this.sortLetters = sortLetters;
		this.type=type;
		this.key=label;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them (id, pid, name, type, code,
	 * sortLetters, remark, label, key); changing either side alone shifts every later value.
	 */
	private ShareSubBean(Parcel source) {
		id = source.readInt();
		pid = source.readInt();
		name = source.readString();
		type = source.readInt();
		code = source.readInt();
		sortLetters = source.readString();
		remark = source.readString();
		label = source.readString();
		key = source.readString();
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPid() {
		return pid;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(pid);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(code);
		dest.writeString(sortLetters);
		dest.writeString(remark);
		dest.writeString(label);
		// key is written and read back as is, not derived again from code or label.
		dest.writeString(key);
	}

	public static final Creator<ShareSubBean> CREATOR = new Creator<ShareSubBean>() {

		@Override
		public ShareSubBean createFromParcel(Parcel source) {
			return new ShareSubBean(source);
		}

		@Override
		public ShareSubBean[] newArray(int size) {
			return new ShareSubBean[size];
		}

	};

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// code, label, remark and key are left out of the text.
		return "ShareSubBean [id=" + id + ", pid= "+  pid + ", name=" + name
				+ ", sortLetters=" + sortLetters + ", type=" + type + "]";
	}

	public String getKey() {
		return key;
	}
}
