package by.zenvelia.uaround.interfaces;

/** Told whether any gallery item is marked for deletion. */
public interface IBasketCallback {
    void onBasketEmpty();

    void onBasketNotEmpty();
}
