/*
 * Maps a reply holding a message and a data array of ChatModel. A missing key makes its getter
 * return null, not an empty list.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.ChatModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatResponseJson {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private List<ChatModel> data;

    public String getMessage() {
        return message;
    }

    public List<ChatModel> getData() {
        return data;
    }

}
