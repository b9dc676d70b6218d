package app.rules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns the body of the alert-rules request (GET .../analytics/{node}/{group}/alerts/rules) into
 * the rule list that AlertRulesActivity shows. The body is a JSON array of rule objects, or an
 * object that holds that array under "rules".
 */
public final class AlertRuleParser {

    private AlertRuleParser() {
    }

    /**
     * Callers pass the body unchecked, so a body that is not JSON throws IllegalStateException.
     */
    public static ArrayList<AlertRule> parse(String body) {
        ArrayList<AlertRule> rules = new ArrayList<>();
        try {
            Object value = new JSONTokener(body).nextValue();
            JSONArray array = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("rules") : (JSONArray) value;
            if (array == null) {
                return rules;
            }
            for (int i = 0; i < array.length(); i++) {
                rules.add(new AlertRule(array.getJSONObject(i)));
            }
        } catch (JSONException | ClassCastException e) {
            throw new IllegalStateException(e);
        }
        return rules;
    }
}
