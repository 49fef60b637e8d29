package com.obvero.googleadprovider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad outcome for Unity. Only the fields that are set become keys of the JSON text.
 */
public class Message {
    public String eventName;
    public String adUnitId;
    public String creativeId;
    public String errorMessage;
    public Float revenue;

    public Message(String eventName) {
        this.eventName = eventName;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("eventName", eventName);
        json.putOpt("adUnitId", adUnitId);
        json.putOpt("creativeId", creativeId);
        json.putOpt("errorMessage", errorMessage);
        json.putOpt("revenue", revenue);
        return json.toString();
    }
}
