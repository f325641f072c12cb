/*
 * String helpers for log and display text: pretty-printing JSON with Gson, replacing spaces and
 * newlines with non-breaking spaces, and adding a numbered suffix to a pairing code.
 */
package com.lge.lglaundrymanager.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class TextFormatUtils {

    public static String prettyPrintJson(String json) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(json);
        // The result starts with a newline before the indented JSON. Malformed JSON makes the
        // parser throw.
        return "\n" + gson.toJson(je);
    }

    public static String replaceSpacesWithNbsp(String str) {
        String newStr = null;
        if (str != null) {
            // Newlines also become non-breaking spaces, so the text renders as one unbreakable
            // run. Null gives "".
            newStr = str.replace("\n", "\u00A0").replace(" ", "\u00A0");
        }else {
            newStr = "";
        }
        return newStr;
    }

    public static String appendIndexSuffix(String pairingCode,int index,boolean force) {
        // For example, ("X", 2, false) gives "X (2)", ("X", 0, false) returns "X" unchanged, and
        // force set to true still adds " (0)".
        if (force || index > 0) {
            String newOne = pairingCode;
            newOne += " (";
            newOne += Integer.toString(index);
            newOne += ")";
            return newOne;
        }
        return pairingCode;
    }
}
