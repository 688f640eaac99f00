/*
 * A full-screen dialog for choosing people to tag, disabling further picks once three are
 * selected. newInstance packs the ids of already-chosen profiles into the arguments, and onCreate
 * unpacks them into ids. onViewCreated builds a candidate list and a selected list over the shared
 * lists users and selectedUsers, downloads each preselected profile and runs an initial search.
 * Typing starts a fresh search, and scrolling near the end appends the next page. The adapters
 * call back into onMultipleSelectUsers and removeUser; save or back passes selectedUsers to the
 * parent fragment and dismisses.
 */
package cz.pritanex.pritanex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.adapter.SelectedFriendsAdapter;
import cz.pritanex.pritanex.adapter.TagFriendsAdapter;
import cz.pritanex.pritanex.dialog.BaseDialogFragment;
import cz.pritanex.pritanex.listener.MainActivityCallback;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.model.User;
import cz.pritanex.pritanex.model.UserInfo;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.OtherFollowingEndpoint;
import cz.pritanex.pritanex.rest.OtherUserInfoEndpoint;
import cz.pritanex.pritanex.rest.RestCallback;

import java.util.ArrayList;
import java.util.List;

public class FriendsPickerFragment extends BaseDialogFragment implements TagFriendsAdapter.TagFriendsCallback, SelectedFriendsAdapter.RemoveUserListener {

    @BindView(R.id.friends_recycler)
    protected RecyclerView recycler;
    @BindView(R.id.selected_friends_recycler)
    protected RecyclerView selectedRecycler;
    @BindView(R.id.friends_input)
    protected EditText input;
    @BindView(R.id.friends_progress)
    protected ProgressBar progress;

    /**
     * Candidates shown in the main list, held by reference inside TagFriendsAdapter so changing it
     * and notifying updates the view; its size also serves as the paging offset.
     */
    private final List<TopProfile> users = new ArrayList<>();
    /**
     * Current selection, shared by both adapters; the candidate adapter receives it too, alongside
     * the enabled flag.
     */
    private final List<TopProfile> selectedUsers = new ArrayList<>();

    private TagFriendsAdapter adapter;
    private SelectedFriendsAdapter selectedAdapter;

    /**
     * True while a page request is in flight, so scrolling does not start a second overlapping
     * request.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty and cleared by each fresh search, stopping further paging
     * for the current query.
     */
    private boolean end = false;

    /**
     * Parent fragment that receives the final selection; stays null when the parent does not
     * implement the callback.
     */
    private TagFriendsAdapter.TagFriendsCallback selectListener;

    /**
     * Host activity supplying the logged-in user and language; every download dereferences it, so
     * the activity must implement MainActivityCallback.
     */
    private MainActivityCallback callback;

    /**
     * User ids of the profiles chosen before the dialog opened, filled from the arguments in
     * onCreate and resolved to profiles by downloadSelected.
     */
    List<Long> ids = new ArrayList<>();

