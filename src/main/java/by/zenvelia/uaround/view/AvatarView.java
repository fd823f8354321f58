package by.zenvelia.uaround.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.interfaces.ILoadable;
import by.zenvelia.uaround.interfaces.IProfileValidatable;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The profile's round avatar. A photo picked for it (the profile manager does the picking) goes
 * to upload, which hands it to the uploader; onLoaded shows the avatar the server returned. The
 * avatar is saved by its own upload, so it adds nothing to the form's check sum.
 */
public class AvatarView extends AppCompatImageView implements ILoadable, IProfileValidatable {

    public interface UploadListener {
        void startUpload(File file);
    }

    private UploadListener uploader;
    private WebImage image;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUploader(UploadListener uploader) {
        this.uploader = uploader;
    }

    public void upload(File file) {
        if (uploader != null) uploader.startUpload(file);
    }

    public void onLoaded(WebImage image) {
        this.image = image;
        Glide.with(this).load(image.getUrl(WebImage.RESIZE_VALUE.VALUE300))
                .placeholder(R.drawable.no_av_contacts).circleCrop().into(this);
    }

    public boolean isEmpty() {
        return image == null || image.isEmpty();
    }

    @Override
    public void onProfileDownloaded(Profile profile) {
        if (!profile.getWebImage().isEmpty()) onLoaded(profile.getWebImage());
    }

    @Override
    public boolean isDataValid() {
        return true;
    }

    @Override
    public void save(Profile profile) {
        if (!isEmpty()) profile.setWebImage(image);
    }

    @Override
    public int getCheckSum() {
        return 0;
    }
}
