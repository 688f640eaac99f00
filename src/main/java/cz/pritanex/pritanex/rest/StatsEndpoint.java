/*
 * Turns one JSON stats object into a list of Stats, one per StatsSection, for the executor's
 * result. execute parses the body and hands it to createStats; any JSONException clears success
 * and leaves result unset. createStats builds ten entries in a fixed order: gallery, blog, guide,
 * five promo sections, follow, then bazzar. Most counters are required through getInt, but the
 * follow counters fall back to 0 when absent.
 */
package cz.pritanex.pritanex.rest;

import cz.pritanex.pritanex.model.Stats;
import cz.pritanex.pritanex.model.StatsSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsEndpoint extends BaseEndpoint {
    private int accountType;

    public static final String DATA_USER_ID = "id_user";
    public static final String DATA_OTHER_USER_ID = "id";
    public static final String DATA_HASH = "hash";
    public static final String DATA_LANGUAGE = "lang";


    public StatsEndpoint(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public BaseExecutor getExecutor() {
        return new BaseExecutor() {
            @Override
            ExecuteResult execute(String result, int status) {
                ExecuteResult executeResult = new ExecuteResult();
                // Starts as success and is cleared only by a JSONException, so a partial list is
                // never returned.
                executeResult.success = true;

                try {
                    // The body must be a single JSON object, not an array.
                    JSONObject jsonObject = new JSONObject(result);
                    executeResult.result = createStats(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    executeResult.success = false;
                }

                return executeResult;
            }

            // Callers that read entries by position depend on this order: 0 gallery, 1 blog, 2
            // guide, 3 to 7 promo competition, shop fish, shop other, ground and accommodation, 8
            // follow, 9 bazzar.
            private List<Stats> createStats(JSONObject jsonStats) throws JSONException {

                List<Stats> statsList = new ArrayList<>();

                Stats galleryStats = new Stats(StatsSection.GALLERY);
                // getInt throws when a key is missing or not numeric, which aborts the whole list
                // rather than skipping one section.
                galleryStats.setTotal(jsonStats.getInt("total_gallery"));
                galleryStats.setLikes(jsonStats.getInt("total_gallery_likes"));
                galleryStats.setDislikes(jsonStats.getInt("total_gallery_dislikes"));
                galleryStats.setViews(jsonStats.getInt("total_gallery_views"));

                Stats blogStats = new Stats(StatsSection.BLOG);
                blogStats.setTotal(jsonStats.getInt("total_blog"));
                blogStats.setLikes(jsonStats.getInt("total_blog_likes"));
                blogStats.setDislikes(jsonStats.getInt("total_blog_dislikes"));
                blogStats.setViews(jsonStats.getInt("total_blog_views"));
                // Only the blog and guide sections also carry a totalAll value.
                blogStats.setTotalAll(jsonStats.getInt("total_blog_all"));

                Stats guideStats = new Stats(StatsSection.GUIDE);
                guideStats.setTotal(jsonStats.getInt("total_guide"));
                guideStats.setTotalAll(jsonStats.getInt("total_guide_all"));
                guideStats.setLikes(jsonStats.getInt("total_guide_likes"));
                guideStats.setDislikes(jsonStats.getInt("total_guide_dislikes"));
                guideStats.setViews(jsonStats.getInt("total_guide_views"));

                statsList.add(galleryStats);
                statsList.add(blogStats);
                statsList.add(guideStats);

                // Follow stores its two counts in the likes and dislikes slots: likes holds
                // total_fav_me and dislikes holds total_fav. optInt makes both optional; a
                // response without total_fav_me gives likes 0 instead of failing.
                Stats followStats = new Stats(StatsSection.FOLLOW);
                followStats.setLikes(jsonStats.optInt("total_fav_me", 0));
                followStats.setDislikes(jsonStats.optInt("total_fav", 0));


                Stats promoStatsCompetition = new Stats(StatsSection.PROMO_COMPETITION);
                promoStatsCompetition.setTotal(jsonStats.getInt("total_promo_competition"));
                promoStatsCompetition.setLikes(jsonStats.getInt("total_promo_competition_likes"));
                promoStatsCompetition.setDislikes(jsonStats.getInt("total_promo_competition_dislikes"));
                promoStatsCompetition.setViews(jsonStats.getInt("total_promo_competition_views"));

                Stats promoShopStatsFish = new Stats(StatsSection.PROMO_SHOP_FISH);
                promoShopStatsFish.setTotal(jsonStats.getInt("total_promo_shop_fish"));
                promoShopStatsFish.setLikes(jsonStats.getInt("total_promo_shop_fish_likes"));
                promoShopStatsFish.setDislikes(jsonStats.getInt("total_promo_shop_fish_dislikes"));
                promoShopStatsFish.setViews(jsonStats.getInt("total_promo_shop_fish_views"));

                Stats promoShopStatsOther = new Stats(StatsSection.PROMO_SHOP_OTHER);
                promoShopStatsOther.setTotal(jsonStats.getInt("total_promo_shop_other"));
                promoShopStatsOther.setLikes(jsonStats.getInt("total_promo_shop_other_likes"));
                promoShopStatsOther.setDislikes(jsonStats.getInt("total_promo_shop_other_dislikes"));
                promoShopStatsOther.setViews(jsonStats.getInt("total_promo_shop_other_views"));

                Stats promoGroundStats = new Stats(StatsSection.PROMO_GROUND);
                promoGroundStats.setTotal(jsonStats.getInt("total_promo_ground"));
                promoGroundStats.setLikes(jsonStats.getInt("total_promo_ground_likes"));
                promoGroundStats.setDislikes(jsonStats.getInt("total_promo_ground_dislikes"));
                promoGroundStats.setViews(jsonStats.getInt("total_promo_ground_views"));

                Stats promoAccommodationStats = new Stats(StatsSection.PROM_ACCOMMODATION);
                promoAccommodationStats.setTotal(jsonStats.getInt("total_promo_accommodation"));
                promoAccommodationStats.setLikes(jsonStats.getInt("total_promo_accommodation_likes"));
                promoAccommodationStats.setDislikes(jsonStats.getInt("total_promo_accommodation_dislikes"));
                promoAccommodationStats.setViews(jsonStats.getInt("total_promo_accommodation_views"));


                // The promo entries go in after the first three sections, ahead of follow, even
                // though follow is built earlier.
                statsList.add(promoStatsCompetition);
                statsList.add(promoShopStatsFish);
                statsList.add(promoShopStatsOther);
                statsList.add(promoGroundStats);
                statsList.add(promoAccommodationStats);

                // Follow is appended here, after the promo sections, so that it takes position 8.
                statsList.add(followStats);

                // Bazzar sets only its total from the response, and its key is required.
                Stats bazzarStats = new Stats(StatsSection.BAZZAR);
                bazzarStats.setTotal(jsonStats.getInt("total_bazzar"));
                statsList.add(bazzarStats);

                return statsList;
            }
        };
    }

    @Override
    public boolean doOutput() {
        return false;
    }

    @Override
    protected String getApiPath() {
        return "/stats.php";
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
