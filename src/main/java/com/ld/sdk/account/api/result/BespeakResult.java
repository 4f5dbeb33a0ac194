/*
 * Turns the reservation answer's JSON into an object with Gson, so callers always get a result
 * they can test by its code.
 */
package com.ld.sdk.account.api.result;

import com.google.gson.Gson;

import java.util.List;

/**
 * The user's bespeak (reservation) list; success is code 0.
 */
public class BespeakResult {
    public int code;
    public String info;
    public List<String> list;

    // Never null: bad or empty input gives code -1.
    public static BespeakResult parse(String json) {
        BespeakResult result = null;
        try {
            result = new Gson().fromJson(json, BespeakResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson gives null for empty input, and the catch leaves null for malformed JSON. Both
        // cases arrive here, and list stays null.
        if (result == null) {
            result = new BespeakResult();
            result.code = -1;
        }
        return result;
    }
}
