/*
 * Final step of a blog editor: the user enters a title, attaches up to three languages with one
 * text each, and saves the blog either as a concept or as a published blog. Earlier steps pass a
 * Bundle through newInstance. onViewCreated restores the title, languages and texts from it into
 * item, whose languages and texts lists hold three slots that match by index. selectedPos names
 * the slot the description editor shows, and the text watcher, the language picker result, the
 * flag clicks and the delete listener all read or change it. Saving merges item into the Bundle,
 * BitmapTask Base64-encodes new local images, and DownloadTask posts to the add or edit endpoint,
 * with BlogUploadCallback handling the result. While the fragment is resumed, a handler runs a
 * background concept save every SAVE_DELAY.
 */
package cz.pritanex.pritanex.fragment.addblog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.HomePagesAdapter
import cz.pritanex.pritanex.dialog.SaveDialog
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.fragment.BlogFragment
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment
import cz.pritanex.pritanex.listener.LanguagesSelectListener
import cz.pritanex.pritanex.model.BlogItem
import cz.pritanex.pritanex.model.Language
import cz.pritanex.pritanex.rest.AddBlogEndpoint
import cz.pritanex.pritanex.rest.BlogDetailEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.EditBlogEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLEncoder

class AddBlogStep4Fragment : BaseFragment(), LanguagesSelectListener, SaveDialog.SaveDialogCallback {

    /**
     * Slot index 0..2 in item.languages and item.texts that the description editor shows. The flag
     * views add_blog_lang_1..3 map to 0..2, and the picker result and the text watcher both write
     * into this slot.
     */
    private var selectedPos: Int = 0

    /**
     * Editor state, created in onCreate with three null languages and three empty texts.
     * createItem sets id and name before each save, and editItemToBundle sets id after a concept
     * save.
     */
    private var item: BlogItem? = null
    /**
     * Bundle from the earlier steps, read from argument "data". upload and goingBack change it in
     * place, so keys written by one save stay for the next one, and back navigation hands it to
     * the target fragment.
     */
    private var data: Bundle? = null
    /**
     * When true, the next exit() leaves at once instead of opening SaveDialog. saveDialogOnDismiss
     * resets it to false.
     */
    private var exit: Boolean = false

    /**
     * Length of the editor's visible text, compared with MIN_INPUT to switch between the counters
     * and the save button background.
     */
    private var inputSize: Int = 0
    private lateinit var handler: Handler
    /**
     * The pending autosave. It is null while paused, so onPause and onDestroy only remove a
     * callback that was actually posted.
     */
    private var saveRunnable: Runnable? = null

