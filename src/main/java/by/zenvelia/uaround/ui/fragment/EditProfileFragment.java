/*
 * Runs the profile screen: it shows the name, city with age, and about text, and lets the user
 * upload an avatar and gallery photos or videos. Uploads, deletions and profile loading go through
 * a MainViewModel scoped to the host activity. A DatingProfileManager collects the avatar and
 * every loadable child, starts file picking, and keeps a basket of items selected for deletion.
 * The basket callbacks swap the edit button's icon, and onClick uses the basket to decide between
 * opening the profile editor and deleting. Once the views are wired, the current profile is saved
 * and then displayed; if showing it fails, the user is sent to log in again.
 */
package by.zenvelia.uaround.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.entity.manager.DatingProfileManager;
import by.zenvelia.uaround.interfaces.IBasketCallback;
import by.zenvelia.uaround.interfaces.IEditProfile;
import by.zenvelia.uaround.interfaces.ILoadable;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.task.responses.UploadFileResponse;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.ui.activity.EditProfileActivity;
import by.zenvelia.uaround.ui.activity.MainActivity;
import by.zenvelia.uaround.ui.activity.SplashActivity;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.ViewGroupKt;
import by.zenvelia.uaround.view.AvatarView;
import by.zenvelia.uaround.view.GalleryView;
import by.zenvelia.uaround.wm.MainViewModel;

import dagger.android.support.AndroidSupportInjection;

