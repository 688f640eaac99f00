/*
 * Holds four per-day counters, a limit and an available count each for gallery and story, as plain
 * int fields read and written through getters and setters with no other logic. A new instance
 * starts with every counter at 0.
 */
package cz.pritanex.pritanex.model;

/**
 * Limits of users.
 *
 */

public class UserLimits {

    /**
     * gallery limit by day
     */
    private int galleryLimitDay;
    /**
     * gallery available by day
     */
    private int galleryAvailableDay;
    /**
     * story limit by day
     */
    private int storyLimitDay;
    /**
     * story available by day
     */
    private int storyAvailableDay;

    public int getGalleryLimitDay() {
        return galleryLimitDay;
    }

    public void setGalleryLimitDay(int galleryLimitDay) {
        this.galleryLimitDay = galleryLimitDay;
    }

    /**
     * No check ties an available count to its limit: the setters accept any int, including
     * negatives or values above the matching limit.
     */
    public int getGalleryAvailableDay() {
        return galleryAvailableDay;
    }

    public void setGalleryAvailableDay(int galleryAvailableDay) {
        this.galleryAvailableDay = galleryAvailableDay;
    }

    public int getStoryLimitDay() {
        return storyLimitDay;
    }

    public void setStoryLimitDay(int storyLimitDay) {
        this.storyLimitDay = storyLimitDay;
    }

    public int getStoryAvailableDay() {
        return storyAvailableDay;
    }

    public void setStoryAvailableDay(int storyAvailableDay) {
        this.storyAvailableDay = storyAvailableDay;
    }

}
