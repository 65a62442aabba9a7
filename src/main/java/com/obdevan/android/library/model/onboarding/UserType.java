package com.obdevan.android.library.model.onboarding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user subtype (for example a kind of student) belonging to one classification: "student",
 * "educator" or "professional".
 */
public class UserType {

    private int id;
    private String name;
    private String classification;

    public UserType(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        classification = json.optString("classification");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Groups the user types by classification, keeping their order within each group. A
     * classification with no user types has no entry.
     */
    public static Map<String, ArrayList<UserType>> sortUserTypes(ArrayList<UserType> userTypes) {
        // A null list gives an empty map. HashMap keeps no key order; only each list keeps the
        // input order.
        Map<String, ArrayList<UserType>> sorted = new HashMap<>();
        if (userTypes != null) {
            for (UserType userType : userTypes) {
                // Keyed by the raw classification; a missing one is an empty string and gets its
                // own entry.
                ArrayList<UserType> group = sorted.get(userType.classification);
                if (group == null) {
                    group = new ArrayList<>();
                    sorted.put(userType.classification, group);
                }
                group.add(userType);
            }
        }
        return sorted;
    }
}
