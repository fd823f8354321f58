package by.zenvelia.uaround.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.interfaces.ILoadable;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One gallery slot: shows a gallery photo, or a placeholder when empty. A tap on a filled slot
 * marks it for deletion (or unmarks it) and tells the selection listener (the profile manager).
 * upload and delete go through the uploader; its callbacks answer with onLoaded and onDeleted.
 */
public class GalleryView extends AppCompatImageView implements ILoadable, View.OnClickListener {

    public interface IUploader {
        void delete(GalleryItemEntity item);

        void upload(File file);
    }

    public interface ISelectionListener {
        void onSelectionChanged(GalleryView view);
    }

    private IUploader uploader;
    private ISelectionListener selectionListener;
    private GalleryItemEntity item;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.ic_image_box);
        setOnClickListener(this);
    }

    public void setUploader(IUploader uploader) {
        this.uploader = uploader;
    }

    public void setSelectionListener(ISelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Position among the GalleryView slots of the parent, from 0. */
    public int getIndex() {
        ViewGroup parent = (ViewGroup) getParent();
        int index = 0;
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == this) break;
            if (child instanceof GalleryView) index++;
        }
        return index;
    }

    public GalleryItemEntity getGalleryItemEntity() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public void upload(File file) {
        if (uploader != null) uploader.upload(file);
    }

    /** Deletes the shown photo through the uploader. */
    public void delete() {
        if (item != null && uploader != null) uploader.delete(item);
    }

    public void onLoaded(GalleryItemEntity item) {
        this.item = item;
        setMarked(false);
        Glide.with(this).load(item.getImage().getUrl(WebImage.RESIZE_VALUE.VALUE300))
                .placeholder(R.drawable.ic_image_box).centerCrop().into(this);
    }

    public void onDeleted(GalleryItemEntity item) {
        if (this.item == null || !this.item.equals(item)) return;
        this.item = null;
        Glide.with(this).clear(this);
        setImageResource(R.drawable.ic_image_box);
        setMarked(false);
    }

    @Override
    public void onClick(View v) {
        if (item != null) setMarked(!isSelected());
    }

    private void setMarked(boolean marked) {
        boolean changed = marked != isSelected();
        setSelected(marked);
        setAlpha(marked ? 0.5f : 1f);
        if (changed && selectionListener != null) selectionListener.onSelectionChanged(this);
    }
}
