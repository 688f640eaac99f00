/*
 * Shows a video page as a still image. The id argument is put into a YouTube thumbnail URL, and
 * Glide loads that image into the ImageView. A play button notifies the parent when the parent is
 * a VideoPlayListener, which onAttach checks and stores. A tap on the image calls onGalleryClick
 * on the parent when it is a ProfileFragment. onAttach runs before onCreateView, so the listener
 * is already in place when the button is wired. On removal of the parent, the page holds still for
 * the length of the parent's pending animation, as the gallery page does.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.BackPressListener;
import cz.pritanex.pritanex.listener.VideoPlayListener;
import cz.pritanex.pritanex.util.GlideApp;

import java.lang.reflect.Field;

public class ProfilePhotoToVideoFragment extends Fragment implements BackPressListener {

   private static final String ARG_URL = "url";
   private static final String ARG_ID = "id";
   private static final String ARG_TRANSITION_NAME = "transition_name";
   /**
    * Video id from the arguments, used only to build the thumbnail URL.
    */
   private String id;
   private String transitionName;
   /**
    * Stays null when the parent fragment does not implement VideoPlayListener; the play button
    * then does nothing.
    */
   private cz.pritanex.pritanex.listener.VideoPlayListener playListener;

   public ProfilePhotoToVideoFragment() {
      // Required empty public constructor
   }

   public static ProfilePhotoToVideoFragment newInstance(String url, String id) {
      ProfilePhotoToVideoFragment fragment = new ProfilePhotoToVideoFragment();
      Bundle args = new Bundle();
      args.putString(ARG_URL, url);
      args.putString(ARG_ID, id);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Same as the two-argument factory, but it also stores a transition name, which onCreateView
    * applies to the image.
    */
   public static ProfilePhotoToVideoFragment newInstance(String url, String id, String transitionName) {
      ProfilePhotoToVideoFragment fragment = new ProfilePhotoToVideoFragment();
      Bundle args = new Bundle();
      args.putString(ARG_URL, url);
      args.putString(ARG_ID, id);
      args.putString(ARG_TRANSITION_NAME, transitionName);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         getArguments().getString(ARG_URL);
         id = getArguments().getString(ARG_ID);
         transitionName = getArguments().getString(ARG_TRANSITION_NAME);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View fragmentView = inflater.inflate(R.layout.profile_fragment_photo_to_video, container, false);
      ImageView imageView = fragmentView.findViewById(R.id.photo_to_video_image);
      ImageButton button = fragmentView.findViewById(R.id.photo_to_video_play_button);
      if (transitionName != null) {
         ViewCompat.setTransitionName(imageView, transitionName);
      }

      // The id becomes a path segment between /vi/ and /hqdefault.jpg; for example, an id of
      // abc123 yields the path /vi/abc123/hqdefault.jpg on the thumbnail host.
      String thumbUrl = "https://img.youtube.com/vi/"+id+"/hqdefault.jpg";
      GlideApp.with(this)
              .load(thumbUrl)
              .into(imageView);

      // The null check covers parents that do not implement VideoPlayListener, since playListener
      // is assigned only in onAttach.
      button.setOnClickListener(v -> {
         if (playListener != null) {
            playListener.onPlay();
         }
      });
      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The parent is checked on each tap, not cached, so a missing or different parent
            // simply ignores the tap.
            if (getParentFragment() instanceof ProfileFragment) {
               ((ProfileFragment)getParentFragment()).onGalleryClick();
            }
         }
      });
      return fragmentView;
   }

   @Override
   public boolean backPressed() {
      // Returns false on every back press; the page handles no back navigation itself.
      return false;
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // For a fragment with no parent, getParentFragment gives null, the instanceof test fails,
      // and playListener stays null.
      if (getParentFragment() instanceof VideoPlayListener) {
         playListener = (VideoPlayListener) getParentFragment();
      }
   }

   @Override
   public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
      Fragment fragment = getParentFragment();
      // Replaces only the exit animation that runs while the parent is being removed; every other
      // case falls through to the default.
      if (!enter && fragment != null && fragment.isRemoving()) {
         // An alpha animation from 1 to 1 keeps the page fully visible for the parent's animation
         // time, 500 ms when that time cannot be read.
         Animation anim = new AlphaAnimation(1f, 1f);
         anim.setDuration(getNextAnimationDuration(fragment, 500));
         return anim;
      }

      return super.onCreateAnimation(transit, enter, nextAnim);
   }

   private static long getNextAnimationDuration(Fragment fragment, long defValue) {
      try {
         // Attempt to get the resource ID of the next animation that
         // will be applied to the given fragment.
         Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
         // Needed because mNextAnim is private; without it, getInt throws IllegalAccessException
         // and the default is used.
         nextAnimField.setAccessible(true);
         int nextAnimResource = nextAnimField.getInt(fragment);
         Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

         // ...and if it can be loaded, return that animation's duration.
         return (nextAnim == null) ? defValue : nextAnim.getDuration();
      } catch (NoSuchFieldException e) {
         // Each failure, whether a missing field, blocked access or an unknown resource id
         // (including 0), falls back to defValue.
         return defValue;
      } catch (IllegalAccessException e) {
         return defValue;
      } catch (Resources.NotFoundException e) {
         return defValue;
      }
   }
}
