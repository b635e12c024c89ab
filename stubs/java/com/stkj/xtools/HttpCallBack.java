// Stand-in for the xtools library's HttpCallBack (not served by any registry): receives Http's JSON answer on the main thread.
package com.stkj.xtools;

import org.json.JSONObject;

public class HttpCallBack {
    public void onResponse(JSONObject response) {
    }
}
