// Stand-in for the Weibo SDK's ImageObject (not served by any registry).
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