    /**
     * Only ids are stored because the Bundle holds a long array, so each profile must carry a
     * user; for example, profiles with ids 5 and 9 become "ids" = [5, 9].
     */
    public static FriendsPickerFragment newInstance(List<TopProfile> list) {
        FriendsPickerFragment fragment = new FriendsPickerFragment();

        Bundle args = new Bundle();
        long[] ret = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i).getUser().getId();
        }
        args.putLongArray("ids", ret);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme without an action bar, so the dialog covers the screen and uses the
        // layout's own toolbar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_NoActionBar);
        // With no arguments or no "ids" key, ids stays empty and no preselected profiles are
        // downloaded.
        if (getArguments() != null) {
            if (getArguments().containsKey("ids")) {
                final long[] idsTmp = getArguments().getLongArray("ids");
                if(idsTmp != null ) {
                    for (long tmp: idsTmp) {
                        ids.add(tmp);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window may be absent, so the translucent-status flag is only added when one exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_friends_picker, container, false);
        // Fills the @BindView fields and wires the save and back clicks through the generated
        // binding class.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TagFriendsAdapter(users, selectedUsers, this);
        // The adapter is created after binding because recycler is only set once onCreateView has
        // bound the views.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        // Load the next page once the list is scrolled close to its end
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!loading && !end) {
                    LinearLayoutManager man = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pos = man.findLastCompletelyVisibleItemPosition();
                    int len = recyclerView.getLayoutManager().getItemCount();
                    // Prefetches once the last fully visible row is within ten of the end; with 30
                    // rows, position 20 satisfies 20 >= 20 and starts a request.
                    if (pos >= len - 10) {
                        loadNext();
                        loading = true;
                        // Posted rather than called directly, so the adapter change happens after
                        // the current scroll callback returns.
                        new Handler().post(() -> adapter.loading(true));
                    }
                }
            }
        });

        selectedAdapter = new SelectedFriendsAdapter(selectedUsers, this);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedRecycler.setAdapter(selectedAdapter);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke issues a new search; responses for text that has since changed
                // are discarded in downloadUsers.
                downloadUsers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // selectedUsers is still empty until the downloads finish, so the incoming id count
        // decides; three or more ids disable picking from the start.
        adapter.setEnabled(ids == null || ids.size() < 3);
        downloadSelected();
        if (getArguments() != null) {
            // Setting the text fires the TextWatcher, which runs downloadUsers, so only the other
            // branches call it directly.
            if (getArguments().containsKey("query")) {
                input.setText(getArguments().getString("query"));
            } else {
                downloadUsers("");
            }
        } else {
            downloadUsers("");
        }
    }

    @Override
    public void removeUser(TopProfile user, int position) {
        selectedUsers.remove(user);
        selectedAdapter.notifyDataSetChanged();
        adapter.setEnabled(selectedUsers.size() < 3);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.friends_save_btn)
    public void save() {
        if (selectListener != null) {
            selectListener.onMultipleSelectUsers(selectedUsers);
        }
        dismiss();
    }

    @OnClick(R.id.fragment_toolbar_back_btn)
    public void back() {
        save();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The selection receiver must be the parent fragment, while the activity supplies the
        // session data; either may be missing.
        if (getParentFragment() != null && getParentFragment() instanceof TagFriendsAdapter.TagFriendsCallback) {
            selectListener = (TagFriendsAdapter.TagFriendsCallback) getParentFragment();
        }

        if (context instanceof MainActivityCallback) {
            callback = (MainActivityCallback) context;
        }
    }

    @Override
    public boolean toolbarPadding() {
        return true;
    }

    @Override
    public void onMultipleSelectUsers(List<TopProfile> users) {
        selectedUsers.addAll(users);
        selectedAdapter.notifyDataSetChanged();
        adapter.setEnabled(selectedUsers.size() < 3);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fires one parallel request per preselected id; results are added in completion order, so
     * selectedUsers may not follow the order of ids.
     */
    private void downloadSelected() {
        if (ids == null) {
            return;
        }
        // Cleared first so the selection is rebuilt only from the downloaded profiles.
        selectedUsers.clear();
        for (Long id : ids) {
            Bundle params = new Bundle();
            User user = callback.getLoggedUser();
            params.putString("lang", callback.getLanguage());
            params.putLong("id_user", user.getId());
            params.putString("hash", user.getHash());
            params.putLong("id_user_other", id);
            new DownloadTask(getContext())
                    .setParameters(params)
                    .setCallback(new RestCallback<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            TopProfile profile = new TopProfile();
                            profile.setUser(userInfo);
                            selectedUsers.add(profile);
                            // Drops any equal entry from the candidates so a profile does not
                            // appear in both lists.
                            users.remove(profile);
                            adapter.notifyDataSetChanged();
                            selectedAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }).executeParallel(new OtherUserInfoEndpoint(callback.getLanguages(), callback.getCountries()));
        }
    }

    private void downloadUsers(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("hash", callback.getLoggedUser().getHash());
        bundle.putLong("id_user", callback.getLoggedUser().getId());
        // id_user_other is the logged-in user's own id, so the search runs over that user's
        // following list, filtered by "name".
        bundle.putLong("id_user_other", callback.getLoggedUser().getId());
        bundle.putString("lang", callback.getLanguage());
        bundle.putString("name", query);

        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> data) {
                        // Drops stale responses: if "an" returns after the input has become "ann",
                        // the result is ignored.
                        if (!query.equals(input.getText().toString())) {
                            return;
                        }
                        // Replaces rather than appends, and resets end so paging resumes for the
                        // new query.
                        users.clear();
                        end = false;
                        users.addAll(data);
                        adapter.notifyDataSetChanged();
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String message) {
                        progress.setVisibility(View.GONE);
                    }
                }).executeParallel(new OtherFollowingEndpoint());
    }

    /**
     * Requests the page after those already shown, using the current input text; with 20
     * candidates loaded, offset is 20.
     */
    private void loadNext() {
        String name = input.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("hash", callback.getLoggedUser().getHash());
        bundle.putLong("id_user", callback.getLoggedUser().getId());
        bundle.putLong("id_user_other", callback.getLoggedUser().getId());
        bundle.putString("lang", callback.getLanguage());
        bundle.putString("name", name);
        bundle.putInt("offset", users.size());

        new DownloadTask(getContext())
                .setParameters(bundle)
                .setCallback(new RestCallback<List<TopProfile>>() {
                    @Override
                    public void onSuccess(List<TopProfile> data) {
                        users.addAll(data);
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                        loading = false;
                        // An empty or null page means no more results, so paging stops until the
                        // next fresh search.
                        if (data == null || data.size() == 0) {
                            end = true;
                        } else if (adapter != null) {
                            end = false;
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Clearing loading lets a later scroll retry the same offset; end is left
                        // unchanged.
                        loading = false;
                        progress.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.loading(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).executeParallel(new OtherFollowingEndpoint());
    }
}
