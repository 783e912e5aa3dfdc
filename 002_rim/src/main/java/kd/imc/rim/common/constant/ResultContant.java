/*
 * Builds and checks the shared errcode, description and data result; 0000 means success and 9999
 * failure.
 */
package kd.imc.rim.common.constant;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务结果：errcode、description、data
 */
public class ResultContant {
    public static final String SUCCESS = "0000";
    public static final String FAIL = "9999";

    public static JSONObject createResult(String errcode, String description, Object data) {
        JSONObject result = new JSONObject();
        result.put("errcode", errcode);
        result.put("description", description);
        result.put("data", data);
        return result;
    }

    public static boolean isSuccess(JSONObject result) {
        // A null result or any errcode other than 0000 counts as failure.
        return result != null && SUCCESS.equals(result.getString("errcode"));
    }
}
