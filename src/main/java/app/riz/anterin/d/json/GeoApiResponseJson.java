/*
 * Reads data as a single string rather than an array, so its content arrives unparsed.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoApiResponseJson {

    @SerializedName("data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }

}
