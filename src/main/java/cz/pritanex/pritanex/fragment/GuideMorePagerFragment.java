/*
 * Shows one "more" page whose layout depends on a section string, and passes button taps up to the
 * enclosing fragment. newInstance stores the section in the arguments, onCreate reads it back, and
 * onCreateView uses it to pick the layout and wire the button. The callback is set in onAttach
 * only when the parent fragment implements GuideMoreCallback. A page hosted any other way inflates
 * normally, but its button does nothing.
 */
package cz.pritanex.pritanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.pritanex.pritanex.R;

public class GuideMorePagerFragment extends Fragment {

    private GuideMoreCallback callback;
    private String section;

    /**
     * Implemented by the parent fragment, which gets back the same section string the page was
     * created with.
     */
    public interface GuideMoreCallback {
        void onMoreClick(String section);
    }

    public GuideMorePagerFragment() {
    }

    /**
     * The section goes into the arguments bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static GuideMorePagerFragment newInstance(String section) {
        GuideMorePagerFragment fragment = new GuideMorePagerFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = getArguments().getString("section");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        // section is only ever read from the arguments, so the fragment has to be created through
        // newInstance; "blog" selects the blog layout and any other value selects the generic one.
        if (section.equals("blog")) {
           v = inflater.inflate(R.layout.fragment_guide_blog_more_pager, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_guide_more_pager, container, false);
        }
        v.findViewById(R.id.guide_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick(section);
                }
            }
        });
        return v;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GuideMoreCallback) {
            callback = (GuideMoreCallback) getParentFragment();
        }
    }

}
