/*
 * One guest status entry as the server returns it, with every field read only through getters.
 */
package com.lannoren.appmakerstorenative.data.entity;

import java.util.ArrayList;

public class EventsCheckGuestStatusResponse {
    private long id;
    private String email;
    private String status;
    private String message;
    private boolean i;
    private Image photo;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isI() {
        return i;
    }

    public Image getPhoto() {
        return photo;
    }

    /**
     * A concrete list subclass keeps its element type at runtime, which a plain generic ArrayList
     * loses to erasure, so a request can name it as its result class.
     */
    public static class EventsCheckGuestStatusResponseList extends ArrayList<EventsCheckGuestStatusResponse> {
    }
}
