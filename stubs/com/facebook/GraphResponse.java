// Stands in for the Facebook SDK's GraphResponse; it carries the request's error, if any.
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: error: " + error + "}";
    }
}
