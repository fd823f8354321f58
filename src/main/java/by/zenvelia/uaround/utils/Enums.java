package by.zenvelia.uaround.utils;

/**
 * Shared enums. Java, so that Java callers can read OPERATION.value and .token as fields.
 */
public class Enums {

    public enum LOG_TYPE { DEFAULT, FILES_API, IMAGE_SERVICE, MESSAGE_SERVICE, WEB_API }

    public enum MENU_TYPE { PROFILE, CLICKABLE, CLICKABLE_MESSAGE_COUNTER, BALANCE, BUTTON }

    /**
     * Paid operations and coin packs. token is the server's operation id (ServerBody.operation);
     * value is the change to the local balance that concatBalance adds, so spends are negative.
     * TRANSFER has no fixed price: the transferred amount is subtracted by the caller.
     */
    public enum OPERATION {
        CALL_50("call_50", -50),
        STICKER_50("sticker_50", -50),
        STICKER_150("sticker_150", -150),
        TOP1("top1", -100),
        TOP3("top3", -250),
        TOP7("top7", -500),
        UP_IN_SEARCH("up_in_search", -100),
        UP_GROUP_IN_SEARCH("up_group_in_search", -100),
        CRYPTO("crypto", -100),
        TRANSFER("transfer", 0),
        COINS_50("coins_50", 50),
        COINS_150("coins_150", 150),
        COINS_500("coins_500", 500),
        COINS_2000("coins_2000", 2000),
        COINS_2500("coins_2500", 2500);

        public final String token;
        public final int value;

        OPERATION(String token, int value) {
            this.token = token;
            this.value = value;
        }
    }

    /** The ordinal is the group list's view type. */
    public enum GROUP_TYPE { MINE, MINE_NOT_CREATED, OTHER, SUBSCRIBED }

    public enum OPTION {
        PHOTO_CAMERA, PHOTO_GALLERY, VIDEO_CAMERA, VIDEO_GALLERY, FILE, CONTACT, GEO, GIFT, REFERRAL, MONEY_TRANSFER
    }

    public enum REFERRAL_BODY_STATE { IDLE, MINE, ALREADY_REGISTERED, MONEY_TRANSFER_FROM_ME, MONEY_TRANSFER_TO_ME }

    public enum USER_GALLERY_VIEW_MODE { ORDINAL, ZOOMABLE }

    /** Websocket state published through Observers.socketStateChanged. */
    public enum CONNECTION_STATUS { CONNECTING, CONNECTED, DISCONNECTED }
}
