// Stand-in for the xtools library's JacksonWrapper (not served by any registry): beans to org.json objects and back, over Jackson.
package com.stkj.xtools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

public class JacksonWrapper {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JSONObject bean2Json(Object bean) {
        try {
            return new JSONObject(MAPPER.writeValueAsString(bean));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T json2Bean(JSONObject json, Class<T> type) {
        try {
            return MAPPER.readValue(json.toString(), type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
