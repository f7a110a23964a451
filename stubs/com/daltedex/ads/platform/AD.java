// Stand-in for the maker's ad module (ad platform layer); the ad services are not rebuilt.
package com.daltedex.ads.platform;

/**
 * One fetched ad: the platform's raw ad object with the text and pictures to show for it.
 */
public class AD {

    /** A feed ad whose raw object brings its own view. */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 0;

    private final Object mRaw;
    private final int mType;
    private final int mPlatformId;
    private final String mTitle;
    private final String mDesc;
    private final String mImageUrl;
    private final String mIconUrl;

    public AD(Object raw, int type, int platformId, String title, String desc, String imageUrl, String iconUrl) {
        mRaw = raw;
        mType = type;
        mPlatformId = platformId;
        mTitle = title;
        mDesc = desc;
        mImageUrl = imageUrl;
        mIconUrl = iconUrl;
    }

    public Object getRaw() {
        return mRaw;
    }

    public int getType() {
        return mType;
    }

    public int getPlatformId() {
        return mPlatformId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public String toString() {
        return "AD{platform=" + mPlatformId + ", type=" + mType + ", title=" + mTitle + ", raw=" + mRaw + "}";
    }
}
