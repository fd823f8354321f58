package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.utils.Enums;

import java.io.Serializable;

/**
 * A paid sticker. Its number is sent as the text of a STICKER message and as the purchase's emojiID.
 * Returned from the sticker screen as a Serializable extra ("sticker").
 */
public class Sticker implements Serializable {

    private final int id;
    private final Enums.OPERATION operation;

    public Sticker(int id, Enums.OPERATION operation) {
        this.id = id;
        this.operation = operation;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return String.valueOf(id);
    }

    public Enums.OPERATION getOperation() {
        return operation;
    }
}
