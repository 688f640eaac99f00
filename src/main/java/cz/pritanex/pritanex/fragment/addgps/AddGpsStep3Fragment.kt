/*
 * Runs one step of a multi-step GPS entry form, in which the user picks up to three languages and
 * writes an HTML description for each one. State moves between steps in the `data` bundle.
 * onViewCreated reads the stored language ids and texts from it, goingBack writes the current
 * slots back, and onBackPressed passes that bundle to the target fragment when one is set. The
 * three slots live in `item` at indexes 0 to 2, and `selectedPos` names the slot that the single
 * description editor is bound to. The text watcher copies every edit into that slot as HTML, so
 * selectedPos must change before new text goes into the editor. Picker answers come back through
 * onSelectLanguages, and nextStep moves on only after validate accepts every filled slot.
 */
package cz.pritanex.pritanex.fragment.addgps

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.util.Linkify
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.fragment.BaseFragment
import cz.pritanex.pritanex.fragment.LanguagesPickerFragment
import cz.pritanex.pritanex.listener.LanguagesSelectListener
import cz.pritanex.pritanex.model.GpsItem
import cz.pritanex.pritanex.model.GpsSection
import cz.pritanex.pritanex.model.Language
import cz.pritanex.pritanex.util.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

/**
 * Gets picker results through onSelectLanguages; the picker is shown as a child fragment of this
 * one.
 */
class AddGpsStep3Fragment : BaseFragment(), LanguagesSelectListener {

    /**
     * Bundle shared with the other steps, taken from the "data" argument. Its language keys hold
     * ids wrapped in semicolons, such as ";12;". nextStep requires it to be non-null.
     */
    private var data: Bundle? = null

    /**
     * Plain-text length of the editor content, set by the text watcher. The counter compares it
     * with MIN_INPUT.
     */
    private var inputSize: Int = 0

    private var item: GpsItem? = null
    /**
     * Slot (0 to 2) that the description editor currently shows and writes into. It is reset to 0
     * after a delete and moved by validate to the first slot that fails.
     */
    private var selectedPos: Int = 0
    /**
     * Slot that is waiting for a picker answer, or -1 when none is. onSelectLanguages consumes it
     * and resets it to -1.
     */
    private var pickerPos: Int = -1

