/*
 * Reads apiversion.json, expected to be a JSON object such as {"version": 2}, and returns its
 * version number, here 2.
 */
package com.jalvevia.nestingdoll.parser;

import android.content.Context;

import com.jalvevia.nestingdoll.helper.NetworkOperating;

import org.json.JSONObject;

public class ApiVersionParser {
    /**
     * The content server's current API version, or 0 when it can't be read.
     */
    public int getApiVersion(Context context) {
        try {
            return new JSONObject(NetworkOperating.getContent(context, "apiversion.json")).getInt("version");
        } catch (Exception e) {
            return 0;
        }
    }
}
