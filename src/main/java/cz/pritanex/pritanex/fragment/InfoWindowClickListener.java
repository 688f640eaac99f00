/*
 * Handles taps on a map marker's info window by finding the GpsItem behind the marker and opening
 * the matching detail screen. The item comes from the fragment's groundsMap, keyed by marker id.
 * Items in the guide, accommodation, grounds or shop sections go to the fragment's guide detail
 * dialog. Any other item, in region mode, restarts MainActivity with a bundle naming that item as
 * a district region. Outside region mode, the item's full record is looked up in the fragment's
 * grounds map and shown in a dialog chosen by the lowercased country ISO code. All state is read
 * from fields of the owning GPSFragment, so those fields must be filled before markers can be
 * tapped.
 */
package cz.pritanex.pritanex.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailAtDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailBEDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailBGDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailDEDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailESDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailFRDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailHRDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailHUDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailITDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailPLDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailPTDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailRoDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailRsDialogFragment;
import cz.pritanex.pritanex.dialog.GpsDistrictDetailSKDialogFragment;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.GpsSection;

/**
 * Registered on a GoogleMap, it holds no state of its own beyond the fragment it reads from.
 */
class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    /**
     * Package access to GPSFragment fields is what lets this class read groundsMap, grounds,
     * region, country and callback directly.
     */
    private GPSFragment gpsFragment;

    InfoWindowClickListener(GPSFragment gpsFragment) {
        this.gpsFragment = gpsFragment;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker missing from groundsMap has no item, and the tap is ignored; no dialog or
        // activity is started.
        GpsItem item = gpsFragment.groundsMap.get(marker.getId());
        if (item == null) return;

        // These four checks run before the region check, so an item in one of these sections opens
        // the guide detail dialog even in region mode. Each branch returns, so at most one screen
        // is opened per tap.
        if (item.getSection() == GpsSection.GUIDE) {
            gpsFragment.showGuideDetailDialog(item);
            return;
        } else if (item.getSection() == GpsSection.ACCOMMODATION) {
            gpsFragment.showGuideDetailDialog(item);
            return;
        } else if (item.getSection() == GpsSection.GROUNDS) {
            gpsFragment.showGuideDetailDialog(item);
            return;
        } else if (item.getSection() == GpsSection.FISHING_SHOP || item.getSection() == GpsSection.OTHER_SHOP) {
            gpsFragment.showGuideDetailDialog(item);
            return;
        }

        // Only items outside the handled sections reach this point, and in region mode the tapped
        // item is treated as a region of the current country.
        if (gpsFragment.region) {
            Bundle bundle = new Bundle();
            bundle.putInt("section", GpsSection.STATE_DISTRICT.getNumId());
            // The country ISO is read without a null check here, unlike the lookup further down,
            // so region mode needs country to be set.
            bundle.putString("country", gpsFragment.country.getIso());
            bundle.putInt("trout", 4);
            // The item id is passed as its decimal string, so an id of 42 becomes the region value
            // "42".
            bundle.putString("region", item.getId().toString());
            // The bundle is handed to MainActivity.createIntent together with the GPS start point,
            // so the new screen opens the GPS view for this district.
            bundle.putBoolean("district", true);
            // Started through the activity, so the result with MAIN_REQUEST_CODE reaches the
            // activity's onActivityResult, not the fragment's.
            gpsFragment
                    .requireActivity()
                    .startActivityForResult(MainActivity.createIntent(gpsFragment.getContext(), MainActivity.START_POINT_GPS, bundle, true), MainActivity.MAIN_REQUEST_CODE);
            // Returning here keeps region-mode taps from also opening a district dialog.
            return;
        }

        // grounds is keyed by the item id, not the marker id. If no entry exists, item2 is null
        // and that null is passed on to the dialog unchanged.
        GpsItem item2 = gpsFragment.grounds.get(item.getId());
        // A missing country falls back to "cz", which lands in the shared "cz"/default branch;
        // lowercasing makes the match case-insensitive, so "SK" selects the "sk" case.
        String country = gpsFragment.country != null
                ? gpsFragment.country.getIso().toLowerCase()
                : "cz";

        // Every case performs the same three steps on a different dialog class: set country, set
        // item, create with the callback's language, then show.
        switch (country) {
            case "pl":
                // The country and item go through the dialog class's companion object, not the new
                // instance. They are therefore shared by every instance of that class, and a later
                // tap overwrites them before the next dialog reads them.
                GpsDistrictDetailPLDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailPLDialogFragment.Companion.setItem(item2);
                // Only the language is passed through newInstance; the dialog has to read the
                // country and item from the values set just above.
                GpsDistrictDetailPLDialogFragment gpsDistrictDetailPLDialogFragment = GpsDistrictDetailPLDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                // The dialog is added to the fragment's child manager. getTag() on a fragment that
                // has not been added yet returns null, so it is shown with no tag.
                gpsDistrictDetailPLDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailPLDialogFragment.getTag());
                break;
            case "es":
                // Same sequence as the "pl" case, with that dialog class's own companion holding
                // the country and item.
                GpsDistrictDetailESDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailESDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailESDialogFragment gpsDistrictDetailESDialogFragment = GpsDistrictDetailESDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailESDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailESDialogFragment.getTag());
                break;
            case "fr":
                // The companion values are set before newInstance, and that order is kept in every
                // case.
                GpsDistrictDetailFRDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailFRDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailFRDialogFragment gpsDistrictDetailFRDialogFragment = GpsDistrictDetailFRDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailFRDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailFRDialogFragment.getTag());
                break;
            case "pt":
                GpsDistrictDetailPTDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailPTDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailPTDialogFragment gpsDistrictDetailPTDialogFragment = GpsDistrictDetailPTDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailPTDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailPTDialogFragment.getTag());
                break;
            case "hr":
                // Each case ends with break, so only one dialog is shown per tap.
                GpsDistrictDetailHRDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailHRDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailHRDialogFragment gpsDistrictDetailHRDialogFragment = GpsDistrictDetailHRDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailHRDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailHRDialogFragment.getTag());
                break;
            case "hu":
                GpsDistrictDetailHUDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailHUDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailHUDialogFragment gpsDistrictDetailHUDialogFragment = GpsDistrictDetailHUDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailHUDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailHUDialogFragment.getTag());
                break;
            case "bg":
                GpsDistrictDetailBGDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailBGDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailBGDialogFragment gpsDistrictDetailBGDialogFragment = GpsDistrictDetailBGDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailBGDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailBGDialogFragment.getTag());
                break;
            case "be":
                // As in the other cases, a null item2 still reaches the dialog here.
                GpsDistrictDetailBEDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailBEDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailBEDialogFragment gpsDistrictDetailBEDialogFragment = GpsDistrictDetailBEDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailBEDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailBEDialogFragment.getTag());
                break;
            case "at":
                // The dialog class for "at" is spelled with a lowercase t, unlike most of the
                // others, and is used exactly as named.
                GpsDistrictDetailAtDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailAtDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailAtDialogFragment gpsDistrictDetailAtDialogFragment = GpsDistrictDetailAtDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailAtDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailAtDialogFragment.getTag());
                break;
            case "rs":
                // Same steps again for "rs"; this class and the "ro" class below follow the
                // lowercase spelling of the "at" class.
                GpsDistrictDetailRsDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailRsDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailRsDialogFragment gpsDistrictDetailRsDialogFragment = GpsDistrictDetailRsDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailRsDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailRsDialogFragment.getTag());
                break;
            case "ro":
                GpsDistrictDetailRoDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailRoDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailRoDialogFragment gpsDistrictDetailRoDialogFragment = GpsDistrictDetailRoDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailRoDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailRoDialogFragment.getTag());
                break;
            case "de":
                // For "de", the same three steps run with that dialog class's own companion
                // object.
                GpsDistrictDetailDEDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailDEDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailDEDialogFragment gpsDistrictDetailDEDialogFragment = GpsDistrictDetailDEDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailDEDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailDEDialogFragment.getTag());
                break;
            case "sk":
                GpsDistrictDetailSKDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailSKDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailSKDialogFragment gpsDistrictDetailSKDialogFragment = GpsDistrictDetailSKDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailSKDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailSKDialogFragment.getTag());
                break;
            case "it":
                GpsDistrictDetailITDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailITDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailITDialogFragment gpsDistrictDetailITDialogFragment = GpsDistrictDetailITDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailITDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailITDialogFragment.getTag());
                break;
            // "cz" and every code without its own case, including the null-country fallback, share
            // this generic dialog class.
            case "cz":
            default:
                GpsDistrictDetailDialogFragment.Companion.setCountry(gpsFragment.getCountryIso(null));
                GpsDistrictDetailDialogFragment.Companion.setItem(item2);
                GpsDistrictDetailDialogFragment gpsDistrictDetailDialogFragment = GpsDistrictDetailDialogFragment.newInstance(gpsFragment.callback.getLanguage());
                gpsDistrictDetailDialogFragment.show(gpsFragment.getChildFragmentManager(), gpsDistrictDetailDialogFragment.getTag());
                break;
        }
    }

}
