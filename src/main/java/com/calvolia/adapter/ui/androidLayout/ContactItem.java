/*
 * Plain data holder: the public fields start as "" and the getters return them unchanged, so a
 * reader sees null only if a field was set to null.
 */
package com.calvolia.adapter.ui.androidLayout;

/**
 * One row of a PhoneBookAdapter: a contact, shop or message. Every text is "" when unknown.
 */
public class ContactItem {

	/**
	 * Public like all the fields, so writers set them directly and the getters below only read.
	 */
	public String sectionKey = "";

	public String name = "";

	public String imagePath = "";

	/** "F" for female. */
	public String sex = "";

	public String companyName = "";

	public String mobilePhone = "";

	public String description = "";

	public String content = "";

	public String title = "";

	public String cityName = "";

	/** "yyyy-MM-dd HH:mm". */
	public String time = "";

	/** "O" outgoing, "I" incoming. */
	public String direction = "";

	/**
	 * The getters return the fields as stored, with no copying or trimming.
	 */
	public String getSectionKey() {
		return sectionKey;
	}

	public String getName() {
		return name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getSex() {
		return sex;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getCityName() {
		return cityName;
	}

	public String getTime() {
		return time;
	}

	public String getDirection() {
		return direction;
	}
}
