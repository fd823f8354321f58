package by.zenvelia.uaround.interfaces;

/** City field events: typed text to autocomplete, and the place_id of a chosen prediction. */
public interface IGoogleAction {
    void onTextChanged(String text);

    void onPlaceSelected(String placeId);
}