import java.io.File;
import java.net.URLConnection;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class EditProfileFragment extends AbstractBaseFragment
        implements View.OnClickListener, IEditProfile, IBasketCallback {

    private TextView name;
    private TextView city;
    private TextView about;
    private ImageView editProfile;
    /**
     * Created in onViewCreated and null before then, which the file handlers check for.
     */
    private DatingProfileManager manager;

    protected MainViewModel mainViewModel;
    /**
     * Filled by AndroidSupportInjection in onCreate and used by getViewModel to build the
     * activity-scoped MainViewModel.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model has to exist first, because the manager and every uploader below use it.
        initViewModel();
        view.findViewById(R.id.add_to_gallery).setOnClickListener(this);
        AvatarView avatarView = view.findViewById(R.id.avatar);
        // The avatar view is updated only when the upload response carries an avatar, converted to
        // a WebImage. Upload progress is shown in the host activity's progress dialog.
        avatarView.setUploader(file -> mainViewModel.sendAvatarToServer(file, new MainViewModel.Callback<UploadResponse>() {
            @Override
            public void onDone(@NotNull UploadResponse result) {
                if (result.getAvatar() != null) {
                    WebImage image = DataKt.toWebImage(result.getAvatar());
                    avatarView.onLoaded(image);
                }
            }

            @Override
            public void onProgress(int percent) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showProgressDialog(percent);
                }
            }
        }));
        editProfile = view.findViewById(R.id.edit_profile);
        editProfile.setOnClickListener(this);
        // The manager is created before the children are walked, because the loop adds each
        // loadable child to it.
        manager = new DatingProfileManager(getContext(), mainViewModel.getHelper(), this);
        manager.addView(avatarView);
        // Walks the direct children of gallery_holder. A child can be both a GalleryView and an
        // ILoadable, so both checks run for every child.
        ViewGroupKt.forEachChild(view.findViewById(R.id.gallery_holder), child -> {
            if (child instanceof GalleryView) {
                GalleryView galleryView = (GalleryView) child;
                // Gallery uploader of this GalleryView: photos go to the user's gallery, videos to
                // the file server; deletions go to the gallery.
                galleryView.setUploader(new GalleryView.IUploader() {
                    @Override
                    public void upload(File file) {
                        // The MIME type is guessed only from the file name. A name with no known
                        // extension gives null and takes the photo branch.
                        String mime = URLConnection.guessContentTypeFromName(file.getName());
                        if (mime != null && mime.startsWith("video")) {
                            // Both callbacks here are empty, so a video upload neither updates the
                            // gallery view nor shows progress.
                            mainViewModel.sendFileToServer(file, FilesFactory.MIME_TYPE.VIDEO, new MainViewModel.Callback<UploadFileResponse>() {
                                @Override
                                public void onDone(@NotNull UploadFileResponse result) {
                                }

                                @Override
                                public void onProgress(int percent) {
                                }
                            });
                        } else {
                            // Puts an uploaded gallery image into its view and reports upload
                            // progress.
                            mainViewModel.sendPhotoToUserGallery(file, new MainViewModel.Callback<UploadResponse>() {
                                @Override
                                public void onDone(@NotNull UploadResponse result) {
                                    GalleryItemEntity item = new GalleryItemEntity(result);
                                    galleryView.onLoaded(item);
                                }

                                @Override
                                public void onProgress(int percent) {
                                    if (getActivity() != null) {
                                        ((BaseActivity) getActivity()).showProgressDialog(percent);
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void delete(GalleryItemEntity item) {
                        // Removes a gallery item from its view once the server has deleted it.
                        mainViewModel.deletePhotoFromGallery(item.getId(), new MainViewModel.Callback<BaseResponse>() {
                            /**
                             * Removes exactly the item captured here, and only after the deletion
                             * callback reports completion.
                             */
                            @Override
                            public void onDone(@NotNull BaseResponse result) {
                                galleryView.onDeleted(item);
                            }

                            @Override
                            public void onProgress(int percent) {
                            }
                        });
                    }
                });
            }

            if (child instanceof ILoadable) {
                manager.addView((ILoadable) child);
            }

            // The Kotlin callback of forEachChild must return a value, so null is returned.
            return null;
        });

        // Runs last, so that manager exists when the save callback reaches onProfileDownloaded and
        // calls manager.reInit.
        checkAuthUserSettings();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.activity_edit_profile, container, false);
        name = root.findViewById(R.id.name);
        city = root.findViewById(R.id.city);
        about = root.findViewById(R.id.about);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_gallery:
                manager.loadImageInto();
                break;
            case R.id.edit_profile:
                // An empty basket opens the profile editor. A non-empty basket deletes the
                // selected items instead. With a null context, even an empty basket takes the
                // delete branch.
                if (manager.getItemsToDelete().isEmpty() && getContext() != null) {
                    EditProfileActivity.Companion.startActivity(getContext());
                } else {
                    manager.deleteSelected();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onProfileSaved() {
        // After a save, the main activity is restarted without the password check.
        MainActivity.startActivityIgnorePasswordCheck(getContext());
    }

    /**
     * Fills the text views from the view model's profile and then reloads the manager's views. The
     * city line is city and age joined by a comma: city Minsk and age text 25 give "Minsk, 25".
     * Any exception, such as a missing profile, sends the user to log in again.
     */
    @Override
    public void onProfileDownloaded() {
        try {
            Profile profile = mainViewModel.getProfile();
            name.setText(profile.getName());
            city.setText(String.format("%s, %s", profile.getCity(), profile.getAgeAsText()));
            about.setText(profile.getAbout());

            manager.reInit();
        } catch (Exception e) {
            e.printStackTrace();
            relogin();
        }
    }

    private void checkAuthUserSettings() {
        // onDone calls onProfileDownloaded without checking the response contents, and progress is
        // ignored.
        mainViewModel.saveCurrentProfile(new MainViewModel.Callback<BaseResponse>() {
            @Override
            public void onDone(@NotNull BaseResponse result) {
                onProfileDownloaded();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * The pen icon matches onClick's open-the-editor branch for an empty basket.
     */
    @Override
    public void onBasketEmpty() {
        editProfile.setImageResource(R.drawable.forma_1_pen);
    }

    /**
     * The other icon marks that a click on the edit button will delete the selected items.
     */
    @Override
    public void onBasketNotEmpty() {
        editProfile.setImageResource(R.drawable.shape_copy_2);
    }

    /**
     * Photo paths delivered by the host activity go to the manager as files. A path that arrives
     * before onViewCreated is dropped.
     */
    @Override
    public void handleGroupGalleryPhoto(String path) {
        if (manager != null) {
            manager.onFileSelected(new File(path));
        }
    }

    /**
     * Video paths go to the manager's video handler, with the same null guard as photos.
     */
    @Override
    public void handleVideo(String path) {
        if (manager != null) {
            manager.onVideoFileSelected(new File(path));
        }
    }

    /**
     * Shows the no-auth message and returns to the splash screen.
     */
    protected void relogin() {
        Toast.makeText(getContext(), getString(R.string.no_auth), Toast.LENGTH_LONG).show();
        SplashActivity.startActivity(getContext());
    }

    private void initViewModel() {
        // Keeps an existing view model, so repeated view creation reuses the same instance.
        mainViewModel = mainViewModel == null ? getViewModel() : mainViewModel;
    }

    /**
     * The model is scoped to the host activity, so it is shared with that activity. With no
     * activity attached, the field is left as it was, which may be null.
     */
    private MainViewModel getViewModel() {
        if (getActivity() != null) {
            mainViewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(MainViewModel.class);
        }
        return mainViewModel;
    }
}
