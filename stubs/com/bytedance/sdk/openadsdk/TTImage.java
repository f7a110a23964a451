// Stand-in for the Pangle (bytedance) ad SDK class of the same name; the SDK itself is not rebuilt.
package com.bytedance.sdk.openadsdk;

/**
 * One picture of a native ad. The stand-in has no picture to serve, so the URL may be null.
 */
public class TTImage {

    private final String mImageUrl;
    private final int mWidth;
    private final int mHeight;

    public TTImage(String imageUrl, int width, int height) {
        mImageUrl = imageUrl;
        mWidth = width;
        mHeight = height;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
