package com.obdevan.android.library.model.response.onboarding;

import org.json.JSONObject;

/**
 * Parsed form of the second onboarding step's reply: the level and the interest options. A
 * missing section is kept as null.
 */
public class GetOnboardingStep2Response {

    private Levels levels;
    private Interests interests;

    public GetOnboardingStep2Response(JSONObject jsonObject) {
        JSONObject levelsObject = jsonObject.optJSONObject("levels");
        // The section must be a JSON object; anything else leaves levels null.
        if (levelsObject != null) levels = new Levels(levelsObject);

        JSONObject interestsObject = jsonObject.optJSONObject("interests");
        // Likewise, interests stays null unless "interests" is an object, so callers check both
        // getters for null.
        if (interestsObject != null) interests = new Interests(interestsObject);
    }

    public Levels getLevels() {
        return levels;
    }

    public Interests getInterests() {
        return interests;
    }
}
