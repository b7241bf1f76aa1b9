/*
 * Parses the tracer's activation reply in two steps: the constructor only stores the raw text, and
 * AnalyzeActivateResponse fills the result, code and message. Until that call succeeds, the
 * getters return false, 0 and null.
 */
package com.igaworks.adpopcorn.cores.tracer;

import org.json.JSONException;
import org.json.JSONObject;

/** The tracer service's activation answer: {"Result": bool, "ResultCode": int, "ResultMsg": text}. */
public class ATParserModel {
    private final String response;
    private boolean result;
    private int resultCode;
    private String message;

    public ATParserModel(String response) {
        this.response = response;
    }

    /** Throws where the response is not the activation JSON. */
    public void AnalyzeActivateResponse() throws JSONException {
        JSONObject json = new JSONObject(response);
        // Each get throws JSONException where its key is missing or cannot be coerced. Fields read
        // before the failing key keep their new values.
        result = json.getBoolean("Result");
        resultCode = json.getInt("ResultCode");
        message = json.getString("ResultMsg");
    }

    public boolean GetActivateResponseResult() {
        return result;
    }

    public int GetActivateResponseResultCode() {
        return resultCode;
    }

    public String GetActivateResponseMessage() {
        return message;
    }
}
