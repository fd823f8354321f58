package by.zenvelia.uaround.interfaces;

/** The list was dragged past its end: load the next page. */
public interface IPaginationListener {
    void onOverScroll();
}
