/*
 * Mutable record for one assistant entry: an ID, name, label, style name, weight, package name,
 * and suggest authority, path and selection strings. Constructors fill the text fields, and
 * setters replace any field later.
 */
package com.miui.home.launcher.assistant.modules;

public final class AssistantInfo {

    private static final String TAG = "AssistantInfo";
    /**
     * Stays 0 until setId is called; no constructor sets it.
     */
    private int mId;
    private String mName;
    private String mStyleName;
    private String mLabel;
    /**
     * Default weight; no constructor changes it, and Analysis.getTitleCountFromWeight maps 2600 to
     * 1.
     */
    private int mWeight = 2600;

    private String mSuggestAuthority;
    private String mSuggestPath;
    private String mSuggestSelection;
    private String mPackageName;

    public AssistantInfo() {
        // Same default selection string as the five-argument constructor; the other text fields
        // stay null.
        mSuggestSelection = "selection";
    }

    public AssistantInfo(String name, String label, String styleName, String authority, String path) {
        // Delegates with "selection" as the selection, matching the no-argument default.
        this(name, label, styleName, authority, path, "selection");
    }

    public AssistantInfo(String name, String label, String styleName, String authority, String path, String selection) {
        mName = name;
        mLabel = label;
        mStyleName = styleName;
        mSuggestAuthority = authority;
        mSuggestPath = path;
        mSuggestSelection = selection;
        // The package name is left null here and is set only through setPackageName.
        mPackageName = null;
    }

    public int getId() {
        return mId;
    }

    /**
     * Get the name.
     *
     * @return always return the internal name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the style name.
     *
     * @return always return the style name.
     */
    public String getStyleName() {
        return mStyleName;
    }


    /**
     * Get the label.
     *
     * @return always return the label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Get the suggest weight.
     *
     * @return always return the suggest weight.
     */
    public int getWeight() {
        return mWeight;
    }

    public String getSuggestAuthority() {
        return mSuggestAuthority;
    }

    public String getSuggestPath() {
        return mSuggestPath;
    }

    public String getSuggestSelection() {
        return mSuggestSelection;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Set the internal name. */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Set the label. */
    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Set the weight. */
    public void setWeight(int weight) {
        // No range check; getTitleCountFromWeight shows how values are bucketed.
        mWeight = weight;
    }

    public void setStyleName(String style) {
        mStyleName = style;
    }

    public void setSuggestAuthority(String authority) {
        mSuggestAuthority = authority;
    }

    public void setSuggestPath(String path) {
        mSuggestPath = path;
    }

    public void setSuggestSelection(String selection) {
        mSuggestSelection = selection;
    }

    public void setPackageName(String pacakgeName) {
        mPackageName = pacakgeName;
    }
}
