/*
 * Reads a web service response status from JSON and writes it back. fromJSONObject builds an empty
 * instance and fills it through initializeFromJSONObject, which reads "code" twice: as a string
 * into the ref and as an int into the code.
 */
package com.tallatix.java.sdk.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status part of a web service response: "type", "code" and an optional
 * "msg" with additional details.
 */
public class WebServiceResponseStatus implements IJsonFieldNameConstants{
  private static final String TAG = "WebServiceResponseStatus";

  /**
   * Performs no op.
   */
  public void noOp() {
  }

  private int mCode;
  private String mMessage;
  private String mRef;
  private int mType;


  public int getType() {
    return mType;
  }

  public void setType(int value) {
    mType = value;
  }

  public String getRef() {
    return mRef;
  }

  public void setRef(String value) {
    mRef = value;
  }


  public int getCode() {
    return mCode;
  }

  public void setCode(int value) {
    mCode = value;
  }

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String value) {
    mMessage = value;
  }


  public void initializeFromJSONObject( JSONObject jsonObject ) throws JSONException {
    if( jsonObject != null ) {
      setType(jsonObject.optInt("type"));
      // The same "code" key feeds both fields, so a code of 404 gives ref "404" and code 404; a
      // missing key gives "" and 0.
      setRef(jsonObject.optString("code"));
      setCode(jsonObject.optInt("code"));
      setMessage(jsonObject.optString("msg"));
    }
  }


  public static WebServiceResponseStatus fromJSONObject(JSONObject jsonObject) throws JSONException {
    WebServiceResponseStatus webServiceResponseStatus = new WebServiceResponseStatus();
    webServiceResponseStatus.initializeFromJSONObject(jsonObject);
    return webServiceResponseStatus;
  }
  public JSONObject toJSONObject() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("type", getType());
    jsonObject.put("code", getCode());
   
    if( mMessage != null ) {
      jsonObject.put("msg", getMessage());  
    }
    // Written after the int code, so whenever mRef is non-null, as it is after
    // initializeFromJSONObject, the string ref replaces the numeric "code" value.
    if( mRef != null ) {
      jsonObject.put("code", getRef());  
    }
    return jsonObject;
  }
}
