/*
 * ControllerRegister subclass that passes a JSON object and a register type straight to the parent
 * constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

import org.json.JSONObject;

public final class JsonDataItemResponse extends ControllerRegister {
    public JsonDataItemResponse(JSONObject json, ControllerRegisterType type) {
        super(json, type);
    }
}
