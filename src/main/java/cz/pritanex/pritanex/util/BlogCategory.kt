/*
 * Turns a numeric blog category id into its localized label from string resources. Ids 1 to 12
 * each have their own string. Any other value, including 0, negatives and 13 or more, gets the ads
 * label.
 */
package cz.pritanex.pritanex.util

import android.content.Context

import cz.pritanex.pritanex.R

class BlogCategory {
    companion object {
        @JvmStatic
        fun getCategoryById(context: Context, id: Int): String {
            return when (id) {
                1 -> context.getString(R.string.blog_type_stories)
                2 -> context.getString(R.string.blog_type_news)
                3 -> context.getString(R.string.blog_type_techniques)
                4 -> context.getString(R.string.blog_type_reviews)
                5 -> context.getString(R.string.blog_type_jokes)
                6 -> context.getString(R.string.blog_type_recipes)
                7 -> context.getString(R.string.blog_type_other)
                8 -> context.getString(R.string.blog_type_private)
                9 -> context.getString(R.string.blog_type_competitions)
                10 -> context.getString(R.string.blog_type_fish)
                11 -> context.getString(R.string.blog_type_lures)
                12 -> context.getString(R.string.blog_type_interviews)
                else -> context.getString(R.string.blog_type_ads)
            }
        }
    }
}