    // Removes the selected language and shifts the following languages and texts one slot left
    private val onDeleteClickListener = View.OnClickListener {
        // Slots stay filled from index 0 without gaps. For example, with languages [de, en, fr]
        // and selectedPos 0, deleting gives [en, fr, null], and the texts shift the same way with
        // "" in the last slot.
        item?.let {
            // An empty selected slot makes the click do nothing.
            if (it.languages[selectedPos] != null) {
                if (selectedPos == 0) {
                    it.languages[0] = it.languages[1]
                    it.languages[1] = it.languages[2]
                    it.languages[2] = null
                    it.texts[0] = it.texts[1]
                    it.texts[1] = it.texts[2]
                    it.texts[2] = ""
                } else if (selectedPos == 1) {
                    it.languages[1] = it.languages[2]
                    it.languages[2] = null
                    it.texts[1] = it.texts[2]
                    it.texts[2] = ""
                } else if (selectedPos == 2) {
                    it.languages[2] = null
                    it.texts[2] = ""
                }
                // Resets the flags from the left. The first empty slot shows the add icon and the
                // slots after it are hidden, so only one add icon is visible. With no language at
                // all, the save button also returns to blog_next.
                if (it.languages[0] == null) {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).setImageResource(R.drawable.ic_blog_add_lang)
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).setImageResource(0)
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).setImageResource(0)

                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).visibility = View.GONE
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.add_blog_save).setBackgroundResource(R.drawable.blog_next)
                }
                if (it.languages[1] == null) {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).setImageResource(R.drawable.ic_blog_add_lang)
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).setImageResource(0)
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).visibility = View.GONE
                }
                if (it.languages[2] == null) {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).setImageResource(R.drawable.ic_blog_add_lang)
                }

                // After a delete the editor always returns to slot 0. All flags are dimmed first,
                // and the first flag is highlighted again if it still has a language.
                selectedPos = 0

                requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 0.5f
                requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 0.5f
                requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 0.5f
                if (it.languages[0] != null) {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 1f
                    // The text watcher is attached by now, so this setText also stores the text
                    // back into texts[0] as Linkified HTML.
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(it.texts[0]))
                    context?.let { ctx ->
                        GlideApp.with(ctx).load(Uri.parse("file:///android_asset/flags/${it.languages[0]!!.iso.lowercase()}.png")).dontAnimate().into(requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1))
                    }
                } else {
                    // With no language left, the editor is disabled and the delete button hidden.
                    // The watcher still stores this single space into texts[0].
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(" ")
                    requireView().findViewById<EditText>(R.id.blog_add_description).isEnabled = false
                    requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang).visibility = View.GONE
                }
                // Slots 1 and 2 reload their flags because a delete in front of them moved their
                // languages one index to the left.
                if (it.languages[1] != null) {
                    context?.let { ctx ->
                        GlideApp.with(ctx).load(Uri.parse("file:///android_asset/flags/${it.languages[1]!!.iso.lowercase()}.png")).dontAnimate().into(requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2))
                    }
                }
                if (it.languages[2] != null) {
                    context?.let { ctx ->
                        GlideApp.with(ctx).load(Uri.parse("file:///android_asset/flags/${it.languages[2]!!.iso.lowercase()}.png")).dontAnimate().into(requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            data = it.getBundle("data")
        }
        // Exactly three slots are created here, and every fixed index from 0 to 2 used in this
        // class relies on that size.
        item = BlogItem().apply {
            languages = mutableListOf(null, null, null)
            texts = mutableListOf("", "", "")
        }
        // The no-argument Handler uses the looper of the calling thread, here the main thread, so
        // SaveRunnable runs on the UI thread.
        handler = Handler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_blog_step4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is read from name_1, the same key that upload and goingBack write.
        requireView().findViewById<EditText>(R.id.add_blog_title).setText(data?.getString("name_1"))
        item?.let {
            // Language ids are stored as ";id;", and removing the semicolons gives the number,
            // e.g. ";7;" gives 7. A missing key gives null, and text that is not a number after
            // stripping makes parseInt throw NumberFormatException.
            val lang1 = data?.let { if (it.getString("gallery_filter_item_ids_language") != null) Integer.parseInt(it.getString("gallery_filter_item_ids_language")!!.replace(";", "")) else null }
            val lang2 = data?.let { if (it.getString("gallery_filter_item_2_ids_language") != null) Integer.parseInt(it.getString("gallery_filter_item_2_ids_language")!!.replace(";", "")) else null }
            val lang3 = data?.let { if (it.getString("gallery_filter_item_3_ids_language") != null) Integer.parseInt(it.getString("gallery_filter_item_3_ids_language")!!.replace(";", "")) else null }

            // Texts are copied from data as they are. goingBack writes them there as HTML, while
            // upload writes URL-encoded text under the same keys.
            it.texts[0] = data?.getString("text")
            it.texts[1] = data?.getString("text_2")
            it.texts[2] = data?.getString("text_3")

            // For every known language whose id matches one of the three ids, selectedPos is set
            // to its slot before onSelectLanguages, which stores the language there and clears the
            // editor. The following setText shows that slot's text. The watcher is added only
            // after this loop, so these setText calls leave item.texts unchanged. The slot shown
            // at the end depends on the order of callback.languages.
            callback.languages.forEach {lang ->
                if (lang1 != null && lang.id.toInt() == lang1) {
                    selectedPos = 0
                    onSelectLanguages(mutableListOf(lang))
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(it.texts[0]))
                } else if (lang2 != null && lang.id.toInt() == lang2) {
                    selectedPos = 1
                    onSelectLanguages(mutableListOf(lang))
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(it.texts[1]))
                } else if (lang3 != null && lang.id.toInt() == lang3) {
                    selectedPos = 2
                    onSelectLanguages(mutableListOf(lang))
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(it.texts[2]))
                }
            }

            // Counts the plain characters in the editor, which holds the last restored slot, not
            // the length of the stored HTML.
            inputSize = requireView().findViewById<EditText>(R.id.blog_add_description).text.length
            updateCounter()
        }

        // The flags pass 1-based positions, and onClickLanguage turns them into slot indexes 0..2.
        requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).setOnClickListener { onClickLanguage(1) }
        requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).setOnClickListener { onClickLanguage(2) }
        requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).setOnClickListener { onClickLanguage(3) }

        requireView().findViewById<EditText>(R.id.blog_add_description).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Each change reads the whole editor, turns detectable addresses into links, converts
            // the result to HTML and stores it in the selected slot. Any code that switches slots
            // must therefore set selectedPos before calling setText.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val editable = SpannableString(requireView().findViewById<EditText>(R.id.blog_add_description).text)
                Linkify.addLinks(editable, Linkify.ALL)
                val linksText: String = Html.toHtml(editable)
                item?.texts?.set(selectedPos, linksText)
                inputSize = s?.length ?: 0
                updateCounter()
            }
        })
        // The save button publishes and must pass validate first. The concept row uploads a
        // concept without validation.
        requireView().findViewById<Button>(R.id.add_blog_save).setOnClickListener { save(false, false) }
        requireView().findViewById<LinearLayout>(R.id.add_blog_concept).setOnClickListener { save(true, false) }
        requireView().findViewById<LinearLayout>(R.id.add_blog_back).setOnClickListener { callback.triggerBackPress() }

        requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang).setOnClickListener(onDeleteClickListener)
        requireView().findViewById<Button>(R.id.blog_add_added_close).setOnClickListener { exitOnFinish() }
        // Posting waits for layout so the height is known. minimumHeight is then fixed to that
        // height, and after that focus and the soft keyboard go to the title field.
        requireView().findViewById<LinearLayout>(R.id.add_blog_scroll_root).post {
            requireView().findViewById<LinearLayout>(R.id.add_blog_scroll_root).run { minimumHeight = height }

            requireView().findViewById<EditText>(R.id.add_blog_title).post {
                requireView().findViewById<EditText>(R.id.add_blog_title).requestFocus()
                (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(requireView().findViewById<EditText>(R.id.add_blog_title), InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // View.setOnScrollChangeListener needs API 23. On older versions the floating counter only
        // changes when updateCounter runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The floating counter only follows scrolling while the text is still shorter than
            // MIN_INPUT.
            requireView().findViewById<ScrollView>(R.id.root_scroll).setOnScrollChangeListener { _: View?, _: Int, scrollY: Int, _: Int, _: Int  ->
                if(inputSize < MIN_INPUT) showHideCounters(scrollY)
            }
        }

        // Runs updateCounter after every layout pass, e.g. when the keyboard resizes the window.
        // The null checks skip it once the views are gone.
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.root).viewTreeObserver.addOnGlobalLayoutListener {
            if(this.view?.findViewById<FrameLayout>(R.id.add_blog_length_c2) != null && this.view?.findViewById<ScrollView>(R.id.root_scroll) != null) updateCounter()
        }
    }

    /**
     * Hides the floating counter add_blog_length_c2 once the inline counter add_blog_length_c is
     * fully within the visible scroll range. Example: scrollY 400 plus a scroll height of 1000
     * gives 1400, and a counter at y 1300 with height 60 ends at 1360, so the floating counter is
     * hidden.
     */
    private fun showHideCounters(scrollY: Int) {
        if(scrollY + requireView().findViewById<ScrollView>(R.id.root_scroll).height > requireView().findViewById<FrameLayout>(R.id.add_blog_length_c).y + requireView().findViewById<FrameLayout>(R.id.add_blog_length_c).height)
            requireView().findViewById<FrameLayout>(R.id.add_blog_length_c2).visibility = View.GONE
        else
            requireView().findViewById<FrameLayout>(R.id.add_blog_length_c2).visibility = View.VISIBLE
    }

    /**
     * At MIN_INPUT characters or more, both counters disappear and the save button gets
     * register_next. Below that, the inline counter shows text such as "320/1500", and the
     * floating copy shows or hides depending on the scroll position.
     */
    private fun updateCounter(){
        if(inputSize >= MIN_INPUT) {
            requireView().findViewById<FrameLayout>(R.id.add_blog_length_c2).visibility = View.GONE
            // INVISIBLE, unlike GONE, keeps the inline counter's space in the layout.
            requireView().findViewById<FrameLayout>(R.id.add_blog_length_c).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.add_blog_save).setBackgroundResource(R.drawable.register_next)
        } else {
            requireView().findViewById<FrameLayout>(R.id.add_blog_length_c).visibility = View.VISIBLE
            showHideCounters(requireView().findViewById<ScrollView>(R.id.root_scroll).scrollY)
            requireView().findViewById<TextView>(R.id.add_blog_length).text = "$inputSize/$MIN_INPUT"
            requireView().findViewById<TextView>(R.id.add_blog_length2).text = "$inputSize/$MIN_INPUT"
            requireView().findViewById<Button>(R.id.add_blog_save).setBackgroundResource(R.drawable.blog_next)
        }
    }

    /**
     * A new configuration changes the layout and scroll height, so the counters are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateCounter()
    }

    /**
     * pos is 1-based. An empty slot opens the language picker, and its answer reaches
     * onSelectLanguages with selectedPos already set here. A filled slot is highlighted and its
     * text loaded into the editor, where the watcher keeps writing into the same slot.
     */
    private fun onClickLanguage(pos: Int) {
        when (pos) {
            1 -> {
                selectedPos = 0
                if (item!!.languages[0] == null) {
                    val languagesPickerFragment = LanguagesPickerFragment.newInstance(5, null, getSelectedLanguages(0))
                    // The picker is a child of this fragment, which lets its result reach
                    // onSelectLanguages.
                    languagesPickerFragment.show(childFragmentManager, languagesPickerFragment.javaClass.simpleName)
                } else {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 1f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 0.5f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 0.5f
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(item!!.texts[selectedPos]))
                }
            }
            2 -> {
                selectedPos = 1
                if (item!!.languages[1] == null) {
                    val languagesPickerFragment = LanguagesPickerFragment.newInstance(5, null, getSelectedLanguages(1))
                    languagesPickerFragment.show(childFragmentManager, languagesPickerFragment.javaClass.simpleName)
                } else {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 0.5f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 1f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 0.5f
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(item!!.texts[selectedPos]))
                }
            }
            3 -> {
                selectedPos = 2
                if (item!!.languages[2] == null) {
                    val languagesPickerFragment = LanguagesPickerFragment.newInstance(5, null, getSelectedLanguages(2))
                    languagesPickerFragment.show(childFragmentManager, languagesPickerFragment.javaClass.simpleName)
                } else {
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 0.5f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 0.5f
                    requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 1f
                    requireView().findViewById<EditText>(R.id.blog_add_description).setText(Html.fromHtml(item!!.texts[selectedPos]))
                }
            }
        }
        // Removes any error shown on the editor after the switch.
        requireView().findViewById<EditText>(R.id.blog_add_description).error = null
    }

    /**
     * Returns the ISO codes of the filled slots other than pos, with "" in empty or excluded
     * positions. For example, [de, null, fr] with pos 2 gives ["de", "", ""].
     */
    private fun getSelectedLanguages(pos: Int): Array<String> {
        val selectedLanguages: Array<String> = arrayOf("", "", "")
        item?.let {
            if (it.languages[0] != null && pos != 0) selectedLanguages[0] = it.languages[0]!!.iso
            if (it.languages[1] != null && pos != 1) selectedLanguages[1] = it.languages[1]!!.iso
            if (it.languages[2] != null && pos != 2) selectedLanguages[2] = it.languages[2]!!.iso
        }
        return selectedLanguages
    }

    /**
     * Only the first picked language is used, and it is stored in slot selectedPos, so callers set
     * selectedPos first. An empty list changes nothing. The editor is cleared and enabled for the
     * new slot, and once the watcher is attached this clearing also overwrites that slot's text.
     */
    override fun onSelectLanguages(languages: List<Language>) {
        if (languages.isEmpty()) return
        var imageView: ImageView? = null
        when (selectedPos){
            0 -> imageView = requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1)
            1 -> imageView = requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2)
            2 -> imageView = requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3)
        }
        requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang).visibility = View.VISIBLE

        requireView().findViewById<EditText>(R.id.blog_add_description).setText("")
        requireView().findViewById<EditText>(R.id.blog_add_description).isEnabled = true
        if (imageView != null) {
            context?.let {
                GlideApp.with(it).load(Uri.parse("file:///android_asset/flags/${languages[0].iso.lowercase()}.png")).dontAnimate().into(imageView)
            }
        }
        (item?.languages)!![selectedPos] = languages[0]
        // Filling a slot shows the next flag so one more language can be added. Slot 2 has no next
        // flag.
        if (selectedPos == 0) {
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).visibility = View.VISIBLE
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 1f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 0.5f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 0.5f
        }
        if (selectedPos == 1) {
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).visibility = View.VISIBLE
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 0.5f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 1f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 0.5f
        }
        if (selectedPos == 2) {
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_1).alpha = 0.5f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_2).alpha = 0.5f
            requireView().findViewById<CircleImageView>(R.id.add_blog_lang_3).alpha = 1f
        }
    }

    /**
     * createItem runs first so the id and title in item match the screen. A concept is always
     * uploaded. A publish is uploaded only when validate passes, and when it fails afterUpload
     * never runs.
     */
    private fun save(concept: Boolean, background: Boolean = false, afterUpload: (() -> Unit)? = null) {
        item?.let {
            createItem(it)
            // Without arguments data is null, and a new Bundle collects the upload fields instead.
            if (data == null) data = Bundle()
            if (concept) {
                upload(data!!, true, background, afterUpload)
            } else if (validate(it)) {
                upload(data!!, false, background, afterUpload)
            }
        }
    }

    /**
     * The first call while visible only asks through SaveDialog and sets exit, so the next call
     * leaves. Leaving pops the back stack up to and including AddBlogStep1Fragment, then binds
     * POSITION_BLOG with BIND_TYPE_REFRESH_CURRENT.
     */
    private fun exit() {
        if(isVisible && !exit) {
            SaveDialog.newInstance().show(childFragmentManager, SaveDialog::class.java.simpleName)
            exit = true
        } else {
            val mainFragmentManager = (activity as MainActivity).mainFragmentManager
            fragmentManager?.popBackStackImmediate(AddBlogStep1Fragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mainFragmentManager.bindItem(HomePagesAdapter.POSITION_BLOG, Bundle().apply {
                putInt("bind_type", BlogFragment.BIND_TYPE_REFRESH_CURRENT)
            })
        }
    }

    /**
     * Setting exit before exit() makes it take the leaving branch instead of opening the dialog
     * again.
     */
    override fun saveDialogOnDiscard() {
        exit = true
        exit()
    }

    /**
     * Closing the dialog without a choice brings the confirmation back for the next exit attempt.
     */
    override fun saveDialogOnDismiss() {
        exit = false
    }

    /**
     * The dialog was opened by exit(), which already set exit to true. So the exit() passed as
     * afterUpload leaves directly once the upload reports success or error.
     */
    override fun saveDialogOnSave() {
        save(true, false) { exit() }
    }

    /**
     * Spins add_blog_clock around its centre, one turn every 700 ms, until it is called with
     * false. It is internal so that BlogUploadCallback can stop it.
     */
    internal fun animateClock(run: Boolean) {
        if (run) {
            val rotate = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
            rotate.interpolator = LinearInterpolator()
            rotate.duration = 700
            rotate.repeatCount = Animation.INFINITE
            requireView().findViewById<ImageView>(R.id.add_blog_clock).startAnimation(rotate)
        } else {
            requireView().findViewById<ImageView>(R.id.add_blog_clock).clearAnimation()
        }
    }

    /**
     * Adds the session fields, copies item's id, title and slots into data, then passes a copy of
     * data to BitmapTask. Its onProcess then posts the encoded copy with DownloadTask. Background
     * saves skip the overlay and the spinner, so autosaves do not block the screen.
     */
    private fun upload(data: Bundle, concept: Boolean, background: Boolean, afterUpload: (() -> Unit)? = null) {
        data.run {
            putString("lang", callback.language)
            putLong("id_user", callback.loggedUser.id)
            putString("hash", callback.loggedUser.hash)
        }

        item?.run {
            if (!background) {
                requireView().findViewById<LinearLayout>(R.id.blog_add_overlay).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.blog_add_description).clearFocus()
                animateClock(true)
            }

            id?.let {
                data.putLong("id", it)
            }
            data.putString("name_1", name)
            // perex is filled with the title as well.
            data.putString("perex", name)
            // Concepts are sent with state 2, and a publish sends item.state unchanged.
            data.putInt("state", if (concept) 2 else state)

            // Slot 1 uses keys with no suffix and slots 2 and 3 use "_2" and "_3". For example,
            // languages[1] with id 7 gives "gallery_filter_item_2_ids_language" = ";7;" plus
            // "text_2". Only slots with a language are written, the keys of empty slots are
            // removed, and texts are URL-encoded as UTF-8.
            for (i in 1..languages.size) {
                val prefix = if (i == 1) "" else "_$i"
                if (languages[i-1] != null) {
                    data.putString("gallery_filter_item${prefix}_ids_language", ";${languages[i-1]!!.id};")
                    data.putString("text$prefix", URLEncoder.encode(texts[i-1], "UTF-8"))
                } else {
                    data.remove("gallery_filter_item${prefix}_ids_language")
                    data.remove("text$prefix")
                }
            }

            // BitmapTask works on a copy, so the Base64 image strings never enter data and each
            // later save starts again from the image URIs.
            BitmapTask(object : Base64Callback {
                override fun onProcess(data: Bundle) {
                    val uploadTask =
                        DownloadTask(context).setData(data).setEncode(false).setCallback(BlogUploadCallback(this@AddBlogStep4Fragment, concept, afterUpload))
                    // A null or 0 id means a new blog and goes to AddBlogEndpoint, and any other
                    // id goes to EditBlogEndpoint. Because getLong returns 0 for a missing key, a
                    // blog that was never saved counts as new.
                    val blogId = id
                    if (blogId != null && blogId != 0L) uploadTask.execute(EditBlogEndpoint(blogId)) else uploadTask.execute(AddBlogEndpoint())
                }

            }).execute(Bundle(data))
        }
    }

    /**
     * Logs user_add_content with business_profile 0 when accountType is 1 and 1 otherwise, then
     * leaves without showing the save prompt.
     */
    private fun exitOnFinish() {
        if (callback != null && callback.loggedUser != null && callback.loggedUser.userInfo != null) {
            val bundle = Bundle()
                bundle.putString("section", "blog")
                bundle.putInt("business_profile", if (callback.loggedUser.userInfo.accountType == 1) 0 else 1)
            bundle.putLong("user_id", callback.loggedUser.id)
            AnalyticsUtils.logEvent(context, "user_add_content", bundle)
        }
        exit = true
        exit()
    }

    /**
     * data.getLong returns 0 when "id" is absent, so a new blog's id becomes 0 rather than null.
     * It is null only when data itself is null.
     */
    private fun createItem(item: BlogItem) {
        item.id = data?.getLong("id")
        item.name = requireView().findViewById<EditText>(R.id.add_blog_title).text.toString()
    }

    /**
     * Checks in order: title, first language, then each filled slot's visible length against
     * MIN_INPUT, with HTML tags removed by Html.fromHtml. The first failure shows a toast,
     * switches the editor to that slot and returns false. Example: a second slot with 1200 visible
     * characters fails and selects slot 2.
     */
    private fun validate(item: BlogItem): Boolean {
        if (item.name == null || item.name!!.isEmpty()) {
            Toast.makeText(context, "Add blog name", Toast.LENGTH_LONG).show()
            return false
        } else if (item.languages[0] == null) {
            Toast.makeText(context, getString(R.string.choose_first_language), Toast.LENGTH_LONG).show()
            return false
        } else if (item.languages[0] != null && (item.texts[0] == null || Html.fromHtml(item.texts[0]).length < MIN_INPUT)) {
            // The language name is appended after the formatted message.
            Toast.makeText(context, getString(R.string.write_min_500, MIN_INPUT) + item.languages[0]!!.name, Toast.LENGTH_LONG).show()
            onClickLanguage(1)
            return false
        } else if (item.languages[1] != null && (item.texts[1] == null || Html.fromHtml(item.texts[1]).length < MIN_INPUT)) {
            Toast.makeText(context, getString(R.string.write_min_500, MIN_INPUT) + item.languages[1]!!.name, Toast.LENGTH_LONG).show()
            onClickLanguage(2)
            return false
        } else if (item.languages[2] != null && (item.texts[2] == null || Html.fromHtml(item.texts[2]).length < MIN_INPUT)) {
            Toast.makeText(context, getString(R.string.write_min_500, MIN_INPUT) + item.languages[2]!!.name, Toast.LENGTH_LONG).show()
            onClickLanguage(3)
            return false
        }
        return true
    }

    /**
     * While visible, sends the current title and slots to the target fragment as an OK result
     * under "data", so the earlier step can restore them. It returns true in every case.
     */
    override fun onBackPressed(): Boolean {
        if (isVisible) if (view != null) {
            if (data == null) data = Bundle()
            goingBack(data!!)
            val intent = Intent(context, AddBlogStep4Fragment::class.java)
            intent.putExtra("data", data)
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
        return true
    }

    /**
     * Uses the same slot keys as upload, but the texts stay as raw HTML without URL encoding, and
     * no session fields, id or state are added.
     */
    private fun goingBack(data: Bundle) {
        item?.apply {
            data.putString("name_1", requireView().findViewById<EditText>(R.id.add_blog_title).text.toString())
            for (i in 1..languages.size) {
                val prefix = if (i == 1) "" else "_$i"
                if (languages[i - 1] != null) {
                    data.putString("gallery_filter_item${prefix}_ids_language", ";${languages[i - 1]!!.id};")
                    data.putString("text$prefix", texts[i - 1])
                } else {
                    data.remove("gallery_filter_item${prefix}_ids_language")
                    data.remove("text$prefix")
                }
            }
        }
    }

    override fun getAnalyticsScreenName(): String {
        // A null, zero or negative id counts as adding a new blog.
        return if (item?.id == null || item!!.id!! <= 0) "blog_add" else "blog_edit"
    }

    /**
     * Each resume schedules one autosave SAVE_DELAY ahead, and SaveRunnable reschedules itself.
     * onPause removes it, so autosaves only run while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        saveRunnable = SaveRunnable()
        handler.postDelayed(saveRunnable!!, SAVE_DELAY)
    }

    override fun onPause() {
        super.onPause()
        saveRunnable?.apply {
            handler.removeCallbacks(this)
            saveRunnable = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When onPause has already cleared saveRunnable, this does nothing.
        saveRunnable?.apply {
            handler.removeCallbacks(this)
            saveRunnable = null
        }
    }

    override fun toolbarPadding() = true

    // Saves the blog as a concept in the background and reschedules itself
    private inner class SaveRunnable : Runnable {

        override fun run() {
            // Without a context, nothing is saved and nothing is rescheduled, which ends the
            // chain.
            if (context != null) {
                save(true, true)
                // A new runnable is stored so that onPause removes the callback that is actually
                // pending.
                saveRunnable = SaveRunnable()
                handler.postDelayed(saveRunnable!!, SAVE_DELAY)
            }
        }
    }

    /**
     * Fetches the saved blog by id. On success the returned id, and on error the requested id, is
     * written into both data and item. createItem reloads item.id from data before every save, so
     * later saves go to EditBlogEndpoint.
     */
    internal fun editItem(id: Long) {
        DownloadTask(context).setParameters(Bundle().apply {
            putString("lang", callback.language)
            putLong("id_user", callback.loggedUser.id)
            putString("hash", callback.loggedUser.hash)
            putLong("id", id)
            putLong("id_user_show", callback.loggedUser.id)
        }).setCallback(object : RestCallback<BlogItem> {
            override fun onSuccess(t: BlogItem) {
                editItemToBundle(t)
            }
            override fun onError(message: String?) {
                data?.putLong("id", id)
                this@AddBlogStep4Fragment.item?.id = id
            }
        }).execute(BlogDetailEndpoint(callback.countries, callback.languages, callback.fishes, callback.fishings))
    }

    /**
     * item.id must not be null here, or the !! throws.
     */
    private fun editItemToBundle(item: BlogItem) {
        data?.putLong("id", item.id!!)
        this.item?.id = item.id
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The window's soft input mode is left at adjust-resize when the view is destroyed.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Receives the bundle once the images are encoded. It is called from onPostExecute, which runs
     * on the main thread.
     */
    private interface Base64Callback {
        fun onProcess(data: Bundle)
    }

    // Replaces local image URIs in the bundle with Base64-encoded JPEG data
    private inner class BitmapTask(private val callback: Base64Callback) : AsyncTask<Bundle, Void, Bundle>() {

        override fun doInBackground(vararg data: Bundle): Bundle {
            for (i in 0..6) {
                if (data[0].getInt("type_$i") == 1) {
                    val image = data[0].getString("image_$i")
                    when {
                        image == null -> data[0].remove("image_$i")
                        image.startsWith("https://") -> data[0].remove("image_$i")
                        context != null -> {
                            val stream: InputStream? = try {
                                context!!.contentResolver.openInputStream(Uri.parse(image))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                data[0].remove("image_$i")
                                // A URI that cannot be opened drops that image and moves on to the
                                // next slot.
                                continue
                            }
                            val bitmap = BitmapFactory.decodeStream(stream)
                            stream?.close()
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                            val byteArray = byteArrayOutputStream.toByteArray()
                            data[0].putString("image_$i", Base64.encodeToString(byteArray, Base64.DEFAULT))
                            // The bitmap is no longer needed once the Base64 string is stored.
                            bitmap.recycle()
                        }
                    }
                }
            }
            return data[0]
        }

        /**
         * Runs on the main thread and passes the encoded bundle to the upload.
         */
        override fun onPostExecute(data: Bundle) {
            callback.onProcess(data)
            cancel(true)
        }
    }

    companion object {
        /**
         * Minimum visible characters for each filled language text, used by validate and by the
         * counters.
         */
        const val MIN_INPUT = 1500
        /**
         * 3 * 60 * 1000 ms = 180000 ms, so three minutes between autosaves.
         */
        const val SAVE_DELAY: Long = 3 * 60 * 1000L

        /**
         * Flattens item's media, country, fish and catch details into data with 1-based keys and
         * stores the result as the "data" argument read in onCreate. For example, types [1, 2]
         * give type_1 = 1 with image_1, and type_2 = 2 with video_url_2. Country and fish ids are
         * also written in the ";id;" filter form.
         */
        @JvmStatic
        fun newInstance(item: BlogItem, data: Bundle, target: Fragment, requestCode: Int) =
                AddBlogStep4Fragment().also {
                    it.setTargetFragment(target, requestCode)
                    for (i in 1..item.types.size) {
                        // The !! throws if any entry in types is null.
                        data.putInt("type_$i", item.types[i-1]!!)
                        when (item.types[i-1]) {
                            1 -> data.putString("image_$i", item.images[i-1])
                            2 -> data.putString("video_url_$i", item.videoUrls[i-1])
                        }
                    }
                    item.country?.apply {
                        data.putString("gallery_filter_item_ids_country", ";$id;")
                        data.putString("country_iso", iso)
                        data.putString("country_name", name)
                        data.putLong("country_id", id)
                    }
                    item.fish?.apply {
                        data.putString("gallery_filter_item_ids_fish_type", ";$id;")
                        data.putLong("fish_id", id)
                        data.putString("fish_name", name)
                    }
                    data.putString("city", item.city)
                    data.putInt("fish_size", item.fishSize)
                    data.putInt("fish_weight", item.fishWeight)

                    it.arguments = Bundle().apply {
                        putBundle("data", data)
                    }
                }
    }
}
