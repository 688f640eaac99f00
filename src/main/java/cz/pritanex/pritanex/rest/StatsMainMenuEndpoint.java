/*
 * Reads the two favourite counts from one JSON stats object into a MainMenuStats. execute parses
 * the body and hands it to createStats, and any JSONException clears success and leaves result
 * unset.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.MainMenuStats;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsMainMenuEndpoint extends BaseEndpoint {
    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_HASH = "hash";

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.success = true;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    executeResult.result = createStats(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            private MainMenuStats createStats(JSONObject jsonStats) throws JSONException {
                // The arguments go in the order total_fav, then total_fav_me. Both keys are
                // required, so a response missing either one fails the whole parse.
                return new MainMenuStats(
                        jsonStats.getInt("total_fav"),
                        jsonStats.getInt("total_fav_me")
                );
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/stats-main-menu.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
