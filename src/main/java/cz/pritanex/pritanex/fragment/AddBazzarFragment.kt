/*
 * Runs the screen for creating a new marketplace listing or editing an existing one. The form
 * covers up to five photo or video slots, country, parent category, subcategory, condition, name,
 * price, description and city. onCreate builds a blank BazzarItem, and onViewCreated wires the
 * listeners and calls init to draw it. When an id was passed in, downloadDetail swaps in the
 * server copy and draws it again. The picker dialogs report back through the listener callbacks,
 * and each callback writes the choice to item and restyles its row. Media picks go through
 * AddAboutPhotoActivity, with waitForPosition holding the target slot. save copies the text fields
 * into item, validates them and posts everything to AddBazzarEndpoint.
 */
package cz.pritanex.pritanex.fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.canhub.cropper.CropImage
import com.google.android.material.bottomsheet.BottomSheetDialog

import cz.pritanex.pritanex.R
import cz.pritanex.pritanex.activity.AddAboutPhotoActivity
import cz.pritanex.pritanex.activity.MainActivity
import cz.pritanex.pritanex.adapter.HomePagesAdapter
import cz.pritanex.pritanex.listener.BazzarCategorySelectListener
import cz.pritanex.pritanex.listener.BazzarStateSelectListener
import cz.pritanex.pritanex.listener.CountrySelectListener
import cz.pritanex.pritanex.model.BazzarCategory
import cz.pritanex.pritanex.model.BazzarItem
import cz.pritanex.pritanex.model.BazzarState
import cz.pritanex.pritanex.model.Country
import cz.pritanex.pritanex.model.User
import cz.pritanex.pritanex.model.UserInfo
import cz.pritanex.pritanex.rest.AddBazzarEndpoint
import cz.pritanex.pritanex.rest.BazzarDetailEndpoint
import cz.pritanex.pritanex.rest.DownloadTask
import cz.pritanex.pritanex.rest.LoggedUserInfoEndpoint
import cz.pritanex.pritanex.rest.RestCallback
import cz.pritanex.pritanex.util.AnalyticsUtils
import cz.pritanex.pritanex.util.GlideApp

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

/**
 * The fragment receives selections through the country, category and condition listener
 * interfaces; the two bulk-selection callbacks, onMultipleSelect and onSelectBazzarCategories, are
 * left empty because this form takes one value per field.
 */
