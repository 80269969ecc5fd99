// Plain stand-in for the Facebook SDK 3.x (a sign-in service): the signed-in account.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An interface over JSON in the SDK; here a three-field class.
 */
public final class GraphUser {

    private final Map<String, Object> mProperties = new HashMap<String, Object>();

    public GraphUser(String id, String name, String email) {
        mProperties.put("id", id);
        mProperties.put("name", name);
        mProperties.put("email", email);
    }

    public String getId() {
        return (String) mProperties.get("id");
    }

    public String getName() {
        return (String) mProperties.get("name");
    }

    public Object getProperty(String name) {
        return mProperties.get(name);
    }
}
