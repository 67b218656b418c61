/* Stand-in for the Facebook SDK 3 graph user: the properties the "me" request answered. */
package com.facebook.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GraphUser {
    private final Map<String, Object> properties;

    public GraphUser(Map<String, Object> properties) {
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getUsername() {
        return (String) properties.get("username");
    }
}
