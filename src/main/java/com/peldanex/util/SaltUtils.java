package com.peldanex.util;

import com.peldanex.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Only responsible to generate header parameters. for salt useing api
 */

public class SaltUtils
{

    /**
     * Get Header parameter
     * when useing salt api then use this header parameter
     *
     * @return header param s.
     */

    public static Map<String, String> getHeaderParams()
    {

        // The request time is read once, so the token and the requestTime header carry the same
        // value.
        Map<String, String> headers = new HashMap<>();

        String deviceId = Utils.getDeviceId();
        long requestTime = System.currentTimeMillis();
        String ipAddress = "10.100.100.200";
        String versionCode = String.valueOf(Utils.getVersionCode(BaseApplication.getInstance()));

        headers.put("apiVersion", "0.1");
        headers.put("deviceId", deviceId);
        // The token is built from deviceId, ipAddress and requestTime. All three are also sent as
        // headers, so they must stay in step with the token inputs.
        headers.put("requestToken", Utils.getRequestToken(deviceId, ipAddress, requestTime));
        headers.put("ipAddress", ipAddress);
        headers.put("requestTime", String.valueOf(requestTime));
        headers.put("appname", BaseApplication.getInstance().getAppname());
        headers.put("platform", "android");
        headers.put("appVersion", versionCode);
        // locale and lang both carry the same Utils.getLocale() value.
        headers.put("locale", Utils.getLocale());
        headers.put("lang", Utils.getLocale());


        return headers;
    }
}
