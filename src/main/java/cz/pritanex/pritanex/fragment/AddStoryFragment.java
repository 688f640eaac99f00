/*
 * Lets the user record or pick a short video, trim it, re-encode it and post it as a story with a
 * description, a link, tagged friends, a location item and a gear list. After storage permission
 * where needed, a chooser opens. The chosen video goes to a trimmer limited to 2–30 seconds, and
 * the trimmer's result starts a Media3 Transformer encode into the cache directory. Save validates
 * the form and then either uploads at once or sets saveRequested so that the transformer's
 * completion listener uploads. The flags uploading, videoCompressionRunning,
 * videoCompressionSuccess and saveRequested coordinate that hand-off. The upload sends a bundle
 * with a base64 video and thumbnail through DownloadTask, then leaves the screen and refreshes the
 * timeline.
 */
package cz.pritanex.pritanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.MediaItem;
import androidx.media3.transformer.TransformationException;
import androidx.media3.transformer.TransformationRequest;
import androidx.media3.transformer.TransformationResult;
import androidx.media3.transformer.Transformer;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.activity.MainActivity;
import cz.pritanex.pritanex.adapter.HomePagesAdapter;
import cz.pritanex.pritanex.adapter.TagFriendsAdapter;
import cz.pritanex.pritanex.adapter.TagGPSAdapter;
import cz.pritanex.pritanex.listener.MainFragmentManager;
import cz.pritanex.pritanex.model.Country;
import cz.pritanex.pritanex.model.GpsItem;
import cz.pritanex.pritanex.model.TopProfile;
import cz.pritanex.pritanex.rest.AddStoryEndpoint;
import cz.pritanex.pritanex.rest.DownloadTask;
import cz.pritanex.pritanex.rest.RestCallback;
import cz.pritanex.pritanex.util.AnalyticsUtils;
import cz.pritanex.pritanex.video.ui.ActVideoTrimmer;
import cz.pritanex.pritanex.video.utils.LogMessage;
import cz.pritanex.pritanex.video.utils.TrimType;
import cz.pritanex.pritanex.video.utils.TrimVideo;
import cz.pritanex.pritanex.video.utils.TrimmerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picker dialogs report back through the three callback interfaces. Each callback replaces the
 * stored selection wholesale and rewrites its button label and clear icon to match.
 */
public class AddStoryFragment extends BaseFragment implements TagFriendsAdapter.TagFriendsCallback, TagGPSAdapter.SearchGpsCallback, GearPickerFragment.GearPickerCallback {
    /**
     * Request code for the chooser started in chooseVideo and matched in onActivityResult.
     */
    private static final int REQUEST_VIDEO = 1;
    /**
     * Request code for the storage permission request handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 2;

    @BindView(R.id.add_item_name)
    protected EditText itemName;
    /**
     * Its text is sent by upload as external_url.
     */
    @BindView(R.id.add_link)
    protected EditText itemCity;
    @BindView(R.id.btn_item_gear)
    protected Button itemGear;
    @BindView(R.id.btn_item_friends)
    protected Button itemFriends;
    @BindView(R.id.btn_item_gps)
    protected Button itemGps;
    @BindView(R.id.btn_clear_gear)
    protected ImageButton clearGear;
    @BindView(R.id.btn_clear_friends)
    protected ImageButton clearFriends;
    @BindView(R.id.btn_clear_gps)
    protected ImageButton clearGps;
    /**
     * Shows the description's character count; updateCounter keeps it current.
     */
    @BindView(R.id.bottom_sheet_name_length)
    protected TextView nameLength;

    /**
     * Current tagged friends, replaced wholesale by onMultipleSelectUsers; upload numbers them as
     * tag_user_N_id.
     */
    private List<TopProfile> users = new ArrayList<>();
    private List<String> gears = new ArrayList<>();
    /**
     * Null means no location tag; clearGps and onGpsItemClick switch between the two states.
     */
    private GpsItem gpsItem;
    /**
     * Cache path of the encoded output, set by compressVideo before encoding starts and read by
     * getVideoData and getImageData at upload time.
     */
    private String videoPath;
    /**
     * Modal dialog opened in save and dismissed by the upload callbacks or by a compression error.
     */
    private ProgressDialog progressDialog;

    /**
     * True from the moment save passes its checks until the upload or compression finishes, either
     * way.
     */
    private boolean uploading = false;
    Uri originalUri;

