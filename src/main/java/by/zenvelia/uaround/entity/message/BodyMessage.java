package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.utils.MyLittleCrypter;
import by.zenvelia.uaround.utils.MyMessageCrypter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A plain text body: the text of a MESSAGE, the image URL of an IMAGE, the sticker number of a
 * STICKER. localPath is the sender's local copy of an image, shown until the upload is done.
 */
public class BodyMessage extends AbstractBody {

    private String messageText;
    private String localPath;

    public BodyMessage(String messageText) {
        this.messageText = messageText == null ? "" : messageText;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void crypt(String keyString) {
        messageText = MyMessageCrypter.encryptAES(messageText, keyString);
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        if (message.getZipState() != 1) return this;
        String key = MyLittleCrypter.getInstance().findKey(message.getObjectID());
        BodyMessage clone = new BodyMessage(MyMessageCrypter.decryptAES(messageText, key));
        clone.localPath = localPath;
        return clone;
    }

    @Override
    public String toJSON() {
        return messageText;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(messageText);
    }
}
