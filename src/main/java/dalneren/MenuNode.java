/*
 * Mutable holder for one administration menu entry as read from or written to the menu XML files,
 * with mLevel carrying the entry's Position. getGroup and getKey build the strings that DalneRen
 * uses to group entries for position numbering and to detect duplicates.
 */
package dalneren;

public class MenuNode {

	private String mId = null;

	private String mTextKey = null;

	private String mParentId = null;

	private int mLevel = 0;

	private String mCategory = null;

	private String mLink = null;

	private String mLicense = null;

	private SubLink[] mSubLinks = null;

        /**
         * Set only through setLinkLeave, from the leave attribute of the Link element.
         */
        private boolean mLeaveAdmin = false;
        
	public MenuNode() {

	}

	public MenuNode(String id, String textKey, String parentId, int level, String category, String link,
			SubLink[] subLinks) {

		mId = id;
		mTextKey = textKey;
		mParentId = parentId;
		mLevel = level;
		mCategory = category;
		mLink = link;
		mSubLinks = subLinks;
	}

	public MenuNode(String id, String textKey, String parentId, int level, String category, String link,
			SubLink[] subLinks, String license) {

		mId = id;
		mTextKey = textKey;
		mParentId = parentId;
		mLevel = level;
		mCategory = category;
		mLink = link;
		mSubLinks = subLinks;
		mLicense = license;
	}

	public void setId(String aId) {
		mId = aId;
	}

	public String getId() {
		return mId;
	}

	public void setTextKey(String aKey) {
		mTextKey = aKey;
	}

	public String getTextKey() {
		return mTextKey;
	}

	public void setParentId(String aId) {
		mParentId = aId;
	}

	public String getParentId() {
		return mParentId;
	}

	public void setLevel(int aLevel) {
		mLevel = aLevel;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setCategory(String aCategory) {
		mCategory = aCategory;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setLicense(String aLicense) {
		mLicense = aLicense;
	}

	public String getLicense() {
		return mLicense;
	}

	public void setLink(String aLink) {
		mLink = aLink;
	}

	public String getLink() {
		return mLink;
	}
        public void setLinkLeave(String leaveAdminUI) {
            // Only a case-insensitive "true" gives true; any other text gives false.
            mLeaveAdmin = Boolean.parseBoolean(leaveAdminUI);
        }
        
        public boolean getLinkLeave() {
            return mLeaveAdmin;
        }

	public void setSubLinks(SubLink[] aSubLinks) {
		mSubLinks = aSubLinks;
	}

	public SubLink[] getSubLinks() {
		return mSubLinks;
	}

	public String getGroup() {

		// Category "Tools" and parent "Main" give the group "ToolsMain"; a null part appears as
		// the text "null".
		return mCategory + mParentId;
	}

	public String getKey() {

		// Adding Id "Print" gives "ToolsMainPrint", with no separator between the parts.
		return mCategory + mParentId + mId;
	}

	@Override
	public boolean equals(Object obj) {

		MenuNode compNode = (MenuNode) obj;

		// Compares only Id and parent, case-sensitively, so unlike getKey it ignores category.
		return mId.equals(compNode.getId()) && mParentId.equals(compNode.getParentId());
	}

}
