/*
 * Holds an error payload made of a status, a stamp_data_id and a nested Error that carries a
 * message, a code and details. toString returns the message, or "Network error" when there is no
 * error object.
 */
package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ErrorResponse {
    public Error error;

    public int status;

    @SerializedName("stamp_data_id")
    public long stampDataId;

    @Override
    public String toString() {
        return error != null ? error.message : "Network error";
    }

    public ErrorResponse() {
    }

    /**
     * error always starts null here, so a new Error is created before the message is set.
     */
    public ErrorResponse(String errorMessage) {
        if (error == null) {
            error = new Error();
        }
        error.message = errorMessage;
    }

    public static class Details {
        public ArrayList<String> base;
        public List<String> email;
        public List<String> login;
        public Map<String, List<String>> errorsMap;
    }

    public static class Error {
        public static final String STATUS_LOCKED = "app_blocked";

        public String message;
        public String code;
        public Details details;
    }
}
