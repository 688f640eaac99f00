/*
 * Renders a fixed list of UserInfo entries as circular story bubbles in a RecyclerView and
 * forwards taps to a StoryUserClickListener supplied by the host. The first two positions are
 * special: position 0 is labelled as the viewer's own story, and position 1 shows a built-in world
 * image instead of a loaded avatar. The ring style shows whether a story exists or has already
 * been played. Avatar and country flag are loaded through GlideApp.
 */
package cz.pritanex.pritanex.adapter

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.util.GlideApp

class StoriesUsersAdapter(private val items: List<UserInfo>, private val listener: StoryUserClickListener) : RecyclerView.Adapter<StoriesUsersAdapter.ViewHolder>() {
    interface StoryUserClickListener {
        fun onRecommendedClick(position: Int)
        fun onStoryUserClick(user: UserInfo, position: Int)
        fun onStoryUserLongClick(user: UserInfo?, position: Int)
        fun onAddStory()
        fun loadMoreStoryUsers()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stories_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position] ?: return

        // Holders are recycled, so every visibility and listener below is set again on each bind.
        // play is made visible here and is hidden again only in the own-story-without-story case.
        holder.play.visibility = View.VISIBLE
        // Position 0 is the viewer's own entry: story_round_new when a story exists, otherwise
        // story_round_my, and the label is always the your_story string rather than displayName.
        if (position == 0) {
            if (item.hasStory)
                holder.circle.setBackgroundResource(R.drawable.story_round_new)
            else
                holder.circle.setBackgroundResource(R.drawable.story_round_my)
            holder.name.setText(R.string.your_story)
            holder.name.setTextColor(Color.WHITE)
        } else {
            // For other users, an already played story gets the old ring and a grey name; an
            // unplayed one gets the new ring and a white name.
            if (item.isPlayedStory) {
                holder.circle.setBackgroundResource(R.drawable.story_round_old)
                holder.name.setTextColor(Color.parseColor("#919fad"))
            } else {
                holder.circle.setBackgroundResource(R.drawable.story_round_new)
                holder.name.setTextColor(Color.WHITE)
            }
            holder.name.text = item.displayName
        }

        // Position 1 never loads photoURL or a flag. Position 0 without a story hides avatar, flag
        // and play, so only the ring and label are left.
        if (position == 1) {
            holder.flag.visibility = View.GONE
            holder.avatar.visibility = View.VISIBLE
            holder.avatar.setImageResource(R.drawable.world_stories)
        } else if (position == 0 && !item.hasStory) {
            holder.avatar.visibility = View.GONE
            holder.flag.visibility = View.GONE
            holder.play.visibility = View.GONE
        } else {
            holder.avatar.visibility = View.VISIBLE
            holder.flag.visibility = View.VISIBLE
            GlideApp.with(holder.avatar.context).load(item.photoURL).placeholder(R.drawable.profile_avatar).into(holder.avatar)
            // The flag comes from app assets named by the lower-cased country code, so country
            // "CZ" loads flags/cz.png.
            GlideApp
                    .with(holder.flag.context)
                    .load(Uri.parse("file:///android_asset/flags/${item.country.lowercase()}.png"))
                    .dontAnimate()
                    .into(holder.flag)
        }

        holder.itemView.setOnClickListener {
            listener.onStoryUserClick(item, position)
        }

        // Only positions 0 and 1 get a long-click handler, and returning true consumes the press.
        // Other positions clear the handler so a recycled holder does not keep one from an earlier
        // bind.
        if (position <= 1) {
            holder.itemView.setOnLongClickListener {
                listener.onStoryUserLongClick(item, position)
                return@setOnLongClickListener true
            }
        } else {
            holder.itemView.setOnLongClickListener(null)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up the five child views of stories_list_item once per inflated row.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val avatar: ImageView = v.findViewById(R.id.avatar)
        val flag: ImageView = v.findViewById(R.id.flag)
        val circle: View = v.findViewById(R.id.circle)
        val play: ImageView = v.findViewById(R.id.play)
    }

}