    /**
     * The "id" argument is only written when a non-null id is given, so its absence means no id.
     */
    public static AddStoryFragment newInstance(Long id) {
        AddStoryFragment fragment = new AddStoryFragment();
        Bundle arguments = new Bundle();
        if (id != null)
            arguments.putLong("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Video selection starts as soon as the fragment is created, before the view exists, from
        // Android 10 on or when both storage permissions are already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            chooseVideo();
        else
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_story, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pan mode keeps the layout from resizing while the keyboard is up; onDestroyView restores
        // resize mode for the rest of the activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        itemName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Line breaks are stripped so the description stays on one line. The setText call
                // fires this listener again with the cleaned text, and that second pass only
                // updates the counter.
                if (itemName != null && s.toString().contains("\n") || s.toString().contains("\r"))
                    itemName.setText(s.toString().replaceAll("\n", "").replace("\r", ""));
                updateCounter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Plain text class without the multi-line flag, together with the Done action, makes the
        // keyboard show Done instead of a newline key.
        itemName.setRawInputType(InputType.TYPE_CLASS_TEXT);
        itemName.setImeActionLabel(getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        itemName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        itemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means a soft keyboard action. Done drops focus and hides the
                // keyboard, Next and Go are consumed, and any other action is left to the default
                // handling.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        itemName.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
                        return false;
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                } else
                    return false;

                return true;
            }
        });
    }

    /**
     * Offers picking an existing video alongside recording a new one. The result comes back in
     * onActivityResult under REQUEST_VIDEO.
     */
    private void chooseVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to show only videos
        intent.setType("video/*");
        // A 30-second limit, matching the trimmer's maximum set in onActivityResult.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        Intent pickIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality value 1 requests high-quality capture from the camera app.
        pickIntent.putExtra("android.intent.extra.videoQuality", 1);
        pickIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        startActivityForResult(chooserIntent, REQUEST_VIDEO);
    }

    @OnClick(R.id.button_back)
    protected void backClick() {
        // Leaving through the host's back handling drops the form and any encode result.
        getCallback().triggerBackPress();
    }

    @OnClick(R.id.btn_item_gear)
    protected void chooseGear() {
        // Each picker opens as a dialog in the child fragment manager, with a back-stack entry
        // named after its class, and is seeded with the current selection.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GearPickerFragment fragment = GearPickerFragment.newInstance(gears);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @OnClick(R.id.btn_clear_gear)
    protected void clearGear() {
        // An empty list resets the label and icon to their add state.
        onSelectGear(new ArrayList<>());
    }

    @Override
    public void onSelectGear(List<String> gears) {
        // A null list is stored as it is and shown like an empty one. Upload skips both.
        this.gears = gears;
        if (gears != null && !gears.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String gear : gears) {
                stringBuilder.append(gear);
                stringBuilder.append(", ");
            }
            // Drops the trailing ", ". For example, ["Rod", "Reel"] becomes "Rod, Reel".
            stringBuilder.setLength(stringBuilder.length() - 2);
            itemGear.setText(stringBuilder.toString());
            clearGear.setImageResource(R.drawable.ic_close_white_24dp);

        } else {
            clearGear.setImageResource(R.drawable.ic_filter_add);
            itemGear.setText(R.string.add_gear);
        }
    }

    @OnClick(R.id.btn_item_friends)
    protected void chooseFriends() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FriendsPickerFragment fragment = FriendsPickerFragment.newInstance(users);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @OnClick(R.id.btn_clear_friends)
    protected void clearFriends() {
        // The same button clears a non-empty selection, or opens the picker when nothing is
        // selected.
        if (users != null && users.size() > 0)
            onMultipleSelectUsers(new ArrayList<>());
        else
            chooseFriends();
    }

    @Override
    public void onMultipleSelectUsers(List<TopProfile> users) {
        this.users = users;
        if (users != null && !users.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (TopProfile topProfile : users) {
                // Each TopProfile must carry a user here, and again in upload when its id is read.
                stringBuilder.append(topProfile.getUser().getDisplayName());
                stringBuilder.append(", ");
            }
            stringBuilder.setLength(stringBuilder.length() - 2);
            itemFriends.setText(stringBuilder.toString());
            clearFriends.setImageResource(R.drawable.ic_close_white_24dp);

        } else {
            clearFriends.setImageResource(R.drawable.ic_filter_add);
            itemFriends.setText(R.string.tag_friends);
        }
    }

    @OnClick(R.id.btn_item_gps)
    protected void chooseGps() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GpsPickerFragment fragment = GpsPickerFragment.newInstance(gpsItem);
        ft.addToBackStack(fragment.getClass().getSimpleName());
        fragment.show(ft, fragment.getClass().getSimpleName());
    }

    @OnClick(R.id.btn_clear_gps)
    protected void clearGps() {
        // Clears an existing location, or opens the picker when none is set.
        if (gpsItem != null)
            onGpsItemClick(null, 0);
        else
            chooseGps();
    }

    @Override
    public void onGpsItemClick(GpsItem item, int position) {
        gpsItem = item;
        if (item != null) {
            itemGps.setText(gpsItem.getName());
            clearGps.setImageResource(R.drawable.ic_close_white_24dp);

        } else {
            clearGps.setImageResource(R.drawable.ic_filter_add);
            itemGps.setText(R.string.tag_gps);
        }
    }

    @OnClick(R.id.button_save)
    protected void save() {
        if (!validate()) return;
        // Checked after validation, so an empty description only shows the toast. The flag blocks
        // repeated taps while a request is out and is cleared by the upload's success or error
        // callback, or by a compression error.
        if (uploading) return;
        // Not running and not successful means the last encode failed, or no encode was ever
        // started, so nothing can be sent.
        if (!videoCompressionRunning && !videoCompressionSuccess) {
            Toast.makeText(getContext(), "Error compressing video", Toast.LENGTH_SHORT).show();
            return;
        }

        uploading = true;
        progressDialog = ProgressDialog.show(getContext(), null,
                getString(R.string.message_loading), false, false);

        // If the encode has finished, upload now. Otherwise mark the save as pending so
        // onTransformationCompleted calls upload once the file is ready.
        if (!videoCompressionRunning && videoCompressionSuccess)
            upload();
        else
            saveRequested = true;
    }

    private void upload() {
        // Cleared first so that a completion arriving later cannot start a second upload.
        saveRequested = false;
        Bundle data = new Bundle();
        data.putString("lang", getCallback().getLanguage());
        data.putLong("id_user", getCallback().getLoggedUser().getId());
        data.putString("hash", getCallback().getLoggedUser().getHash());
        data.putString("name", "Story");
        data.putString("type", videoExtension);
        data.putString("description", itemName.getText().toString());
        data.putString("external_url", itemCity.getText().toString());
        // Reads the whole encoded file into memory and base64-encodes it into the request bundle.
        data.putString("video_data", getVideoData());
        // Trimmed length in seconds, computed from the trimmer's start and end extras.
        data.putLong("seconds", duration);
        String code = getCallback().getLoggedUser().getUserInfo().getCountry();
        // The first country whose ISO code matches the user's code, ignoring case, supplies
        // id_country; if none matches, the key is left out.
        for (Country country : getCallback().getCountries()) {
            if (country.getIso().equalsIgnoreCase(code)) {
                data.putLong("id_country", country.getId());
                break;
            }
        }

        Log.d("seconds", "seconds: " + duration);
        data.putString("image_data", getImageData());

        // Keys start at 1. Two friends give tag_user_1_id and tag_user_2_id.
        if (users != null) for (int i = 0; i < users.size(); i++)
            data.putLong("tag_user_" + (i + 1) + "_id", users.get(i).getUser().getId());

        if (gpsItem != null) {
            data.putString("tag_item_category", gpsItem.getApiSectionId());
            data.putLong("tag_item_id", gpsItem.getId());
        }

        // Blank entries are skipped but keep their number, so ["a", " ", "b"] sends gear_1 and
        // gear_3.
        if (gears != null) for (int i = 0; i < gears.size(); i++) if (!gears.get(i).trim().isEmpty())
            data.putString("gear_" + (i + 1), gears.get(i));

        // The request runs through DownloadTask; each callback dismisses the dialog and clears
        // uploading.
        new DownloadTask(getContext())
                .setData(data)
                .setCallback(new RestCallback<Object>() {

                    @Override
                    public void onSuccess(Object body) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putString("section", "stories");
                        // business_profile is 0 for account type 1 and 1 for any other type.
                        bundle.putInt("business_profile", getCallback().getLoggedUser().getUserInfo().getAccountType() == 1 ? 0 : 1);
                        bundle.putLong("user_id", getCallback().getLoggedUser().getId());
                        AnalyticsUtils.logEvent(getContext(), "user_add_content", bundle);

                        if (getActivity() != null) {
                            // The fragment manager is taken before the back press, while the
                            // activity reference is still in hand, and is then told to insert into
                            // the timeline page.
                            MainFragmentManager mainFragmentManager = ((MainActivity) getActivity()).getMainFragmentManager();
                            getCallback().triggerBackPress();
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("insert", true);
                            mainFragmentManager.bindItem(HomePagesAdapter.POSITION_TIMELINE, bundle1);
                        }

                        uploading = false;
                    }

                    @Override
                    public void onError(String string) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        uploading = false;
                    }
                })
                .execute(new AddStoryEndpoint(null));
    }

    private boolean validate() {
        // The only required field is a description that is not just whitespace.
        if (itemName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), "Add story description!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private String getImageData() {
        try {
            // The frame at second 0 of the encoded file becomes the thumbnail.
            Bitmap myBitmap = TrimmerUtils.getFrameBySec(getActivity(), Uri.parse(videoPath), 0);

            int width = 640;
            int height = 640;


            // Fits the longer side to 640 and keeps the aspect ratio. A 1920×1080 frame (ratio
            // 1.78) gives 640×360, and a 1080×1920 frame (ratio 0.5625) gives 360×640.
            float imageRatio = (float) myBitmap.getWidth() / myBitmap.getHeight();
            if (imageRatio > 1) {
                width = 640;
                height = (int) (width / imageRatio);
            } else {
                height = 640;
                width = (int) (height * imageRatio);
            }

            Bitmap scaledBmp = Bitmap.createScaledBitmap(myBitmap, width, height, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            // Android Base64.DEFAULT inserts line breaks into the output.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing frame, sends an empty image_data string.
        return "";
    }

    private String getVideoData() {
        File file = new File(videoPath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try (InputStream inputStream = new FileInputStream(file)) {
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            for (int readNum; (readNum = inputStream.read(buf)) != -1; ) {
                bos.write(buf, 0, readNum);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If reading failed, this encodes whatever bytes were read before the error, possibly
        // none.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Registered as a field initializer, while the fragment is being constructed, because the
     * Activity Result API requires registration before the fragment starts. It receives the
     * trimmer's result.
     */
    ActivityResultLauncher<Intent> startForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    Log.d("ADDStory", "Trimmed path:: " + TrimVideo.getTrimmedVideoPath(data));
                    Uri trimmedUri = Uri.parse(TrimVideo.getTrimmedVideoPath(data));
                    // A missing extra becomes 0. With start 3 and end 12, duration is 9 and the
                    // encode clips 3000–12000 ms.
                    long start = data.getLongExtra("start_time", 0);
                    long end = data.getLongExtra("end_time", 0);
                    duration = end - start;

                    Log.d("ADDStory", "Trimmed path:: " + trimmedUri + " start: " + start + " end: " + end);
                    originalUri = trimmedUri;
                    compressVideo(trimmedUri, start, end);
                } else {
                    // A cancelled or empty trim closes this screen. If popping the back stack
                    // throws, the host's back press is used instead.
                    try {
                        getParentFragmentManager().popBackStackImmediate();
                    } catch (Exception e) {
                        getCallback().triggerBackPress();
                        e.printStackTrace();
                    }
                    LogMessage.v("videoTrimResultLauncher data is null");
                }
            });

    @Override
    public void onResume() {
        super.onResume();
        // After 300 ms, a set TRIM_CANCELED flag closes the screen; the getCallback check covers
        // the fragment having detached in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TRIM_CANCELED && getCallback() != null)
                    getCallback().triggerBackPress();
            }
        }, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, the write permission, is checked. On denial nothing further
        // happens.
        if (requestCode == REQUEST_STORAGE)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                chooseVideo();
    }

    boolean trimmingVideo = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the chooser leaves this screen.
        if (requestCode == REQUEST_VIDEO && resultCode != Activity.RESULT_OK)
            getCallback().triggerBackPress();
        if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
            Uri selectedVideoUri = data.getData();
            // Its return value is not used here.
            TrimmerUtils.getDuration(getActivity(), selectedVideoUri);
            trimmingVideo = true;
            // Reset before the trimmer starts so that a cancel from an earlier trim cannot close
            // this new session in onResume.
            TRIM_CANCELED = false;
            // The trimmer enforces a length of 2 to 30 seconds and returns through startForResult.
            TrimVideo.activity(String.valueOf(selectedVideoUri))
                    .setTrimType(TrimType.MIN_MAX_DURATION)
                    .setMinToMax(2, 30)
                    .start(this, startForResult);
        }
    }

    /**
     * Static, so it is shared by all instances and survives this fragment; onResume reads it.
     */
    public static boolean TRIM_CANCELED = false;

    /**
     * Guards against views not yet bound, since the text watcher may fire before or after binding.
     */
    private void updateCounter() {
        if (nameLength != null && itemName != null) {
            nameLength.setText(String.valueOf(itemName.getText().length()));
            if (itemName.getText().length() > 0)
                nameLength.setTextColor(countOn);
            else
                nameLength.setTextColor(countOff);
        }
    }

    /**
     * Counter color when the description has text; the next field is used when it is empty.
     */
    private final int countOn = Color.parseColor("#007bff");
    private final int countOff = Color.parseColor("#6C6C6C");

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the resize mode replaced in onViewCreated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * True while a Transformer encode is in progress; the listener clears it.
     */
    private boolean videoCompressionRunning = false;
    /**
     * Set only by a completed encode; save reads it together with the running flag.
     */
    private boolean videoCompressionSuccess = false;
    /**
     * Set by save while an encode is still running; tells the completion listener to upload.
     */
    private boolean saveRequested = false;
    /**
     * Starts an asynchronous encode of the trimmed video into a cache file. The result arrives in
     * transformerListener.
     */
    private void compressVideo(Uri trimmedUri, long start, long end) {
        videoCompressionRunning = true;
        videoPath = getFileName2(trimmedUri);
        Log.d("Uri", "compressVideo: " + ActVideoTrimmer.getPath(trimmedUri, getContext()));
        Transformer transformer = new Transformer.Builder(getContext())
                .setTransformationRequest(new TransformationRequest.Builder().setVideoMimeType("video/hevc").setResolution(1080).build())
                .addListener(transformerListener).build();

        // Start and end are in seconds; -1 means no clipping
        MediaItem.Builder mediaBuilder = new MediaItem.Builder().setUri(trimmedUri);
        // Either value at -1 skips clipping. Otherwise seconds become milliseconds, so 3 and 12
        // give 3000 and 12000.
        if (start != -1 && end != -1)
            mediaBuilder.setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(start * 1000)
                    .setEndPositionMs(end * 1000)
                    .build());
        // Writes to videoPath, which was fixed before the encode started, so getVideoData reads
        // the same file later.
        transformer.startTransformation(mediaBuilder.build(), videoPath);
    }

    /**
     * Replaced by getFileName2 with the source's extension and sent by upload as "type".
     */
    private String videoExtension = "mp4";

    /**
     * Builds a cache path from the current time fields down to the second, using the source's
     * extension. Calendar.MONTH is zero-based.
     */
    private String getFileName2(Uri uri) {

        String filesDir = getActivity().getCacheDir().getPath();

        Calendar cal = Calendar.getInstance();
        String vidString = cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH) + "_" + cal.get(Calendar.DATE) + "_"
                + cal.get(Calendar.HOUR_OF_DAY) + "_" + cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND);

        videoExtension = TrimmerUtils.getFileExtension(getContext(), uri);

        return new File(filesDir + File.separator + "trimmed_comp_video_" + vidString + "." + videoExtension).toString();
    }

    /**
     * Transformer callbacks. Both hop to the UI thread before touching views or starting the
     * upload.
     */
    Transformer.Listener transformerListener = new Transformer.Listener() {
        @Override
        public void onTransformationCompleted(MediaItem inputMediaItem, TransformationResult transformationResult) {
            videoCompressionRunning = false;
            videoCompressionSuccess = true;
            Log.d("Done video path", "onSuccess: ");
            // Uploads only if save already asked for it; otherwise the next save sees the success
            // flag and uploads directly.
            if (saveRequested && getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload();
                    }
                });
        }

        @Override
        public void onTransformationError(MediaItem inputMediaItem, TransformationException exception) {
            // Resetting both flags makes the next save show the compression error toast, and
            // clearing uploading lets it through.
            videoCompressionRunning = false;
            videoCompressionSuccess = false;
            uploading = false;
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // The toast includes the Media3 error code.
                        Toast.makeText(getContext(), "Error compressing video " + exception.errorCode, Toast.LENGTH_SHORT).show();
                    }
                });
            // Reports the failure to Crashlytics in addition to logging it.
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            Log.d("Transformation Error " + exception.errorCode, exception.toString());
        }
    };

    /**
     * Trimmed length in seconds, end minus start from the trimmer result.
     */
    private long duration = 0;

    @Override
    protected String getAnalyticsScreenName() {
        // Name under which this screen is reported to analytics.
        return "gallery_add";
    }

    @Override
    public boolean toolbarPadding() {
        // Asks the host to pad content below the toolbar.
        return true;
    }
}
