/*
 * Lets the user edit the description of one gallery photo and hands the edited item back to the
 * caller. onCreate reads a GalleryItemEntity from the "gallery item extra" extra and shows its
 * image and current text. The menu's ok item sends the new text through
 * ProfileHelper.editPhotoDesc. On an "OK" status the item is updated and returned with RESULT_OK
 * under the same extra key; any other outcome leaves the screen open.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.requests.PhotoDescRequest;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;

import com.bumptech.glide.Glide;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class EditGalleryItemActivity extends BaseActivity {

    private EditText descriptionView;
    private GalleryItemEntity itemEntity;

    @Inject
    ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gallery_item);
        itemEntity = getIntent().getParcelableExtra("gallery item extra");
        // Without an item there is nothing to edit, so the screen closes before any view is bound.
        if(itemEntity == null) {
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.gallery_item_to_change);
        Glide.with(imageView).load(itemEntity.getImage().getUrl()).optionalCenterCrop().into(imageView);
        descriptionView = findViewById(R.id.gallery_item_description);
        descriptionView.setText(itemEntity.getMiniDescription());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Reuses the search setup menu for its ok item.
        getMenuInflater().inflate(R.menu.activity_search_setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ok) {
            // Read once before the asynchronous call, so the callback stores exactly the text that
            // was sent even if the field changes meanwhile.
            String nDescription = descriptionView.getText().toString();
            profileHelper.editPhotoDesc(itemEntity.getID(), new PhotoDescRequest(nDescription), new Callback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Only an exact "OK" status counts. A null or different status, like an error,
                    // leaves the item unchanged and sets no result.
                    if(response.getStatus() != null && response.getStatus().equals("OK")) {
                        itemEntity.setMiniDescription(nDescription);
                        Intent result = new Intent();
                        result.putExtra("gallery item extra", itemEntity);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
                @Override
                public void onError(@NotNull ExceptionWrapper errorBody) {}
            });
        }
        // Returns the base result for every item, including ok, because the save finishes later in
        // the callback.
        return super.onOptionsItemSelected(item);
    }

}
