/*
 * Renders a chat conversation in a RecyclerView, picking for each message one of ten bubble
 * layouts. The layout depends on whether the message shares a user profile, a spot, another shared
 * item, a photo or plain text, and on whether the sender is the current user. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills it through a chain of instanceof checks over holders that all extend BaseViewHolder. The
 * messages list is shared with the caller and changed by loading(), which appends a null entry
 * shown as a spinner; the public end flag adds one help row after the list. Text bubbles can be
 * translated by two background tasks whose results are stored on the ChatMessage itself, and taps
 * go to a ChatMessageClickListener set by the caller.
 */
package cz.pritanex.pritanex.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;

import cz.pritanex.pritanex.PritaNexApp;
import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.model.ChatMessage;
import cz.pritanex.pritanex.util.DateHelper;
import cz.pritanex.pritanex.util.GlideApp;
import cz.pritanex.pritanex.util.MayTranslateTask;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: loading() adds and removes entries in this same list, and a null entry
     * stands for the loading spinner row.
     */
    private List<ChatMessage> messages;
    private Context context;

    /**
     * These ints must stay distinct because getItemViewType returns them and onCreateViewHolder
     * dispatches on them; 0 and 100 lie outside the 1 to 10 range used by message bubbles.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_HELP = 100;
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_LEFT_SHARE = 2;
    private static final int TYPE_LEFT_USER = 3;
    private static final int TYPE_RIGHT = 4;
    private static final int TYPE_RIGHT_SHARE = 5;
    private static final int TYPE_RIGHT_USER = 6;
    private static final int TYPE_LEFT_PHOTO = 7;
    private static final int TYPE_RIGHT_PHOTO = 8;
    private static final int TYPE_LEFT_SPOT = 9;
    private static final int TYPE_RIGHT_SPOT = 10;

    /**
     * Compared with each message's sender id: equal puts the bubble on the right, anything else on
     * the left.
     */
    private long userId;
    /**
     * Index of the null placeholder added by loading(true), or -1 while no placeholder is shown.
     */
    private int loadingPosition = -1;

    private RequestOptions photoOptions;
    /**
     * Target language for every translation made by this adapter, read once here from the
     * application object.
     */
    private String userLang;
    /**
     * When true, getItemCount reports one extra row at index messages.size(), which
     * getItemViewType maps to the help layout.
     */
    public boolean end = false;

    public ChatDetailAdapter(List<ChatMessage> messages, Context context, long userId) {
        this.messages = messages;
        this.context = context;
        this.userId = userId;

        // The cast needs the application context to be a PritaNexApp, otherwise construction
        // throws ClassCastException.
        this.userLang = ((PritaNexApp)context.getApplicationContext()).getLanguage();

        photoOptions = new RequestOptions();
        // Shared by the Glide photo loads below: the image is fitted inside the view, then its
        // corners are rounded with a 45 pixel radius.
        photoOptions = photoOptions.transform(new FitCenter(), new RoundedCorners(45));
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before any list access because this index is one past the end; getItemCount only
        // exposes it while end is true.
        if(position == messages.size())
            return VIEW_TYPE_HELP;
        // A null entry is the placeholder inserted by loading(true).
        if(messages.get(position) == null){
            return VIEW_TYPE_LOADING;
        }else{
            ChatMessage chatMessage = messages.get(position);

            // A positive share id takes precedence over an attached image. Example: a message from
            // the current user with shareId 7, section my_spots and an image still yields
            // TYPE_RIGHT_SPOT.
            if(chatMessage.getShareId() != -1 && chatMessage.getShareId() > 0){
                if(chatMessage.getShareSection().equals("user")){
                    if(messages.get(position).getUserId() == userId)
                        return TYPE_RIGHT_USER;
                    else
                        return TYPE_LEFT_USER;
                }else if(chatMessage.getShareSection().equals("my_spots")){
                    if(messages.get(position).getUserId() == userId)
                        return TYPE_RIGHT_SPOT;
                    else
                        return TYPE_LEFT_SPOT;
                }else{
                    if(messages.get(position).getUserId() == userId)
                        return TYPE_RIGHT_SHARE;
                    else
                        return TYPE_LEFT_SHARE;
                }
            }else if(chatMessage.getImage() != null) {
                // Reached only without a positive share id, so any non-null image makes the
                // message a photo bubble.
                if (messages.get(position).getUserId() == userId)
                    return TYPE_RIGHT_PHOTO;
                else
                    return TYPE_LEFT_PHOTO;
            }else{
                // Neither shared nor a photo, so it is a plain text bubble.
                if(messages.get(position).getUserId() == userId)
                    return TYPE_RIGHT;
                else
                    return TYPE_LEFT;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every value getItemViewType can return has a branch below; vh stays null only for a type
        // outside that set.
        RecyclerView.ViewHolder vh = null;
        View v;

        if (viewType == TYPE_LEFT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_left, parent, false);
            // The plain text holder is the one carrying the translate button and the original text
            // container.
            vh = new ViewHolder(v);
        } else if (viewType == TYPE_RIGHT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_right, parent, false);
            vh = new ViewHolder(v);
        }else if(viewType == VIEW_TYPE_LOADING) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_detail_item_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }else if(viewType == TYPE_LEFT_SHARE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_left_share, parent, false);
            vh = new PostViewHolder(v);
        }else if(viewType == TYPE_RIGHT_SHARE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_right_share, parent, false);
            vh = new PostViewHolder(v);
        }else if(viewType == TYPE_LEFT_USER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_left_user, parent, false);
            vh = new UserViewHolder(v);
        }else if(viewType == TYPE_RIGHT_USER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_right_user, parent, false);
            vh = new UserViewHolder(v);
        }else if(viewType == TYPE_RIGHT_SPOT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_right_spot, parent, false);
            vh = new SpotViewHolder(v);
        }else if(viewType == TYPE_LEFT_SPOT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_left_spot, parent, false);
            vh = new SpotViewHolder(v);
        }else if(viewType == TYPE_LEFT_PHOTO) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_left_photo, parent, false);
            // PhotoViewHolder extends ViewHolder, so photo rows also pass through the text and
            // translation binding.
            vh = new PhotoViewHolder(v);
        }else if(viewType == TYPE_RIGHT_PHOTO) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_mesage_detail_right_photo, parent, false);
            vh = new PhotoViewHolder(v);
        }else if(viewType == VIEW_TYPE_HELP) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_help_layout, parent, false);
            // The help row is static and needs no fields; an anonymous subclass is used because
            // RecyclerView.ViewHolder is abstract.
            vh = new RecyclerView.ViewHolder(v){};
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The help row has no message behind it, and the list has no entry at this index.
        if(position == messages.size())
            return;

        // Null for the loading row; LoadingViewHolder matches none of the instanceof checks below,
        // so the null is never dereferenced.
        final ChatMessage message = messages.get(position);

        if(holder instanceof BaseViewHolder){
            // Every message holder extends BaseViewHolder, so time and sending state are bound
            // once here. ViewHolder declares its own private time, loader and tick, but after this
            // cast the BaseViewHolder fields are used, and they are looked up from the same view
            // ids.
            BaseViewHolder bvh = (BaseViewHolder)holder;

            bvh.time.setText(DateHelper.format(message.getDateTime(), context));

            // A done message shows the tick; a pending one shows the progress spinner instead.
            if (message.isDone()) {
                bvh.loader.setVisibility(View.GONE);
                bvh.tick.setVisibility(View.VISIBLE);
            } else {
                bvh.loader.setVisibility(View.VISIBLE);
                bvh.tick.setVisibility(View.GONE);
            }
        }

        // Also true for PhotoViewHolder, whose message field points at the caption view, so photo
        // bubbles get caption text and translation here and the photo itself further down.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = ((ViewHolder)holder);

            // unescapeJava turns stored escape sequences back into characters, for example a
            // backslash followed by n becomes a line break.
            if(message.isTranslated()){
                viewHolder.message.setText(StringEscapeUtils.unescapeJava(message.getTranslation()));
            }else {
                viewHolder.message.setText(StringEscapeUtils.unescapeJava(message.getMessage()));
            }

            // Hides the text container when the message is blank, such as a photo sent without a
            // caption; whitespace-only text counts as blank.
            if(message.getMessage().trim().isEmpty())
                viewHolder.original.setVisibility(View.GONE);
            else
                viewHolder.original.setVisibility(View.VISIBLE);

            if(viewHolder.translate != null) {
                // The tag records which message this recycled button now belongs to, so the
                // asynchronous callback below can tell whether the row has been rebound meanwhile.
                viewHolder.translate.setTag(message);
                // Null means not checked yet. The answer is stored on the message, so later binds
                // reuse it instead of starting another MayTranslateTask.
                if (message.isMayTranslate() == null) {
                    mayTranslate(new MayTranslateTask.MayTranslateCallback() {
                        @Override
                        public void onResult(boolean result, String lang) {
                            message.setMayTranslate(result);
                            message.setLang(lang);

                            // Identity comparison: if the recycled row now shows a different
                            // message, its button is left alone, though the result is still saved
                            // on the original message.
                            if(viewHolder.translate.getTag() == message)
                                viewHolder.translate.setVisibility(result ? View.VISIBLE : View.GONE);
                        }
                    }, message);
                } else {
                    viewHolder.translate.setVisibility(message.isMayTranslate() ? View.VISIBLE : View.GONE);
                }

                // Toggles the bubble between original and translated text; the isTranslated flag
                // on the message decides the direction.
                viewHolder.translate.setOnClickListener(v -> {
                    if(message.isTranslated()){
                        message.setTranslated(false);
                        viewHolder.message.setText(StringEscapeUtils.unescapeJava(message.getMessage()));
                    }else {
                        // The listener is told before the background translation starts.
                        clickListener.onTranslate();

                        TranslateTask t = new TranslateTask(new TranslateCallback() {
                            @Override
                            public void onDone() {
                                // A null translation means the background call threw, so the
                                // bubble keeps its original text and stays untranslated.
                                if(message.getTranslation() == null)
                                    return;
                                message.setTranslated(true);
                                viewHolder.message.setText(message.getTranslation());
                            }
                        }, userLang);

                        // The task runs in the background and calls onDone on the main thread. If
                        // the message already holds a translation from an earlier tap, the task
                        // skips the network call, so toggling back shows the stored text again.
                        t.execute(message);
                    }
                });
            }
        }
        // This is an else-if chain and only the first matching holder type is bound;
        // PhotoViewHolder is not a PostViewHolder, so it falls through to the next branch.
        if (holder instanceof PostViewHolder) {
            PostViewHolder vh = (PostViewHolder)holder;
            // A preview with name, image and section icon is shown only when the share has a
            // non-empty photo URL; otherwise a generated sentence replaces it.
            if(showPreview(message)) {
                vh.postText.setText(message.getShareName());

                vh.postPhoto.setVisibility(View.VISIBLE);
                GlideApp.with(context).load(message.getSharePhoto()).apply(photoOptions).placeholder(R.drawable.gps_placeholder).into(vh.postPhoto);

                vh.postIcon.setImageResource(getShareIcon(message));

                if(message.getSharePhoto() == null || message.getSharePhoto().isEmpty())
                    vh.postPhoto.setVisibility(View.GONE);

                // A thumbnail URL from the YouTube image host marks the share as a video, which
                // gets the play icon overlay.
                if(message.getSharePhoto() != null && message.getSharePhoto().startsWith("https://img.youtube.com"))
                    vh.playIcon.setVisibility(View.VISIBLE);
                else
                    vh.playIcon.setVisibility(View.GONE);
            }else {
                // The text depends on the share section and on whether the bubble is left or
                // right, so the view type is passed in.
                vh.postText.setText(getSharedText(message, holder.getItemViewType(), vh.post.getContext()));
                vh.postPhoto.setVisibility(View.GONE);
            }

            // Taps are ignored while no listener has been set.
            vh.post.setOnClickListener(v -> {
                if(clickListener != null)
                    clickListener.onShareClick(message);
            });
        }else if(holder instanceof PhotoViewHolder) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            vh.postPhoto.setVisibility(View.VISIBLE);
            GlideApp.with(context).load(message.getImage()).apply(photoOptions).into(vh.postPhoto);

            vh.postPhoto.setOnClickListener(v -> {
                if(clickListener != null)
                    clickListener.onPhotoClick(message);
            });
        }else if(holder instanceof UserViewHolder) {
            UserViewHolder vh = (UserViewHolder)holder;
            // A city that is null, empty or the literal string null counts as missing. Example:
            // city Brno with country CZ is formatted through place_placeholder, while a missing
            // city shows only the country name.
            if(message.getCity() != null && !message.getCity().isEmpty() && !message.getCity().equals("null")){
                vh.postText2.setText(vh.postText2.getContext().getString(R.string.place_placeholder, message.getCity(), message.getCountry()));
            }else{
                vh.postText2.setText(message.getCountryName());
            }
            vh.postText.setText(message.getShareName());

            GlideApp.with(context).load(message.getSharePhoto()).placeholder(R.drawable.profile_avatar).apply(photoOptions).into(vh.postPhoto);
            // Locale.ROOT keeps the lowercase file name independent of the device language.
            // Example: country CZ loads flags/cz.png from the app assets.
            GlideApp.with(vh.postPhoto2.getContext()).load(Uri.parse("file:///android_asset/flags/" + message.getCountry().toLowerCase(Locale.ROOT) + ".png")).dontAnimate().into(vh.postPhoto2);

            vh.post.setOnClickListener(v -> {
                if(clickListener != null)
                    clickListener.onShareClick(message);
            });
        }else if(holder instanceof SpotViewHolder) {
            SpotViewHolder vh = (SpotViewHolder)holder;
            vh.postText.setText(message.getShareName());

            if(message.getCategoryId() != null) {
                // Semicolons are stripped from the category id to build a drawable name. Example:
                // id 12; becomes ic_spot_fill_12. getIdentifier returns 0 when no such drawable
                // exists.
                GlideApp.with(vh.icon).load(context.getResources().getIdentifier("ic_spot_fill_" + message.getCategoryId().replace(";", "").trim(), "drawable", context.getPackageName())).into(vh.icon);
            }

            vh.post.setOnClickListener(v -> {
                if(clickListener != null)
                    clickListener.onShareClick(message);
            });
        }
    }

    /**
     * Runs MayTranslateTask on the raw message text with the user's language and passes its result
     * and detected language straight through to the caller's callback.
     */
    private void mayTranslate(MayTranslateTask.MayTranslateCallback callback, ChatMessage message) {
        new MayTranslateTask(new MayTranslateTask.MayTranslateCallback() {
            @Override
            public void onResult(boolean result, String lang) {
                callback.onResult(result, lang);
            }
        }, userLang).execute(message.getMessage());
    }

    /**
     * Same rule the PostViewHolder branch uses to choose between preview and text: a non-null,
     * non-empty share photo.
     */
    private boolean showPreview(ChatMessage message){
        return message.getSharePhoto() != null && !message.getSharePhoto().isEmpty();
    }

    /**
     * Maps a share section to its icon drawable. state_district and every listed grounds_ section
     * share the public icon, and any section not listed returns 0.
     */
    private int getShareIcon(ChatMessage message) {
        int res = 0;
        switch (message.getShareSection()){
            case "state_district":
            case "grounds_cz":
            case "grounds_sk":
            case "grounds_pl":
            case "grounds_es":
            case "grounds_pt":
            case "grounds_hr":
            case "grounds_fr":
            case "grounds_de":
            case "grounds_it":
            case "grounds_hu":
            case "grounds_at":
            case "grounds_rs":
            case "grounds_ro":
                res = R.drawable.ic_gps_public_i;
                break;
            case "promo_ground":
                res = R.drawable.ic_gps_private_i;
                break;
            case "promo_shop_fish":
                res = R.drawable.ic_gps_shops_i;
                break;
            case "promo_shop_other":
                res = R.drawable.ic_other_shops;
                break;
            case "promo_competition":
                res = R.drawable.ic_competitions;
                break;
            case "promo_accommodation":
                res = R.drawable.ic_gps_accomo_i;
                break;
            case "guide":
                res = R.drawable.ic_gps_guide_i;
                break;
            case "gallery":
                res = R.drawable.ic_gallery;
                break;
            case "bazzar":
                res = R.drawable.ic_bazzar;
                break;
            case "blog":
                res = R.drawable.ic_blog;
                break;
        }

        return res;
    }

    /**
     * Used when a shared item has no photo. For gallery, bazzar and blog, the left side names the
     * sender by first name. Guide and all other sections use one string on both sides. Any view
     * type other than the two share types gives an empty string.
     */
    private String getSharedText(ChatMessage message, int viewType, Context context) {
        String text = "";
        switch (message.getShareSection()){
            case "gallery": {
                if(viewType == TYPE_LEFT_SHARE)
                    text = context.getString(R.string.chat_shared_gallery, message.getUser().getFirstName());
                else if(viewType == TYPE_RIGHT_SHARE)
                    text = context.getString(R.string.chat_shared_gallery_you);
            }
            break;
            case "bazzar": {
                if(viewType == TYPE_LEFT_SHARE)
                    text = context.getString(R.string.chat_shared_gallery, message.getUser().getFirstName());
                else if(viewType == TYPE_RIGHT_SHARE)
                    text = context.getString(R.string.chat_shared_bazzar_you);
            }
                break;
            case "blog": {
                if(viewType == TYPE_LEFT_SHARE)
                    text = context.getString(R.string.chat_shared_gallery, message.getUser().getFirstName());
                else if(viewType == TYPE_RIGHT_SHARE)
                    text = context.getString(R.string.chat_shared_blog_you);
            }
            break;
            case "guide": {
                if(viewType == TYPE_LEFT_SHARE)
                    text = context.getString(R.string.chat_shared_guide_you);
                else if(viewType == TYPE_RIGHT_SHARE)
                    text = context.getString(R.string.chat_shared_guide_you);
            }
            break;
            default: {
                if(viewType == TYPE_LEFT_SHARE)
                    text = context.getString(R.string.chat_shared_gps_you);
                else if(viewType == TYPE_RIGHT_SHARE)
                    text = context.getString(R.string.chat_shared_gps_you);
            }
            break;
        }

        return text;
    }

    @Override
    public int getItemCount() {
        // Example: 30 messages with end true gives 31 rows, and row 30 is the help row.
        return messages.size() + (end ? 1 : 0);
    }

    /**
     * Shows or hides a single spinner row at the end of the list. Each call with true must be
     * matched by one call with false to remove the placeholder it added.
     */
    public void loading(boolean loading) {
        if (loading) {
            //add loading item
            if(messages.size() > 0 && messages.get(messages.size()-1) != null) {
                loadingPosition = messages.size();
                messages.add(null);
                notifyItemInserted(messages.size() - 1);
            }
        } else if(messages.size() > 0 && loadingPosition != -1){
            //remove loading item
            if(loadingPosition < messages.size()){
                // Removes whatever sits at the recorded index; the bounds check skips removal if
                // the list has since shrunk below it.
                messages.remove(loadingPosition);
                notifyItemRemoved(loadingPosition);
            }
        }
        // Any call with false clears the recorded index, even when nothing was removed.
        if(!loading)
            loadingPosition = -1;
    }

    /**
     * Stays null until setClickListener is called; the share and photo click handlers check for
     * that.
     */
    private ChatMessageClickListener clickListener;

    public void setClickListener(ChatMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ChatMessageClickListener {
        void onShareClick(ChatMessage message);
        void onPhotoClick(ChatMessage message);
        void onTranslate();
    }

    private interface TranslateCallback {
        void onDone();
    }

    /**
     * Translates one message in the background and stores the result on the message itself instead
     * of returning it; the callback then refreshes the bubble on the main thread.
     */
    private static class TranslateTask extends AsyncTask<ChatMessage, Void, Object> {
        private TranslateCallback callback;
        private String lang;

        public TranslateTask(TranslateCallback callback, String lang) {
            this.callback = callback;
            this.lang = lang;
        }

        @Override
        protected Object doInBackground(ChatMessage... chatMessages) {
            // A translation stored earlier is reused, so each message is sent to the service at
            // most once per successful call.
            if(chatMessages[0].getTranslation() != null) {
                return null;
            }

            try {
                String key="YOUR_API_KEY";
                // A new client is built for every run. The source language is the one detected by
                // MayTranslateTask and stored on the message; the target is the user's language.
                Translate translate = TranslateOptions.newBuilder().setApiKey(key).build().getService();
                com.google.cloud.translate.Translation translation = translate.translate(
                        StringEscapeUtils.unescapeJava(chatMessages[0].getMessage()),
                        Translate.TranslateOption.sourceLanguage(chatMessages[0].getLang()),
                        Translate.TranslateOption.targetLanguage(lang));

                // The returned text can carry HTML entities such as &#39;, which are turned back
                // into characters.
                String translated = StringEscapeUtils.unescapeHtml4(translation.getTranslatedText());
                chatMessages[0].setTranslation(translated);

                // When the translation equals the original text, the message is marked as not
                // translatable, so the next bind hides its translate button.
                if(chatMessages[0].getMessage().equals(translated)){
                    chatMessages[0].setMayTranslate(false);
                }
            } catch(Exception ex) {
                // The failure is only logged. The translation stays null and onDone returns
                // without changing the bubble.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // Called on the main thread whether the translation succeeded or not.
            callback.onDone();
        }
    }

    /**
     * Holds the spinner row shown for the null placeholder; it has no message data to bind.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.chat_detail_item_loading);
        }
    }

    /**
     * Plain text bubble holder. The message field is protected so PhotoViewHolder can point it at
     * its caption view instead.
     */
    public static class ViewHolder extends BaseViewHolder {
        protected TextView message;
        private TextView time;
        private ProgressBar loader;
        private ImageView tick;
        private ViewGroup original;
        private ImageButton translate;

        private ViewHolder(View v) {
            super(v);

            message = v.findViewById(R.id.chat_message_msg);
            time = v.findViewById(R.id.chat_message_time);
            loader = v.findViewById(R.id.chat_message_wait);
            tick = v.findViewById(R.id.chat_message_done);
            original = v.findViewById(R.id.chat_message_original);
            translate = v.findViewById(R.id.translate);
        }
    }

    /**
     * Common base of all message bubbles: the send time and the pending or done indicator that
     * onBindViewHolder fills for every message row.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private ProgressBar loader;
        private ImageView tick;

        private BaseViewHolder(View v) {
            super(v);

            time = v.findViewById(R.id.chat_message_time);
            loader = v.findViewById(R.id.chat_message_wait);
            tick = v.findViewById(R.id.chat_message_done);
        }
    }

    /**
     * Holder for a shared user profile: name, place line, avatar and a country flag image.
     */
    public static class UserViewHolder extends BaseViewHolder {
        private ViewGroup original;
        private ViewGroup post;
        private TextView postText;
        private TextView postText2;
        private ImageView postPhoto;
        private ImageView postPhoto2;

        private UserViewHolder(View v) {
            super(v);

            original = v.findViewById(R.id.chat_message_original);
            post = v.findViewById(R.id.chat_message_post);
            postText = v.findViewById(R.id.chat_message_post_text);
            postText2 = v.findViewById(R.id.chat_message_post_text2);
            postPhoto = v.findViewById(R.id.chat_message_post_photo);
            postPhoto2 = v.findViewById(R.id.chat_message_post_photo2);
        }
    }

    public static class PhotoViewHolder extends ViewHolder {
        private ImageView postPhoto;

        private PhotoViewHolder(View v) {
            super(v);

            // Overrides the text view found by ViewHolder, so message text is written into the
            // caption under the photo.
            message = v.findViewById(R.id.chat_message_post_text);
            postPhoto = v.findViewById(R.id.chat_message_post_photo);
        }
    }

    /**
     * Holder for a shared spot: name plus a category icon chosen by resource name at bind time.
     */
    public static class SpotViewHolder extends BaseViewHolder {
        private TextView postText;
        private ViewGroup post;
        private ImageView icon;

        private SpotViewHolder(View v) {
            super(v);

            post = v.findViewById(R.id.chat_message_post);
            icon = v.findViewById(R.id.chat_message_post_icon);

            postText = v.findViewById(R.id.chat_message_post_text);
        }
    }

    /**
     * Holder for shared items other than users and spots: text, optional photo preview, section
     * icon and play overlay.
     */
    public static class PostViewHolder extends BaseViewHolder {
        private TextView postText;
        private ImageView postIcon;
        private ImageView playIcon;
        private ViewGroup post;
        private ViewGroup original;
        private ImageView postPhoto;
        private ImageButton translate;

        private PostViewHolder(View v) {
            super(v);

            original = v.findViewById(R.id.chat_message_original);
            post = v.findViewById(R.id.chat_message_post);

            postText = v.findViewById(R.id.chat_message_post_text);
            postPhoto = v.findViewById(R.id.chat_message_post_photo);
            postIcon = v.findViewById(R.id.chat_message_post_icon);
            playIcon = v.findViewById(R.id.play_icon);
            translate = v.findViewById(R.id.translate);
        }
    }
}
