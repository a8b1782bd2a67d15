/*
 * Serializable triple of label, link and description for one menu sub-link.
 */
package dalneren;

import java.io.Serializable;

public class SubLink implements Serializable {

	private String mLabel;

	private String mLink;

	private String mDescription;

	public SubLink(String aLabel, String aLink, String aDescription) {
		mLabel = aLabel;
		mLink = aLink;
		mDescription = aDescription;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getLink() {
		return mLink;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getAppletParamString() {
		// Joins the three fields with '|', so ("A", "/x", "d") gives "A|/x|d"; a null field
		// appears as "null".
		return mLabel + "|" + mLink + "|" + mDescription;
	}
}
