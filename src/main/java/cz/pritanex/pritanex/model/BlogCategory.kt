/*
 * Maps each blog category to a string resource for its title and to a numeric id. asString
 * resolves the title through a Context.
 */
package cz.pritanex.pritanex.model

import android.content.Context
import androidx.annotation.StringRes
import cz.pritanex.pritanex.R

enum class BlogCategory(@StringRes val title: Int, val id: Int) {
    STORIES(R.string.blog_type_stories, 1),
    NEWS(R.string.blog_type_news, 2),
    TECHNIQUES(R.string.blog_type_techniques, 3),
    REVIEWS(R.string.blog_type_reviews, 4),
    JOKES(R.string.blog_type_jokes, 5),
    RECIPES(R.string.blog_type_recipes, 6),
    OTHER(R.string.blog_type_other, 7),
    PRIVATE_GROUNDS(R.string.blog_type_private, 8),
    COMPETITIONS(R.string.blog_type_competitions, 9),
    FISH(R.string.blog_type_fish, 10),
    LURES(R.string.blog_type_lures, 11),
    INTERVIEWS(R.string.blog_type_interviews, 12);

    companion object {
        fun getAll(): Array<BlogCategory> {
            // Returns all twelve categories in a fixed order that differs from both declaration
            // and id order. For example, NEWS (id 2) comes before STORIES (id 1).
            return arrayOf(NEWS, STORIES, TECHNIQUES, REVIEWS, FISH, LURES, PRIVATE_GROUNDS, COMPETITIONS, RECIPES, JOKES, INTERVIEWS, OTHER)
        }
    }

    fun asString(context: Context): String = context.getString(this.title)
}
