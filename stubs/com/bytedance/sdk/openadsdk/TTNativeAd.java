// Stand-in for the Pangle (bytedance) ad SDK type of the same name; the SDK itself is not rebuilt.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad: title, description and its pictures.
 */
public class TTNativeAd {

    private final String mTitle;
    private final String mDescription;
    private final List<TTImage> mImageList;

    public TTNativeAd(String title, String description, List<TTImage> imageList) {
        mTitle = title;
        mDescription = description;
        mImageList = imageList == null ? new ArrayList<TTImage>() : imageList;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<TTImage> getImageList() {
        return mImageList;
    }
}
