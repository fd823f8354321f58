package by.zenvelia.uaround.entity;

/** A section row of the sticker grid: its title and the price of its stickers. */
public class StickerTableHeader {

    private final String title;
    private final String price;

    public StickerTableHeader(String title, String price) {
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
