/*
 * Maps the reply's message key onto the public field mesage through the annotation.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateTotalResponse {

    @SerializedName("message")
    @Expose
    public String mesage;

}
