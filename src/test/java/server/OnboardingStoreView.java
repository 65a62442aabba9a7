package server;

import com.google.gson.JsonObject;

import java.util.List;

/** Test-side reads of what the server stand-in stored (the Store's readers are package-private). */
public final class OnboardingStoreView {

    private OnboardingStoreView() {
    }

    /** The stored profile of a user, with its levels and interests. */
    public static JsonObject storedProfile(StandInServer server, int userId) {
        // The profile is the nested "profile" object of the user's row in "users".
        return server.store().get("users", userId).getAsJsonObject("profile");
    }

    public static List<JsonObject> subjectsOf(StandInServer server, int userId) {
        // A user's subjects are the rows whose "user_id" field equals the id.
        return server.store().where("subjects", "user_id", userId);
    }
}
