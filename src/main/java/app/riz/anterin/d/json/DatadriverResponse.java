/*
 * Reads only a data array of DriverModel, and getData returns null when the reply has no data key.
 */
package app.riz.anterin.d.json;

import app.riz.anterin.d.models.DriverModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatadriverResponse {

    @SerializedName("data")
    @Expose
    private List<DriverModel> data;

    public List<DriverModel> getData() {
        return data;
    }

}
