/*
 * Requests one count of fishing grounds with a GET and picks a single total out of the server's
 * JSON array. Each array element becomes a TotalHolder holding its total, an optional trout value
 * and an area id. createHolder takes the area id from whichever of id_area, state_id,
 * department_id or water_nature the element has. The executor scans the holders in response order
 * and returns the first total whose area fits the constructor's water nature, or whose trout and
 * area id both equal the constructor's values. It returns 0 when no holder matches.
 */
package cz.pritanex.pritanex.rest;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsGroundsTotalEndpoint extends BaseEndpoint {

    public static final String DATA_LANGUAGE_ID = "lang_id";

    /**
     * Area to compare with each row's area id; null matches only rows that carry none of the four
     * area keys.
     */
    private Integer areaId;

    /**
     * Trout value to compare; null matches only rows without a trout key.
     */
    private Integer trout;

    /**
     * When it is kapr, pstruh or lipan, it selects the row whose area id is 1, 2 or 3
     * respectively, checked before the trout and area comparison for that same row.
     */
    private String waterNature;

    public GpsGroundsTotalEndpoint(Integer areaId, Integer trout, String waterNature) {
        this.areaId = areaId;
        this.trout = trout;
        this.waterNature = waterNature;
    }

    @Override
    protected String getApiPath() {
        return "/grounds-total.php";
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String output, int responseCode) {
                ExecuteResult res = new ExecuteResult();
                // Set before parsing; only a JSONException turns it false, and in that case result
                // is left unset.
                res.success = true;

                try {
                    List<TotalHolder> holders = new ArrayList<>();

                    JSONArray resp = new JSONArray(output);
                    for (int i = 0; i < resp.length(); i++) {
                        holders.add(createHolder(resp.getJSONObject(i)));
                    }

                    Log.d("totalep", " " + trout + ", " + areaId);

                    // Stays 0 when the array is empty or no row matches.
                    Integer total = 0;
                    for (TotalHolder item : holders) {
                        Log.d("item", item.toString());

                        if (waterNature != null && item.getAreaId() != null) {
                            if (waterNature.equals("kapr") && item.getAreaId() == 1) {
                                total = item.getTotal();
                                break;
                            } else if (waterNature.equals("pstruh") && item.getAreaId() == 2) {
                                total = item.getTotal();
                                break;
                            } else if (waterNature.equals("lipan") && item.getAreaId() == 3) {
                                total = item.getTotal();
                                break;
                            }
                        }

                        // Null-aware equality on both fields: two nulls count as equal, but a null
                        // on only one side does not.
                        if ((item.getTrout() == null && trout == null || item.getTrout() != null && item.getTrout().equals(trout))
                                && ((item.getAreaId() == null && areaId == null) || item.getAreaId() != null && item.getAreaId().equals(areaId))) {
                            total = item.getTotal();
                            Log.d("totalep", "yes");
                            break;
                        }
                    }

                    res.result = total;

                } catch (JSONException e) {
                    e.printStackTrace();
                    res.success = false;
                }

                return res;
            }

            // Keys are checked in a fixed priority, so a row with both id_area and state_id uses
            // id_area. Any water_nature other than kapr or pstruh maps to 3. A missing total
            // throws, which fails the whole parse.
            private TotalHolder createHolder(JSONObject input) throws JSONException {
                Integer areaId = null;
                if (input.has("id_area")) {
                    areaId = input.optInt("id_area");
                } else if (input.has("state_id")) {
                    areaId = input.optInt("state_id");
                } else if (input.has("department_id")) {
                    areaId = input.optInt("department_id");
                } else if (input.has("water_nature")) {
                    String nicNature = input.getString("water_nature");
                    if (nicNature.equals("kapr"))
                        areaId = 1;
                    else if (nicNature.equals("pstruh"))
                        areaId = 2;
                    else
                        areaId = 3;
                }

                // optInt gives 0 when trout is present but not numeric.
                return new TotalHolder(
                        input.getInt("total"),
                        input.has("trout") ? input.optInt("trout") : null,
                        areaId
                );
            }
        };
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    /**
     * Immutable view of one response row, used only by the executor's matching loop.
     */
    private static class TotalHolder {

        private final Integer total;
        private final Integer trout;
        private final Integer areaId;

        private TotalHolder(Integer total, Integer trout, Integer areaId) {
            this.total = total;
            this.trout = trout;
            this.areaId = areaId;
        }

        public Integer getTotal() {
            return total;
        }

        public Integer getTrout() {
            return trout;
        }

        public Integer getAreaId() {
            return areaId;
        }

        @Override
        public String toString() {
            return "TotalHolder{" +
                    "total=" + total +
                    ", trout=" + trout +
                    ", areaId=" + areaId +
                    '}';
        }
    }

}
