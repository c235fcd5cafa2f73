// Part of the Facebook SDK stand-in (no such class in the SDK): the one Facebook user the stand-in signs in.
// A run changes the user with system properties facebook.user.<field> (id, token, first_name, last_name, email, gender).
package com.facebook;

public final class StandInUser {
    private StandInUser() {
    }

    public static String get(String field) {
        String def;
        switch (field) {
            case "id":
                def = "100000000000001";
                break;
            case "token":
                def = "EAAStandIn" + get("id");
                break;
            case "first_name":
                def = "Alex";
                break;
            case "last_name":
                def = "Tester";
                break;
            case "email":
                def = "alex.tester@example.com";
                break;
            case "gender":
                def = "male";
                break;
            default:
                def = null;
        }
        return System.getProperty("facebook.user." + field, def);
    }
}
