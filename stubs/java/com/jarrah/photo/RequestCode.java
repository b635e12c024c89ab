// Stand-in for the jarrah photo library's RequestCode (not served by any registry): its request-code constants (none of them used by the app).
package com.jarrah.photo;

public interface RequestCode {
}
