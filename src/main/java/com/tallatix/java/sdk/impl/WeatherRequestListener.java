package com.tallatix.java.sdk.impl;

import org.json.JSONObject;

/**
 * Result of a weather request. The failure path carries no error code.
 */
public interface WeatherRequestListener {
    public void weatherRequestSuccessful(JSONObject theWeatherResponse);

    public void weatherRequestUnsuccessful();
}
