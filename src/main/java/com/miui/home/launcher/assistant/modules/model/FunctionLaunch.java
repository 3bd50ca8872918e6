/*
 * Describes one launchable function entry with a name, an icon given by resource id or by path and
 * name, a uri, a package and class, a parent name and an XSpace flag. createObject fills an
 * instance from a JSONObject using the FIELD_* key constants. The Parcel constructor and
 * writeToParcel move the ten fields in one shared order, and toString prints a JSON-shaped string
 * with the same keys.
 */
package com.miui.home.launcher.assistant.modules.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FunctionLaunch implements Parcelable {
    public static final String TAG = "FunctionLaunch";
    // The identifier of function
    public static final String FIELD_ID = "id";
    // The name of function
    public static final String FIELD_NAME = "name";
    // The id of drawable which represents the function
    public static final String FIELD_DRAWABLEID = "drawableId";
    // The uri of function
    public static final String FIELD_URI = "uri";
    // The parent name of function
    public static final String FIELD_PARENTNAME = "parentName";
    // The package name of function
    public static final String FIELD_PACKAGENAME = "packageName";
    // The class name of function
    public static final String FIELD_CLASSNAME = "className";
    // 图片路径
    public static final String FIELD_DRAWABLEPATH = "drawablePath";
    // 图片名称
    public static final String FIELD_DRAWABLENAME = "drawableName";
    // 是否为XSpace功能
    public static final String FIELD_ISXSPACE = "isXspace";

    /**
     * The declaration order differs from the parcel order, which begins with id. Only the parcel
     * order matters when reading and writing.
     */
    private String name;
    private int drawableId;
    private String uri;
    private String parentName;
    private String packageName;
    private String className;
    private String id;
    private String drawablePath;
    private String drawableName;
    private boolean isXspace;

    /**
     * This is the starting point for createObject, which then fills every field through the
     * setters.
     */
    public FunctionLaunch() {
    }

    /**
     * Must mirror writeToParcel exactly: id, name, drawableId, uri, parentName, packageName,
     * className, drawablePath, drawableName, then the flag byte. Any change has to be made on both
     * sides.
     */
    protected FunctionLaunch(Parcel in) {
        id = in.readString();
        name = in.readString();
        drawableId = in.readInt();
        uri = in.readString();
        parentName = in.readString();
        packageName = in.readString();
        className = in.readString();
        drawablePath = in.readString();
        drawableName = in.readString();
        // Any non-zero byte reads back as true, and writeToParcel only ever writes 0 or 1.
        isXspace = in.readByte() != 0;
    }

    /**
     * Android requires this public static field to be named CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<FunctionLaunch> CREATOR = new Creator<FunctionLaunch>() {
        @Override
        public FunctionLaunch createFromParcel(Parcel in) {
            return new FunctionLaunch(in);
        }

        @Override
        public FunctionLaunch[] newArray(int size) {
            return new FunctionLaunch[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDrawablePath() {
        return drawablePath;
    }

    public void setDrawablePath(String drawablePath) {
        this.drawablePath = drawablePath;
    }

    public String getDrawableName() {
        return drawableName;
    }

    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }

    public boolean isXspace() {
        return isXspace;
    }

    public void setXspace(boolean xspace) {
        isXspace = xspace;
    }

    @Override
    public String toString() {
        // Values are inserted as they are, without escaping. drawableId is printed unquoted, while
        // isXspace is quoted as text. For example, drawableId 5 and isXspace true print as
        // "drawableId":5 and "isXspace":"true". A null String field prints as "null" inside
        // quotes.
        return "{\"" + FIELD_NAME + "\":\"" + name + "\", \"" + FIELD_DRAWABLEID + "\":" + drawableId + ", \"" +
                FIELD_URI + "\":\"" + uri + "\", \"" + FIELD_PARENTNAME + "\":\"" + parentName + "\", \"" +
                FIELD_PACKAGENAME + "\":\"" + packageName + "\", \"" + FIELD_CLASSNAME + "\":\"" + className
                + "\", \"" + FIELD_ID + "\":\"" + id + "\", \"" + FIELD_DRAWABLEPATH + "\":\"" + drawablePath
                + "\", \"" + FIELD_DRAWABLENAME + "\":\"" + drawableName
                + "\", \"" + FIELD_ISXSPACE + "\":\"" + isXspace
                + "\"}";
    }

    /**
     * Missing keys give "" for the String fields, 0 for drawableId and false for isXspace, so no
     * field is null afterwards.
     */
    public static FunctionLaunch createObject(JSONObject jsonObject) {
        FunctionLaunch functionLaunch = new FunctionLaunch();
        functionLaunch.setId(jsonObject.optString(FIELD_ID));
        functionLaunch.setName(jsonObject.optString(FIELD_NAME));
        functionLaunch.setDrawableId(jsonObject.optInt(FIELD_DRAWABLEID));
        functionLaunch.setUri(jsonObject.optString(FIELD_URI));
        functionLaunch.setParentName(jsonObject.optString(FIELD_PARENTNAME));
        functionLaunch.setPackageName(jsonObject.optString(FIELD_PACKAGENAME));
        functionLaunch.setClassName(jsonObject.optString(FIELD_CLASSNAME));
        functionLaunch.setDrawablePath(jsonObject.optString(FIELD_DRAWABLEPATH));
        functionLaunch.setDrawableName(jsonObject.optString(FIELD_DRAWABLENAME));
        // optBoolean accepts both a JSON true and the string "true" in any case, so the quoted
        // flag that toString prints reads back correctly.
        functionLaunch.setXspace(jsonObject.optBoolean(FIELD_ISXSPACE));
        return functionLaunch;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order set here is the contract the Parcel constructor reads back, field for field.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(drawableId);
        dest.writeString(uri);
        dest.writeString(parentName);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(drawablePath);
        dest.writeString(drawableName);
        // The boolean is written as one byte, 1 or 0, because it is sent with writeByte rather
        // than a boolean write.
        dest.writeByte((byte) (isXspace ? 1 : 0));
    }
}
