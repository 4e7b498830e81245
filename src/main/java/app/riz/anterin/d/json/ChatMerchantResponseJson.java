/*
 * Maps a reply holding a message and a data array of ChatMerModel. Either getter returns null when
 * its key is missing, so check data before reading any element.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ChatMerModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMerchantResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<ChatMerModel> data;

    public String getMessage() {
        return message;
    }

    public List<ChatMerModel> getData() {
        return data;
    }

}
