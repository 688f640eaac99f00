package cz.pritanex.pritanex.community;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.fragment.ProfileFragment;

/** What the community tests share: opening a page, the laid-out rows of a list. */
final class CommunityKit {

    private CommunityKit() {
    }

    /** The main screen opened at a page (MainActivity.START_POINT_*) with its arguments. */
    static MainActivity open(int startPoint, Bundle data, boolean singlePage) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication(), startPoint, data, singlePage)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** A user's profile page. */
    static MainActivity profile(long userId) {
        Bundle data = new Bundle();
        data.putLong("id", userId);
        return open(MainActivity.START_POINT_PROFILE, data, true);
    }

    /** The laid-out view holder at a position of a list. */
    static RecyclerView.ViewHolder holder(RecyclerView r, int pos) {
        r.scrollToPosition(pos);
        r.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        return r.findViewHolderForAdapterPosition(pos);
    }

    /** The laid-out row of a list whose users_item_name starts with the name, or null. */
    static View row(RecyclerView r, String name) {
        for (int pos = 0; r.getAdapter() != null && pos < r.getAdapter().getItemCount(); pos++) {
            RecyclerView.ViewHolder h = holder(r, pos);
            TextView text = h == null ? null : h.itemView.findViewById(R.id.users_item_name);
            if (text != null && text.getText().toString().startsWith(name)) {
                return h.itemView;
            }
        }
        return null;
    }

    /** The bound view of that id in a profile's content list, or null. */
    static View inProfile(ProfileFragment p, int id) {
        RecyclerView r = p.requireView().findViewById(R.id.profile_content_recycler);
        for (int pos = 0; pos < r.getAdapter().getItemCount(); pos++) {
            RecyclerView.ViewHolder h = holder(r, pos);
            View v = h == null ? null : h.itemView.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A private field of an object, read by name. */
    static Object field(Object o, Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