class AddBazzarFragment : BaseFragment(), CountrySelectListener,
    BazzarCategorySelectListener, BazzarStateSelectListener{
    /**
     * Stays null for a new listing; holds the listing id in edit mode, which switches on
     * downloadDetail and is copied into item.id for the save endpoint.
     */
    private var itemId: Long? = null
    /**
     * The one model the whole form reads from and writes to; it is created in onCreate and
     * replaced wholesale by the downloadDetail result.
     */
    private lateinit var item: BazzarItem
    /**
     * 1-based slot (1 to 5) awaiting a picked photo or video. It is set before the permission
     * request or picker launch, and read later by onRequestPermissionsResult, onActivityResult and
     * BitmapTask. It is saved in the instance state so a result that arrives after recreation
     * still targets the right slot.
     */
    private var waitForPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // containsKey is checked because getLong returns 0 for a missing key; newInstance adds
        // "id" only when one is given, so its absence means add mode.
        if (bundle != null && bundle.containsKey("id")) {
            itemId = bundle.getLong("id")
        }
        item = BazzarItem()
        item.id = itemId
        // -1 is the "no condition chosen" value tested by the state clear button,
        // onSelectBazzarItemState and validate.
        item.itemState = -1
        // Six parallel entries indexed by slot position minus one. A type of 0 is empty, 1 is an
        // image and 2 is a video. An image entry holds either an https URL or Base64 data from a
        // new pick. Only positions 1 to 5 have views, but save sends every entry.
        item.types = listOf(0,0,0,0,0,0)
        item.images = listOf("","","","","","")
        item.videoIds = listOf("","","","","","")
        item.videoUrls = listOf("","","","","","")
        // Only the pending slot number is restored; item itself starts blank again on every
        // onCreate.
        if (savedInstanceState != null) {
            waitForPosition = savedInstanceState.getInt("wait_position", 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("wait_position", waitForPosition)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_bazzar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pans instead of resizing while this form is shown so the keyboard does not squeeze the
        // layout; onDestroyView switches back to ADJUST_RESIZE.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The first-photo button and the five slot images share one listener that works out the
        // slot from the clicked view through getPositionByView; the trash buttons do the same with
        // their own listener.
        requireView().findViewById<LinearLayout>(R.id.first_photo_btn).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_1).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_2).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_3).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_4).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageView>(R.id.edit_about_image_5).setOnClickListener(itemClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_1).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_2).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_3).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_4).setOnClickListener(trashClickListener)
        requireView().findViewById<ImageButton>(R.id.edit_About_trash_5).setOnClickListener(trashClickListener)
        requireView().findViewById<LinearLayout>(R.id.back).setOnClickListener {
            callback.triggerBackPress()
        }
        requireView().findViewById<Button>(R.id.add_bazzar_save).setOnClickListener {
            save()
        }
        requireView().findViewById<Button>(R.id.add_bazzar_country).setOnClickListener {
            chooseCountry()
        }
        // The clear buttons toggle. With a value set, their close icon clears it. With none set,
        // they show the arrow icon (drawn by the matching onSelect method) and open the picker
        // instead.
        requireView().findViewById<ImageButton>(R.id.add_bazzar_country_clear).setOnClickListener {
            if (item.country != null) {
                onSelectCountry(null)
            } else {
                chooseCountry()
            }
        }
        requireView().findViewById<Button>(R.id.add_bazzar_parent_category).setOnClickListener {
            chooseCategory()
        }
        // Clearing the parent category also resets the subcategory, because
        // onSelectParentBazzarCategory(null) calls onSelectParentBazzarSubCategory(null).
        requireView().findViewById<ImageButton>(R.id.add_bazzar_parent_category_clear).setOnClickListener {
            if (item.parentCategory != null) {
                onSelectParentBazzarCategory(null)
            } else {
                chooseCategory()
            }
        }
        requireView().findViewById<Button>(R.id.add_bazzar_category).setOnClickListener {
            chooseSubCategory()
        }
        requireView().findViewById<ImageButton>(R.id.add_bazzar_category_clear).setOnClickListener {
            if (item.category != null) {
                onSelectParentBazzarSubCategory(null)
            } else {
                chooseSubCategory()
            }
        }
        requireView().findViewById<Button>(R.id.add_bazzar_state).setOnClickListener {
            chooseState()
        }
        requireView().findViewById<ImageButton>(R.id.add_bazzar_state_clear).setOnClickListener {
            // The condition uses -1 rather than null as its empty marker, so the test compares
            // against -1.
            if (item.itemState != -1) {
                onSelectBazzarItemState(null)
            } else {
                chooseState()
            }
        }
        // The four text watchers only switch each field between its inactive and active background
        // depending on whether the text is blank. They never write to item; build copies the
        // values at save time.
        requireView().findViewById<EditText>(R.id.add_bazzar_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isBlank()) {
                    requireView().findViewById<EditText>(R.id.add_bazzar_name).setBackgroundResource(R.drawable.add_bazzar_input)
                } else {
                    requireView().findViewById<EditText>(R.id.add_bazzar_name).setBackgroundResource(R.drawable.add_bazzar_input_active)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<EditText>(R.id.add_bazzar_price).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isBlank()) {
                    requireView().findViewById<EditText>(R.id.add_bazzar_price).setBackgroundResource(R.drawable.add_bazzar_input)
                } else {
                    requireView().findViewById<EditText>(R.id.add_bazzar_price).setBackgroundResource(R.drawable.add_bazzar_input_active)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<EditText>(R.id.add_bazzar_desc).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isBlank()) {
                    requireView().findViewById<EditText>(R.id.add_bazzar_desc).setBackgroundResource(R.drawable.add_bazzar_input)
                } else {
                    requireView().findViewById<EditText>(R.id.add_bazzar_desc).setBackgroundResource(R.drawable.add_bazzar_input_active)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<EditText>(R.id.add_bazzar_city).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isBlank()) {
                    requireView().findViewById<EditText>(R.id.add_bazzar_city).setBackgroundResource(R.drawable.add_bazzar_input)
                } else {
                    requireView().findViewById<EditText>(R.id.add_bazzar_city).setBackgroundResource(R.drawable.add_bazzar_input_active)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // First draws the blank item. In edit mode downloadDetail later replaces item and calls
        // init again through updateContent, so init has to redraw every field from item alone.
        init()
        if (item.id != null) {
            downloadDetail()
            // Edit mode relabels the save button and the title; the save still goes through
            // AddBazzarEndpoint with the existing id.
            requireView().findViewById<Button>(R.id.add_bazzar_save).setText(R.string.changes_save)
            requireView().findViewById<TextView>(R.id.title).setText(R.string.bazzar_action_edit)
        }
    }

    /**
     * Pushes every field of item into the views. With no country, it defaults to the logged user's
     * country and downloads the user info first if it is missing. Each onSelect method is called
     * with the current value so both the set and cleared looks get drawn.
     */
    private fun init() {
        if (item.country == null) {
            if (callback.loggedUser.userInfo == null) {
                // The Runnable checks userInfo again because the download may store a null result,
                // and setDefaultCountry reads userInfo.country.
                downloadUser(Runnable {
                    if (callback.loggedUser.userInfo != null) {
                        setDefaultCountry()
                    }
                })
            } else {
                setDefaultCountry()
            }
        } else {
            onSelectCountry(item.country)
        }
        // Parent has to come before subcategory. Here the argument equals item.parentCategory, so
        // a loaded subcategory is kept when a parent is set. When item.parentCategory is null,
        // item.category is cleared before the next line reads it.
        onSelectParentBazzarCategory(item.parentCategory)
        onSelectParentBazzarSubCategory(item.category)
        onSelectBazzarItemState(item.itemState)
        // Entry i is drawn in view position i+1, so entry 0 fills the first slot.
        for (i in 0 until item.types.size) {
            val position = i+1
            if(item.types[i] == 1) {
                var path = item.images[i]
                // Only server images given as https URLs are loaded here; Base64 data from a fresh
                // pick is not drawn by init.
                if(path.startsWith("https://")) {
                    GlideApp.with(this)
                        .load(path)
                        .into(getImageByPosition(position))
                }
                // Filling slot 1 hides the large first-photo placeholder and shows the horizontal
                // strip of slots; deleting slot 1 through the trash dialog reverses this.
                if(i == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                    requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
                }
                getTrashByPosition(position)?.visibility = View.VISIBLE
            }else if(item.types[i] == 2) {
                val id = item.videoIds[i]
                if(i == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility = View.GONE
                    requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility = View.VISIBLE
                }
                // Video slots show the YouTube hqdefault thumbnail built from the stored video id.
                GlideApp.with(this)
                    .load("https://img.youtube.com/vi/"+id+"/hqdefault.jpg")
                    .into(getImageByPosition(position))
                getTrashByPosition(position)?.visibility = View.VISIBLE
            }
        }
        requireView().findViewById<EditText>(R.id.add_bazzar_name).setText(item.name)
        requireView().findViewById<EditText>(R.id.add_bazzar_desc).setText(item.text)
        requireView().findViewById<EditText>(R.id.add_bazzar_city).setText(item.city)
        // A price of 0 counts as unset and shows as an empty field; build likewise turns empty or
        // non-numeric input back into 0.
        requireView().findViewById<EditText>(R.id.add_bazzar_price).setText(if (item.price != 0) item.price.toString() else "")
    }

    /**
     * Redraw entry point used after the detail download has replaced item.
     */
    private fun updateContent(){
        init()
    }

    /**
     * Opens the picker only for an empty slot. A slot is empty when its type is 0, when it is an
     * image whose path is blank or the literal text "null", or when it is a video whose id is
     * blank. Taps on filled slots do nothing, so media must be removed with the trash button
     * first.
     */
    private val itemClickListener =  View.OnClickListener {
        val position = getPositionByView(it)
        if(position != -1) {
            // open the photo/video picker only for an empty slot
            val i = position-1
            val itemType = item.types[i]
            var canChoose = false
            if(itemType == 0) {
                canChoose = true
            }else if(itemType == 1){
                var path = item.images[i]
                if(path.trim().isEmpty() ||
                    path.trim() == "null") {
                    canChoose = true
                }
            }else if(itemType == 2) {
                var id = item.videoIds[i]
                if(id.trim().isEmpty()) {
                    canChoose = true
                }
            }
            if(canChoose) {
                // Before Android 10, without storage permission this click only requests it, and
                // the picker opens once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto(position)
                } else {
                    // Stores the slot so onRequestPermissionsResult can open the picker for it
                    // once the grant arrives.
                    waitForPosition = position
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
                }
            }
        }
    }

    /**
     * Asks for confirmation in a bottom sheet. On delete it clears the slot's preview and hides
     * its trash button. It also resets the type, image, video id and video URL entries on the item
     * captured when the trash was tapped.
     */
    private val trashClickListener =  View.OnClickListener {
        val position = getPositionByView(it)
        val i = position-1
        val clickedItem = item
        if(position != -1) {
            //on trash click show confirmation dialog
            if(context == null) {
                return@OnClickListener
            }
            val dialog = BottomSheetDialog(requireContext())
            val alertDialog = layoutInflater.inflate(R.layout.edit_about_delete_dialog, null)
            val deleteButton = alertDialog.findViewById<ImageButton>(R.id.delete_about_d_delete)
            val cancelButton = alertDialog.findViewById<ImageButton>(R.id.delete_about_d_cancel)
            dialog.setContentView(alertDialog)
            dialog.show()

            cancelButton.setOnClickListener {
                dialog.dismiss()
            }

            deleteButton.setOnClickListener {
                // Resource id 0 removes the current drawable, leaving the slot blank.
                getImageByPosition(position).setImageResource(0)
                getTrashByPosition(position)?.visibility = View.INVISIBLE
                // Emptying slot 1 brings back the large placeholder and hides the strip, mirroring
                // what init and onActivityResult do when slot 1 is filled.
                if(position == 1) {
                    requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility =
                        View.VISIBLE
                    requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility =
                        View.GONE
                }
                clickedItem.types[i] = 0
                clickedItem.images[i] = ""
                clickedItem.videoIds[i] = ""
                clickedItem.videoUrls[i] = ""
                dialog.dismiss()
            }
        }
    }

    /**
     * Records the slot and then launches AddAboutPhotoActivity with the extra color=white.
     * onActivityResult handles the reply under REQUEST_ITEM: type 1 means an image passed through
     * that activity's static fields, and type 2 means a video_url extra.
     */
    private fun choosePhoto(position: Int) {
        waitForPosition = position
        val storageIntent = Intent(context, AddAboutPhotoActivity::class.java)
        storageIntent.putExtra("color", "white")
        startActivityForResult(storageIntent, REQUEST_ITEM)
    }

    /**
     * Only the first result is read because a single permission was requested. A denial does
     * nothing and the slot stays empty until it is tapped again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto(waitForPosition)
        }
    }

    /**
     * Returns early when detached, since every requireView call would throw. The country is stored
     * on item before anything is drawn. A non-null country shows its name, its flag, its currency
     * and the close icon; for example, ISO "CZ" loads the asset flags/cz.png. Null restores the
     * prompt text, hides the flag and clears the currency label.
     */
    override fun onSelectCountry(country: Country?) {
        if(context == null) {
            return
        }
        item.country = country
        if (country != null && context != null && activity != null) {
            requireView().findViewById<Button>(R.id.add_bazzar_country).text = country.name
            GlideApp.with(this)
                .load(Uri.parse("file:///android_asset/flags/" + country.iso.lowercase() + ".png"))
                .dontAnimate()
                .into(requireView().findViewById<ImageView>(R.id.add_bazzar_country_flag))
            requireView().findViewById<CircleImageView>(R.id.add_bazzar_country_flag).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.add_bazzar_country_clear).setImageResource(R.drawable.ic_close)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_country_cont).setBackgroundResource(R.drawable.add_bazzar_input_2_active)
            requireView().findViewById<TextView>(R.id.add_bazzar_currency).text = country.currency
        } else {
            requireView().findViewById<TextView>(R.id.add_bazzar_currency).text = ""
            requireView().findViewById<Button>(R.id.add_bazzar_country).text =
                getString(R.string.add_item_country)
            requireView().findViewById<CircleImageView>(R.id.add_bazzar_country_flag).setImageResource(0)
            requireView().findViewById<CircleImageView>(R.id.add_bazzar_country_flag).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.add_bazzar_country_clear).setImageResource(R.drawable.ic_arrow_down)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_country_cont).setBackgroundResource(R.drawable.add_bazzar_input_2)
        }
    }

    override fun onMultipleSelect(countries: List<Country>?) {}

    /**
     * The icon is looked up by name, so category id 7 resolves drawable ic_bazzar_7_dark.
     * getIdentifier returns 0 when no such drawable exists, and setImageResource(0) then shows
     * nothing. The subcategory row and its separator lines are visible only while a parent is
     * chosen.
     */
    override fun onSelectParentBazzarCategory(category: BazzarCategory?) {
        if(context == null) {
            return
        }
        if (category != null && context != null && activity != null) {
            requireView().findViewById<Button>(R.id.add_bazzar_parent_category).text = category.name
            requireView().findViewById<ImageView>(R.id.add_bazzar_parent_category_icon).setImageResource(
                    resources.getIdentifier(
                        "ic_bazzar_" + category.id + "_dark",
                        "drawable",
                        requireActivity().packageName
                    )
                )
            requireView().findViewById<ImageView>(R.id.add_bazzar_parent_category_icon).visibility =
                View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.add_bazzar_parent_category_clear)
                .setImageResource(R.drawable.ic_close)
            requireView().findViewById<View>(R.id.line1).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line2).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_category_cont).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_parent_category_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2_active)
        } else {
            requireView().findViewById<Button>(R.id.add_bazzar_parent_category)
                .setText(R.string.blog_filter_category)
            requireView().findViewById<ImageView>(R.id.add_bazzar_parent_category_icon).setImageResource(0)
            requireView().findViewById<ImageView>(R.id.add_bazzar_parent_category_icon).visibility =
                View.GONE
            requireView().findViewById<ImageButton>(R.id.add_bazzar_parent_category_clear)
                .setImageResource(R.drawable.ic_arrow_down)
            requireView().findViewById<View>(R.id.line1).visibility = View.GONE
            requireView().findViewById<View>(R.id.line2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_category_cont).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_parent_category_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2)
        }
        // item.parentCategory is updated only after this check, so the comparison sees the old
        // parent. Switching from parent A to parent B clears the subcategory, and picking A again
        // while A is set keeps it. With no previous parent, the subcategory is always cleared.
        if (item.parentCategory != null) {
            if (item.parentCategory != category) {
                onSelectParentBazzarSubCategory(null)
            }
        } else {
            onSelectParentBazzarSubCategory(null)
        }
        item.parentCategory = category
    }

    /**
     * Stores the subcategory on item and switches its row between the chosen look (name, close
     * icon, active background) and the prompt look.
     */
    override fun onSelectParentBazzarSubCategory(category: BazzarCategory?) {
        if(context == null) {
            return
        }
        item.category = category
        if (category != null && context != null && activity != null) {
            requireView().findViewById<Button>(R.id.add_bazzar_category).text = category.name
            requireView().findViewById<ImageButton>(R.id.add_bazzar_category_clear)
                .setImageResource(R.drawable.ic_close)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_category_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2_active)
        } else {
            requireView().findViewById<Button>(R.id.add_bazzar_category).setText(R.string.bazzar_subcategories)
            requireView().findViewById<ImageButton>(R.id.add_bazzar_category_clear)
                .setImageResource(R.drawable.ic_arrow_down)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_category_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2)
        }
    }

    /**
     * A null argument is stored as -1, so null and -1 both leave the condition unset and show the
     * prompt text.
     */
    override fun onSelectBazzarItemState(state: Int?) {
        if(context == null) {
            return
        }
        item.itemState = state ?: -1
        if (state != null && state != -1 && context != null) {
            requireView().findViewById<Button>(R.id.add_bazzar_state).text =
                BazzarState.bazzarStateToString(context, state)
            requireView().findViewById<ImageButton>(R.id.add_bazzar_state_clear)
                .setImageResource(R.drawable.ic_close)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_state_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2_active)
        } else {
            requireView().findViewById<Button>(R.id.add_bazzar_state).text =
                getString(R.string.bazzar_condition)
            requireView().findViewById<ImageButton>(R.id.add_bazzar_state_clear)
                .setImageResource(R.drawable.ic_arrow_down)
            requireView().findViewById<LinearLayout>(R.id.add_bazzar_state_cont)
                .setBackgroundResource(R.drawable.add_bazzar_input_2)
        }
    }

    /**
     * Searches callback.countries on a background thread for an ISO code equal to the user's,
     * ignoring case. The first match is applied on the UI thread, since onSelectCountry touches
     * views. With no match, the country stays unset.
     */
    private fun setDefaultCountry() {
        if (callback == null) {
            return
        }
        val iso = callback.loggedUser.userInfo.country
        val task = Thread(Runnable {
            for (country in callback.countries) {
                if (country.iso.equals(iso, true)) {
                    requireActivity().runOnUiThread {
                        onSelectCountry(country)
                    }
                    break
                }
            }
        })
        task.start()
    }

    /**
     * Fetches the logged user's UserInfo using lang, id_user and hash, stores it on the user
     * through callback.setUser, and then runs afterDownload. Errors are ignored, so on failure the
     * country default is simply skipped.
     */
    private fun downloadUser(afterDownload: Runnable?) {
        val paramaters = Bundle()
        val user: User = callback.loggedUser
        paramaters.putString("lang", callback.language)
        paramaters.putLong("id_user", user.id)
        paramaters.putString("hash", user.hash)
        val listener: RestCallback<UserInfo> = object :
            RestCallback<UserInfo> {
            override fun onSuccess(userInfo: UserInfo?) {
                if (callback == null) {
                    return
                }
                val updatedUser: User = callback.loggedUser
                updatedUser.userInfo = userInfo
                callback.setUser(updatedUser)
                if (afterDownload != null) {
                    afterDownload.run()
                }
            }

            override fun onError(message: String) {}
        }
        DownloadTask(context)
            .setParameters(paramaters)
            .setCallback(listener)
            .execute(LoggedUserInfoEndpoint(callback.countries))
    }

    /**
     * Each picker is shown as a dialog through the child fragment manager and added to the back
     * stack under its class's simple name. The current value is passed in so it can show as
     * preselected.
     */
    private fun chooseCountry() {
        val transaction = childFragmentManager.beginTransaction()
        val countryPickerFragment = CountryPickerFragment.newInstance(item.country)
        transaction.addToBackStack(countryPickerFragment.javaClass.simpleName)
        countryPickerFragment.show(transaction, countryPickerFragment.javaClass.simpleName)
    }

    private fun chooseCategory() {
        val transaction = childFragmentManager.beginTransaction()
        val parentCategoryPickerFragment =
            BazzarCategoryPickerFragment.newInstance(item.parentCategoryId, false)
        transaction.addToBackStack(parentCategoryPickerFragment.javaClass.simpleName)
        parentCategoryPickerFragment.show(
            transaction,
            parentCategoryPickerFragment.javaClass.simpleName
        )
    }

    private fun chooseSubCategory() {
        val transaction = childFragmentManager.beginTransaction()
        // The subcategory picker needs the parent id; its row is hidden until a parent is chosen,
        // so this normally runs with a parent set.
        val parentCategoryId = item.parentCategoryId
        val categoryPickerFragment =
            BazzarSubCategoryPickerFragment.newInstance(parentCategoryId, item.category)
        transaction.addToBackStack(categoryPickerFragment.javaClass.simpleName)
        categoryPickerFragment.show(transaction, categoryPickerFragment.javaClass.simpleName)
    }

    private fun chooseState() {
        val transaction = childFragmentManager.beginTransaction()
        val itemStatePickerFragment = BazzarItemStatePickerFragment.newInstance(
            item.itemState
        )
        transaction.addToBackStack(itemStatePickerFragment.javaClass.simpleName)
        itemStatePickerFragment.show(transaction, itemStatePickerFragment.javaClass.simpleName)
    }

    override fun onSelectBazzarCategories(bazzarCategories: List<BazzarCategory>) {}

    /**
     * Runs build before validate, so validation sees the current text. The request holds the text
     * fields, the country id and the condition. Both category ids are wrapped in semicolons, so
     * parentCategoryId 12 is sent as ";12;".
     */
    private fun save() {
        build()
        if (!validate()) {
            return
        }
        val saveParams = Bundle()
        saveParams.putString("lang", callback.language)
        saveParams.putLong("id_user", callback.loggedUser.id)
        saveParams.putString("hash", callback.loggedUser.hash)
        saveParams.putString("name", item.name)
        saveParams.putString("text", item.text)
        saveParams.putInt("price", item.price)
        saveParams.putInt("item_state", item.itemState)
        saveParams.putString("city", item.city)
        // validate has already rejected a null country, so getCountryId() is expected to return a
        // value here.
        saveParams.putLong("id_country", item.getCountryId()!!)
        saveParams.putString("id_category_parent", ";"+item.parentCategoryId+";")
        saveParams.putString("id_category", ";"+item.categoryId+";")
        saveParams.putInt("state", 1)
        // Sends type_1 to type_N for every entry in types. image_i goes only for images not given
        // as an https URL, so only fresh Base64 picks are uploaded. With a new pick in slot 1 and
        // a server image in slot 2, the request holds type_1=1, image_1 and type_2=1, with no
        // image_2.
        for (i in 1..item.types.size) {
            saveParams.putInt(
                "type_$i",
                item.types[i-1]
            )
            if(item.types[i-1] == 1) {
                val imageBase64 = item.images[i-1]
                if(imageBase64 != null && !imageBase64.startsWith("https://")) {
                    saveParams.putString("image_$i", item.images[i-1])
                }
            }else if(item.types[i-1] == 2) {
                saveParams.putString("video_url_$i",
                    item.videoUrls[i-1])
            }
        }

        // The progress dialog cannot be cancelled by the user; both callbacks dismiss it before
        // checking whether the fragment is still attached.
        val progressDialog = ProgressDialog.show(
            context,
            null,
            getString(R.string.message_loading), false, false
        )
        val saveListener: RestCallback<Any> = object :
            RestCallback<Any> {
            override fun onSuccess(result: Any?) {
                progressDialog.dismiss()
                if (activity == null) {
                    return
                }
                // business_profile is sent as 0 when accountType is 1 and as 1 for any other
                // value.
                if (callback != null && callback.loggedUser != null && callback.loggedUser.userInfo != null) {
                    val bundleAnalytics = Bundle()
                    bundleAnalytics.putString("section", "bazaar")
                    bundleAnalytics.putInt(
                        "business_profile",
                        if (callback.loggedUser.userInfo.accountType == 1) 0 else 1
                    )
                    bundleAnalytics.putLong("user_id", callback.loggedUser.id)
                    AnalyticsUtils.logEvent(
                        context,
                        "user_add_content",
                        bundleAnalytics
                    )
                }
                // The activity is captured before triggerBackPress leaves this screen. The
                // marketplace page of the main pager is then asked to refresh its current list,
                // with insert=true.
                val activity = activity as MainActivity?
                val mainFragmentManager = activity!!.mainFragmentManager
                callback.triggerBackPress()
                val bundle = Bundle()
                bundle.putInt("bind_type", MarketplaceFragment.BIND_TYPE_REFRESH_CURRENT)
                bundle.putBoolean("insert", true)
                mainFragmentManager.bindItem(
                    HomePagesAdapter.POSITION_MARKETPLACE,
                    bundle
                )
            }

            override fun onError(message: String?) {
                progressDialog.dismiss()
                if (activity == null) {
                    return
                }
                Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
            }
        }
        DownloadTask(context).setData(saveParams).setCallback(saveListener)
            .execute(AddBazzarEndpoint(item.id))
    }

    /**
     * Copies the four text fields into item. A price that does not parse as an Int becomes 0, so
     * "12a" and "" both give 0.
     */
    private fun build() {
        item.name = requireView().findViewById<EditText>(R.id.add_bazzar_name).text.toString()
        item.price = requireView().findViewById<EditText>(R.id.add_bazzar_price).text.toString().toIntOrNull() ?: 0
        item.text = requireView().findViewById<EditText>(R.id.add_bazzar_desc).text.toString()
        item.city = requireView().findViewById<EditText>(R.id.add_bazzar_city).text.toString()
    }

    /**
     * Checks fields in a fixed order and shows one toast for the first failure only: media in slot
     * 1, country, both categories, condition, name, price, description, city. Only slot 1 has to
     * hold media.
     */
    private fun validate(): Boolean {
        if(item.types[0] == 0) {
            Toast.makeText(context,getString(R.string.gps_add_alert_first_photo),Toast.LENGTH_LONG).show()
            return false
        }
        if (item.country == null) {
            Toast.makeText(context, "Choose country", Toast.LENGTH_LONG).show()
            return false
        }
        if (item.category == null || item.parentCategory == null) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        if (item.itemState == -1) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        if (item.name.isNullOrBlank()) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        // The price is checked again from the raw field text because build already turned bad
        // input into 0. So "abc" is rejected here, while a typed "0" passes.
        val price = requireView().findViewById<EditText>(R.id.add_bazzar_price).text.toString()
        if (price.isNullOrBlank() || price.toIntOrNull() == null) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        if (item.text.isNullOrBlank()) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        if (item.city.isNullOrBlank()) {
            Toast.makeText(context, R.string.required_fields, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Crop path: reads the cropped image's URI into a bitmap and hands it to BitmapTask for
        // the preview; any failure only prints the stack trace.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result: CropImage.ActivityResult? = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        requireContext().contentResolver,
                        result?.uri
                    )
                    BitmapTask().execute(bitmap)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Picker path. The slot comes from waitForPosition, since the result Intent does not say
        // which slot it is for.
        if(requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            val type = data?.getIntExtra("type",-1)
            if(type == 1) {
                var image = AddAboutPhotoActivity.image
                AddAboutPhotoActivity.uri
                // The static image and URI are cleared right after reading so a later result
                // cannot pick up this image again.
                AddAboutPhotoActivity.image = null
                AddAboutPhotoActivity.uri = null
                val view = getImageByPosition(waitForPosition)
                // Memory and disk caching are turned off so the decoded bytes are always shown
                // fresh, even when the same view showed another picked image before.
                GlideApp.with(this)
                    .load(Base64.decode(image, Base64.DEFAULT))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(view)

                item.types[waitForPosition-1] = 1
                item.images[waitForPosition-1] = image
            }else if(type == 2) {
                val url = data?.getStringExtra("video_url")
                // Takes the text after one of several video URL prefixes, including URL-encoded
                // forms, up to the first #, &, ? or newline. For example, watch?v=abc123&t=5
                // yields abc123. When nothing matches, the id stays empty.
                val pattern = "(?<=watch\\?v=|/videos/|embed/|youtu.be/|/v/|/e/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#&?\\n]*"
                val compiledPattern =
                    Pattern.compile(pattern)
                val matcher = compiledPattern.matcher(url)
                var id = ""
                if (matcher.find()) {
                    id = matcher.group()
                }
                item.types[waitForPosition-1] = 2
                item.videoUrls[waitForPosition-1] = url
                item.videoIds[waitForPosition-1] = id
                GlideApp.with(this)
                    .load("https://img.youtube.com/vi/"+id+"/hqdefault.jpg")
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(getImageByPosition(waitForPosition))
            }
            // Runs for any successful REQUEST_ITEM result: filling slot 1 swaps the placeholder
            // for the strip, and the slot's trash button is shown.
            if(waitForPosition == 1) {
                requireView().findViewById<ConstraintLayout>(R.id.first_photo).visibility =
                    View.GONE
                requireView().findViewById<HorizontalScrollView>(R.id.all_photos).visibility =
                    View.VISIBLE
            }
            getTrashByPosition(waitForPosition)?.visibility = View.VISIBLE
        }
    }

    /**
     * Maps a clicked view to its 1-based slot by comparing it with the views found by id;
     * first_photo_btn, image 1 and trash 1 all give 1. Any other view gives -1, which both
     * listeners ignore.
     */
    private fun getPositionByView(v: View): Int {
        if(v == requireView().findViewById<LinearLayout>(R.id.first_photo_btn) ||
            v == requireView().findViewById<ImageView>(R.id.edit_about_image_1) ||
            v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_1)
        ){
            return 1
        }
        if(v == requireView().findViewById<ImageView>(R.id.edit_about_image_2) ||
            v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_2)
        ){
            return 2
        }
        if(v == requireView().findViewById<ImageView>(R.id.edit_about_image_3) ||
            v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_3)
        ){
            return 3
        }
        if(v == requireView().findViewById<ImageView>(R.id.edit_about_image_4) ||
            v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_4)
        ){
            return 4
        }
        if(v == requireView().findViewById<ImageView>(R.id.edit_about_image_5) ||
            v == requireView().findViewById<ImageButton>(R.id.edit_About_trash_5)
        ){
            return 5
        }
        return -1
    }

    /**
     * Throws IllegalArgumentException for positions outside 1 to 5. getTrashByPosition returns
     * null instead, which is why its callers use ?.
     */
    private fun getImageByPosition(position: Int): ImageView {
        return when(position) {
            1 -> requireView().findViewById<ImageView>(R.id.edit_about_image_1)
            2 -> requireView().findViewById<ImageView>(R.id.edit_about_image_2)
            3 -> requireView().findViewById<ImageView>(R.id.edit_about_image_3)
            4 -> requireView().findViewById<ImageView>(R.id.edit_about_image_4)
            5 -> requireView().findViewById<ImageView>(R.id.edit_about_image_5)
            else -> throw IllegalArgumentException()
        }
    }

    private fun getTrashByPosition(position: Int): View? {
        return when(position) {
            1 -> requireView().findViewById<ImageButton>(R.id.edit_About_trash_1)
            2 -> requireView().findViewById<ImageButton>(R.id.edit_About_trash_2)
            3 -> requireView().findViewById<ImageButton>(R.id.edit_About_trash_3)
            4 -> requireView().findViewById<ImageButton>(R.id.edit_About_trash_4)
            5 -> requireView().findViewById<ImageButton>(R.id.edit_About_trash_5)
            else -> null
        }
    }

    /**
     * Downscales the picked bitmap for the on-screen preview. photoString is encoded from the
     * full-size bitmap before any scaling. Widths up to WIDTH are returned unchanged. Wider images
     * get width WIDTH and the height that keeps their aspect ratio; for example, 1500x1200 gives a
     * 1000x800 preview.
     */
    private inner class BitmapTask : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        private var photoString: String? = null
        private val WIDTH = 1000
        protected override fun doInBackground(vararg params: Bitmap?): Bitmap? {
            val b = params[0]
            val baos = ByteArrayOutputStream()
            // JPEG at quality 100 with Base64 flag 0 (DEFAULT) gives the text form of the
            // full-size image before any downscaling.
            b!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            photoString = Base64.encodeToString(baos.toByteArray(), 0)
            val w = b.width
            val h = b.height
            var result = b
            if (w > WIDTH) {
                var newWidth = WIDTH
                // Multiplying before dividing keeps integer precision. A 1333x1000 bitmap gives
                // 1000*1000/1333 = 750, so the preview is 1000x750, with the fraction dropped.
                var newHeight = h * WIDTH / w
                result = Bitmap.createScaledBitmap(result, newWidth, newHeight, false)
            }
            return result
        }

        /**
         * Reads waitForPosition when the task finishes, not when it started, and only a non-null
         * bitmap shows the trash button.
         */
        protected override fun onPostExecute(bitmap: Bitmap?) {
            if (bitmap != null) {
                getImageByPosition(waitForPosition).setImageBitmap(bitmap)
                getTrashByPosition(waitForPosition)?.visibility = View.VISIBLE
            } else {
                getImageByPosition(waitForPosition).setImageResource(0)
            }
        }
    }

    /**
     * Restores the resize mode that onViewCreated replaced with pan.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Requests the listing by id, sending the logged user as both id_user and id_user_show. On
     * success the result replaces item even if the fragment has detached, but it is redrawn only
     * while attached. An error shows a toast and leaves the screen.
     */
    private fun downloadDetail() {
        val paramaters = Bundle()
        paramaters.putString("lang", callback.language)
        paramaters.putLong("id_user", callback.loggedUser.id)
        paramaters.putString("hash", callback.loggedUser.hash)
        paramaters.putLong("id", item.id!!)
        paramaters.putLong("id_user_show", callback.loggedUser.id)
        val listener: RestCallback<BazzarItem> = object :
            RestCallback<BazzarItem> {
            override fun onSuccess(item: BazzarItem) {
                this@AddBazzarFragment.item = item
                if (activity == null) {
                    return
                }
                updateContent()
            }

            override fun onError(message: String?) {
                if (activity == null) {
                    return
                }
                Toast.makeText(context, message ?: "Error", Toast.LENGTH_LONG).show()
                callback.triggerBackPress()
            }
        }
        DownloadTask(context).setParameters(paramaters).setCallback(listener)
            .execute(BazzarDetailEndpoint(callback.countries, callback.bazzarCategories))
    }

    /**
     * A positive id means the listing already exists, so analytics records the edit screen;
     * otherwise it records the add screen.
     */
    override fun getAnalyticsScreenName(): String {
        return if(item.id != null && item.id!! > 0) {
            "bazaar_edit"
        }else{
            "bazaar_add"
        }
    }

    companion object {
        /**
         * REQUEST_ITEM and REQUEST_STORAGE share the value 1. They arrive through separate
         * callbacks, onActivityResult and onRequestPermissionsResult, so each is only ever
         * compared within its own callback.
         */
        private const val REQUEST_ITEM = 1
        private const val REQUEST_STORAGE = 1
        @JvmStatic
        fun newInstance(id: Long? = null): AddBazzarFragment {
            val fragment = AddBazzarFragment()
            val bundle = Bundle()
            id?.let { bundle.putLong("id", it) }
            fragment.arguments = bundle
            return fragment
        }
    }
}