    /**
     * Card color of the highlighted slot; colorBackgr is used for the other two cards.
     */
    private val colorSelect = Color.parseColor("#D7D7D7")
    private val colorBackgr = Color.parseColor("#0899ff")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            data = it.getBundle("data")
        }
        // Three fixed slots: index 0 must be filled before nextStep goes on, and 1 and 2 are
        // optional. The GpsItem given to newInstance is not kept; this fresh one is filled only
        // from the bundle in onViewCreated.
        item = GpsItem().apply {
            languages = listOf(null, null, null)
            texts = listOf("", "", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_gps_step3, container, false)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreate has already set item, because it runs before the view is created.
        val item = this.item!!
        // -1 lets the restore loop below pick the slot itself through selectedPos, rather than
        // through a picker answer.
        pickerPos = -1
        // A stored value such as ";12;" becomes "12" and then 12. An absent key gives null, which
        // leaves that slot empty.
        val languageId = data?.getString("gallery_filter_item_ids_language")?.replace(";", "")?.toInt()
        val languageId2 =
            data?.getString("gallery_filter_item_2_ids_language")?.replace(";", "")?.toInt()
        val languageId3 =
            data?.getString("gallery_filter_item_3_ids_language")?.replace(";", "")?.toInt()

        // The texts are stored before the loop, so each restored slot can load its text right
        // after its language is set.
        item.texts[0] = data?.getString("text")
        item.texts[1] = data?.getString("text_2")
        item.texts[2] = data?.getString("text_3")

        // Shows the category's title string resource, or an empty text when the category id is
        // unknown.
        requireView().findViewById<TextView>(R.id.type_desc).text =
            (GpsSection.getByStringId(data?.getString("id_category"))?.titleString?.let {
                getString(it)
            }) ?: ""

        // Checks every known language against the three stored ids. The watcher is attached only
        // after this loop, so the editor clearing inside onSelectLanguages does not overwrite the
        // texts just loaded. When several slots match, the slot whose language comes last in the
        // callback list ends up highlighted and shown. For example, if slot 2's language is listed
        // before slot 0's, the editor finishes on slot 0.
        getCallback().languages.forEach {
            if (languageId != null && it.id.toInt() == languageId) {
                selectedPos = 0
                onSelectLanguages(mutableListOf(it))
                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[0]))
            } else if (languageId2 != null && it.id.toInt() == languageId2) {
                selectedPos = 1
                onSelectLanguages(mutableListOf(it))
                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[1]))
            } else if (languageId3 != null && it.id.toInt() == languageId3) {
                selectedPos = 2
                onSelectLanguages(mutableListOf(it))
                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[2]))
            }
        }

        // An empty slot opens the picker; the chosen language arrives in onSelectLanguages, which
        // then moves selectedPos here. A filled slot is only highlighted and its text
        // loaded.
        requireView().findViewById<CardView>(R.id.add_gps_lang_1_container).setOnClickListener {
            if (item.languages[0] == null) {
                pickerPos = 0
                LanguagesPickerFragment.newInstance(
                    5,
                    null,
                    getSelectedLanguages(0)
                ).apply {
                    show(this@AddGpsStep3Fragment.childFragmentManager, this.javaClass.simpleName)
                }
            } else {
                // selectedPos is set before setText, so the watcher's write-back of the converted
                // text lands in this slot and not in the one shown before.
                selectedPos = 0
                requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                    .setCardBackgroundColor(colorSelect)
                requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                    .setCardBackgroundColor(colorBackgr)
                requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                    .setCardBackgroundColor(colorBackgr)

                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[selectedPos]))
            }
        }
        requireView().findViewById<CardView>(R.id.add_gps_lang_2_container).setOnClickListener {
            // The same flow as the first card, for index 1. Its card only becomes visible after
            // slot 0 gets a language.
            if (item.languages[1] == null) {
                pickerPos = 1
                LanguagesPickerFragment.newInstance(
                    5,
                    null,
                    getSelectedLanguages(1)
                ).apply {
                    show(this@AddGpsStep3Fragment.childFragmentManager, this.javaClass.simpleName)
                }
            } else {
                selectedPos = 1
                requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                    .setCardBackgroundColor(colorBackgr)
                requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                    .setCardBackgroundColor(colorSelect)
                requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                    .setCardBackgroundColor(colorBackgr)

                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[selectedPos]))
            }
        }
        requireView().findViewById<CardView>(R.id.add_gps_lang_3_container).setOnClickListener {
            // The same flow for index 2. Its card only becomes visible after slot 1 gets a
            // language.
            if (item.languages[2] == null) {
                pickerPos = 2
                LanguagesPickerFragment.newInstance(
                    5,
                    null,
                    getSelectedLanguages(2)
                ).apply {
                    show(this@AddGpsStep3Fragment.childFragmentManager, this.javaClass.simpleName)
                }
            } else {
                selectedPos = 2
                requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                    .setCardBackgroundColor(colorBackgr)
                requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                    .setCardBackgroundColor(colorBackgr)
                requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                    .setCardBackgroundColor(colorSelect)

                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(item.texts[selectedPos]))
            }
        }

        requireView().findViewById<EditText>(R.id.gps_add_description)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val spannable = SpannableString(requireView().findViewById<EditText>(R.id.gps_add_description).text).also{
                        Linkify.addLinks(it, Linkify.ALL)
                    }
                    val html = Html.toHtml(spannable)
                    item.texts[selectedPos] = html
                    inputSize = s?.length ?: 0
                    updateCounter()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

        // Removes the selected slot's language; see onDeleteClickListener.
        requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang)
            .setOnClickListener(onDeleteClickListener)

        requireView().findViewById<Button>(R.id.add_gps_next).setOnClickListener {
            nextStep()
        }

        // A guide entry goes through a six-page flow in which this is page 5. Other categories use
        // four pages, with this as page 3.
        if (data?.getString("id_category") == "guide") {
            requireView().findViewById<TextView>(R.id.page).text = "5/6"
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.add_gps_step_5)
        } else {
            requireView().findViewById<TextView>(R.id.page).text = "3/4"
            requireView().findViewById<TextView>(R.id.title).text = getString(R.string.add_gps_step_3)
        }

        // Posted so it runs after the first layout. The measured height becomes the minimum, so
        // the root does not shrink below it in later layouts, such as when the window resizes.
        requireView().findViewById<LinearLayout>(R.id.add_gps_scroll_root).post {
            requireView().findViewById<LinearLayout>(R.id.add_gps_scroll_root)
                .apply {
                    minimumHeight =
                        requireView().findViewById<LinearLayout>(R.id.add_gps_scroll_root).height
                }
        }

        // View.setOnScrollChangeListener needs API level 23. Scrolling only affects the counter
        // while the length is below 300, the value of MIN_INPUT, because at or above it both
        // counters are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<ScrollView>(R.id.root_scroll)
                .setOnScrollChangeListener { view, i, i2, i3, i4 ->
                    if(inputSize < 300) {
                        updateCounter()
                    }
                }
        }
        // Runs on every layout pass so the floating counter follows size changes. The null checks
        // skip passes where the views are not found, also once this step's view is gone.
        requireView().findViewById<RelativeLayout>(R.id.add_gps_2_root).viewTreeObserver.addOnGlobalLayoutListener {
            if(this@AddGpsStep3Fragment.view?.findViewById<FrameLayout>(R.id.add_gps_length_c2) != null
                && this@AddGpsStep3Fragment.view?.findViewById<ScrollView>(R.id.root_scroll) != null) {
                updateCounter()
            }
        }
        // The watcher was not attached while the slots were being restored, so the starting length
        // is read here.
        inputSize = requireView().findViewById<EditText>(R.id.gps_add_description).text.length
        updateCounter()
    }

    /**
     * Hides the floating counter c2 once the bottom of the visible area passes the bottom of the
     * inline counter c, and shows it otherwise. Example: with scrollY 200 and an 800 px scroll
     * view, the visible area ends at 1000. An inline counter at y 900 that is 40 high ends at 940,
     * so c2 is hidden.
     */
    private fun showHideCounters(scrollY: Int) {
        if (scrollY + requireView().findViewById<ScrollView>(R.id.root_scroll).height
            > (requireView().findViewById<FrameLayout>(R.id.add_gps_length_c).y + requireView().findViewById<FrameLayout>(R.id.add_gps_length_c).height)
        ) {
            requireView().findViewById<FrameLayout>(R.id.add_gps_length_c2).visibility =
                View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.add_gps_length_c2).visibility =
                View.VISIBLE
        }
    }

    /**
     * At or above MIN_INPUT, both counters are hidden and the next button gets its filled
     * background. The inline counter becomes INVISIBLE, so it keeps its space. Below MIN_INPUT,
     * both counters show, for example "120/300", and the button gets the off background. The
     * floating copy appears only while the inline one is out of view.
     */
    private fun updateCounter() {
        if (inputSize >= MIN_INPUT) {
            requireView().findViewById<FrameLayout>(R.id.add_gps_length_c2).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.add_gps_length_c).visibility =
                View.INVISIBLE

            requireView().findViewById<Button>(R.id.add_gps_next)
                .setBackgroundResource(R.drawable.btn_rounded_light_fill)
        } else {
            requireView().findViewById<FrameLayout>(R.id.add_gps_length_c).visibility =
                View.VISIBLE
            showHideCounters(requireView().findViewById<ScrollView>(R.id.root_scroll).scrollY)


            requireView().findViewById<TextView>(R.id.add_gps_length).text =
                inputSize.toString() + "/" + MIN_INPUT
            requireView().findViewById<TextView>(R.id.add_gps_length2).text =
                inputSize.toString() + "/" + MIN_INPUT

            requireView().findViewById<Button>(R.id.add_gps_next)
                .setBackgroundResource(R.drawable.btn_rounded_light_off_fill)
        }
    }

    /**
     * New dimensions change where the inline counter sits relative to the visible area, so the
     * floating counter is checked again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("add gps", "on config change")
        showHideCounters(requireView().findViewById<ScrollView>(R.id.root_scroll).scrollY)
    }

    /**
     * Returns the iso codes of the other filled slots, with "" for empty slots and for pos itself.
     * Example: slots [cs, null, en] with pos 1 give ["cs", "", "en"]. The result is passed to the
     * picker.
     */
    private fun getSelectedLanguages(pos: Int): Array<String> {
        val arr = arrayOf("", "", "")
        if (item != null) {
            if (item!!.languages[0] != null && pos != 0)
                arr[0] = item!!.languages[0].iso
            if (item!!.languages[1] != null && pos != 1)
                arr[1] = item!!.languages[1].iso
            if (item!!.languages[2] != null && pos != 2)
                arr[2] = item!!.languages[2].iso
        }
        return arr
    }

    /**
     * Only the first language in the list is used. The chosen slot gets the flag and the
     * highlight, its editor is cleared and enabled, and the next card is revealed.
     */
    override fun onSelectLanguages(languages: MutableList<Language>) {
        // An empty answer changes nothing, and pickerPos stays set.
        if (languages.size == 0)
            return
        // A picker answer goes to the slot that opened the picker. A call from the restore loop
        // keeps the selectedPos that the loop set.
        if (pickerPos >= 0) {
            selectedPos = pickerPos
            pickerPos = -1
        }
        var viewSelected: ImageView? = null
        when (selectedPos) {
            0 -> viewSelected = requireView().findViewById<CircleImageView>(R.id.add_gps_lang_1)
            1 -> viewSelected = requireView().findViewById<CircleImageView>(R.id.add_gps_lang_2)
            2 -> viewSelected = requireView().findViewById<CircleImageView>(R.id.add_gps_lang_3)
        }
        requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang).visibility =
            View.VISIBLE
        // With the watcher attached, clearing the editor also overwrites the slot's stored text.
        requireView().findViewById<EditText>(R.id.gps_add_description).setText("")
        requireView().findViewById<EditText>(R.id.gps_add_description).isEnabled = true

        viewSelected?.let { target ->
            context?.let {
                // Flags are loaded from the app's assets under flags/, named by the lower-cased
                // iso code.
                GlideApp.with(it).load(
                    Uri.parse("file:///android_asset/flags/${languages.get(0).iso.lowercase(Locale.ROOT)}.png")
                ).dontAnimate().into(target)
            }
        }

        item?.languages!!.set(selectedPos, languages[0])

        // Choosing slot 0 reveals the second card, and choosing slot 1 reveals the third. A card
        // therefore becomes reachable only after the slot before it has a language.
        if (selectedPos == 0) {
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container).visibility =
                View.VISIBLE

            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorSelect)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorBackgr)
        }
        if (selectedPos == 1) {
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container).visibility =
                View.VISIBLE
            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorSelect)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorBackgr)
        }
        if (selectedPos == 2) {
            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorSelect)
        }
    }

    /**
     * Moves to step 4 with the item and the bundle, only when validate passes. On failure,
     * validate has already shown a message and selected the failing slot.
     */
    private fun nextStep() {
        item?.let {
            if (!validate(it)) {
                return
            }
            // Sets the soft input mode to ADJUST_RESIZE before the next step replaces this one.
            activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            getCallback().replaceFragment(
                AddGpsStep4Fragment.newInstance(
                    it,
                    data!!
                ), true
            )
        }
    }

    /**
     * Removes the selected slot's language and text, and shifts later slots left so filled slots
     * stay contiguous from slot 0. Example: slots [cs, de, en] with slot 1 selected become [cs,
     * en, null], and the texts move the same way. If the selected slot is empty, item is left
     * unchanged, but the bundle is still rewritten at the end.
     */
    private val onDeleteClickListener = View.OnClickListener {
        item?.let { current ->
            if (current.languages[selectedPos] == null) {
                return@let
            }
            if (selectedPos == 0) {
                current.languages[0] = current.languages[1]
                current.languages[1] = current.languages[2]
                current.languages[2] = null

                current.texts[0] = current.texts[1]
                current.texts[1] = current.texts[2]
                current.texts[2] = ""
            } else if (selectedPos == 1) {
                current.languages[1] = current.languages[2]
                current.languages[2] = null

                current.texts[1] = current.texts[2]
                current.texts[2] = ""
            } else if (selectedPos == 2) {
                current.languages[2] = null

                current.texts[2] = ""
            }
            // Clears flags and hides cards that are no longer reachable. With no first language,
            // cards 2 and 3 are hidden; with no second language, card 3 is hidden.
            if (current.languages[0] == null) {
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_1).setImageResource(0)
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_2).setImageResource(0)
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_3).setImageResource(0)

                requireView().findViewById<CardView>(R.id.add_gps_lang_2_container).visibility =
                    View.GONE
                requireView().findViewById<CardView>(R.id.add_gps_lang_3_container).visibility =
                    View.GONE
            }
            if (current.languages[1] == null) {
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_2).setImageResource(0)
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_3).setImageResource(0)

                requireView().findViewById<CardView>(R.id.add_gps_lang_3_container).visibility =
                    View.GONE
            }
            if (current.languages[2] == null) {
                requireView().findViewById<CircleImageView>(R.id.add_gps_lang_3).setImageResource(0)
            }

            // After a delete, the editor is always bound to slot 0 again, and all cards start from
            // the normal color.
            selectedPos = 0
            //defaults
            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorBackgr)
            // Reloads slot 0's text and redraws every remaining flag from the shifted list,
            // because the images still show the old positions.
            if (current.languages[0] != null) {
                requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                    .setCardBackgroundColor(colorSelect)
                requireView().findViewById<EditText>(R.id.gps_add_description)
                    .setText(Html.fromHtml(current.texts[0]))

                context?.let {
                    GlideApp.with(it).load(
                        Uri.parse("file:///android_asset/flags/${current.languages[0].iso.lowercase(Locale.ROOT)}.png")
                    ).dontAnimate()
                        .into(requireView().findViewById<CircleImageView>(R.id.add_gps_lang_1))
                }
            } else {
                // With no language left, the editor is disabled and the delete button hidden. This
                // text still passes through the watcher into slot 0's stored text.
                requireView().findViewById<EditText>(R.id.gps_add_description).setText(" ")
                requireView().findViewById<EditText>(R.id.gps_add_description).isEnabled = false
                requireView().findViewById<ImageButton>(R.id.gps_add_delete_lang).visibility =
                    View.GONE
            }
            if (current.languages[1] != null) {
                context?.let {
                    GlideApp.with(it).load(
                        Uri.parse("file:///android_asset/flags/${current.languages[1].iso.lowercase(Locale.ROOT)}.png")
                    ).dontAnimate()
                        .into(requireView().findViewById<CircleImageView>(R.id.add_gps_lang_2))
                }
            }
            if (current.languages[2] != null) {
                context?.let {
                    GlideApp.with(it).load(
                        Uri.parse("file:///android_asset/flags/${current.languages[2].iso.lowercase(Locale.ROOT)}.png")
                    ).dontAnimate()
                        .into(requireView().findViewById<CircleImageView>(R.id.add_gps_lang_3))
                }
            }
        }

        // Writes the new slot layout back into the bundle, so the keys of removed slots disappear.
        data?.let {
            goingBack(it)
        }
    }

    /**
     * Requires a language in slot 0. It then checks the filled slots in order 0, 1, 2 and stops at
     * the first one whose rendered text is shorter than MIN_INPUT. That slot is highlighted and
     * loaded into the editor, and a toast ends with its language name.
     */
    private fun validate(current: GpsItem): Boolean {
        if (current.languages[0] == null) {
            Toast.makeText(
                context,
                getString(R.string.choose_first_language),
                Toast.LENGTH_LONG
            ).show()
            return false
        }

        Log.d("validate guide:", MIN_INPUT.toString() + ", " + Html.fromHtml(current.texts[0]).length)

        // The length comes from the rendered HTML, so markup tags are not counted. MIN_INPUT fills
        // the string's argument.
        if (current.languages[0] != null && (current.texts[0] == null || Html.fromHtml(
                current.texts[0]
            ).length < MIN_INPUT)
        ) {
            Toast.makeText(
                context,
                getString(R.string.write_min_500, MIN_INPUT) + current.languages[0].name,
                Toast.LENGTH_LONG
            ).show()

            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorSelect)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorBackgr)
            // Set before setText, so the watcher writes the reloaded text back into this slot.
            selectedPos = 0
            requireView().findViewById<EditText>(R.id.gps_add_description)
                .setText(Html.fromHtml(current.texts[selectedPos]))

            return false
        }

        if (current.languages[1] != null && (current.texts[1] == null || (Html.fromHtml(
                current.texts[1]
            ).length < MIN_INPUT))
        ) {
            Toast.makeText(
                context,
                getString(R.string.write_min_500, MIN_INPUT) + current.languages[1].name,
                Toast.LENGTH_LONG
            ).show()

            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorSelect)
            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorBackgr)
            selectedPos = 1
            requireView().findViewById<EditText>(R.id.gps_add_description)
                .setText(Html.fromHtml(current.texts[selectedPos]))

            return false
        }

        if (current.languages[2] != null && (current.texts[2] == null || (Html.fromHtml(
                current.texts[2]
            ).length < MIN_INPUT))
        ) {
            Toast.makeText(
                context,
                getString(R.string.write_min_500, MIN_INPUT) + current.languages[2].name,
                Toast.LENGTH_LONG
            ).show()

            requireView().findViewById<CardView>(R.id.add_gps_lang_3_container)
                .setCardBackgroundColor(colorSelect)
            requireView().findViewById<CardView>(R.id.add_gps_lang_2_container)
                .setCardBackgroundColor(colorBackgr)
            requireView().findViewById<CardView>(R.id.add_gps_lang_1_container)
                .setCardBackgroundColor(colorBackgr)
            selectedPos = 2
            requireView().findViewById<EditText>(R.id.gps_add_description)
                .setText(Html.fromHtml(current.texts[selectedPos]))

            return false
        }

        return true
    }

    /**
     * Creates an empty bundle if none exists, so the current slots can always be written back. The
     * bundle goes to the target fragment's onActivityResult with RESULT_OK, and true is returned
     * in every case.
     */
    override fun onBackPressed(): Boolean {
        if (data == null) {
            data = Bundle()
        }

        data?.let {
            goingBack(it)

            // This Intent is not started; it only carries the bundle under "data" to the target
            // fragment.
            val intent = Intent(context, AddGpsStep3Fragment::class.java)
            intent.putExtra("data", data)
            if (targetFragment != null) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        }

        return true
    }

    /**
     * Mirrors the parsing in onViewCreated. Filled slots are stored as semicolon-wrapped ids plus
     * their HTML text, and empty slots have both keys removed. Example: language id 7 in slot
     * index 1 gives "gallery_filter_item_2_ids_language" = ";7;" and its text under "text_2".
     */
    private fun goingBack(data: Bundle) {
        item?.let { current ->
            current.languages.forEachIndexed { index, language ->
                val i = index + 1
                // the first language uses unsuffixed keys, the others "_2" and "_3"
                val langLink = if (i == 1) "" else "_$i"

                if (current.languages[i - 1] != null) {
                    data.putString(
                        "gallery_filter_item" + langLink + "_ids_language",
                        ";${current.languages[i - 1].id};"
                    )
                    data.putString("text" + langLink, current.texts[i - 1])
                } else {
                    data.remove("gallery_filter_item" + langLink + "_ids_language")
                    data.remove("text" + langLink)
                }
            }
        }
    }

    /**
     * Sets the soft input mode to ADJUST_RESIZE when this step's view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    fun getItem(): GpsItem? {
        return item
    }

    protected fun isValidEmail(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun getAnalyticsScreenName(): String? {
        // "gps_edit" when the item has a positive id, otherwise "gps_add".
        return if (item?.id != null && (item?.id ?: 0L) > 0L) "gps_edit" else "gps_add"
    }

    companion object {
        /**
         * Minimum number of characters for each filled slot, used by the counter and by validate.
         */
        const val MIN_INPUT = 300

        @JvmStatic
        fun newInstance(
            item: GpsItem, data: Bundle,
            target: Fragment,
            requestCode: Int,
        ): AddGpsStep3Fragment {
            val fragment = AddGpsStep3Fragment()
            fragment.setTargetFragment(target, requestCode)
            item.let { item ->
                if (item.name != null) {
                    data.putString("name", item.name)
                    data.putString("email", item.email)
                    data.putString("url", item.url)
                    data.putString("address", item.address)
                    data.putString("phone", item.phone)
                }
                data.putBoolean("accommodation", item.isAccommodation)
                data.putBoolean("equipment", item.isFishingEquipment)
                data.putBoolean("boat", item.isBoat)
                data.putBoolean("motor_boat", item.isMotorBoat)
                data.putBoolean("licence", item.isLicense)
                // Each set flag adds its id plus a semicolon, in a fixed order. License and boat
                // together give "3;5;", and no flags give an empty string.
                val idsYouNeed = StringBuilder()
                if (item.isLicense)
                    idsYouNeed.append("3;")
                if (item.isBoat)
                    idsYouNeed.append("5;")
                if (item.isMotorBoat)
                    idsYouNeed.append("4;")
                if (item.isFishingEquipment)
                    idsYouNeed.append("1;")
                if (item.isAccommodation)
                    idsYouNeed.append("2;")
                data.putString("ids_yn", idsYouNeed.toString())
                data.putString("date_from", item.dateStart)
                data.putString("date_to", item.dateEnd)
                data.putString("ids_fish_type", item.fishesIds)

                // Written only when present, so a null does not replace an existing value.
                if (item.fishingsIds != null) {
                    data.putString("ids_fishing_type", item.fishingsIds)
                }
                // The bundle is nested under "data", matching the key that onCreate reads.
                val args = Bundle()
                args.putBundle("data", data)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
