/*
 * Sends an id with latitude, longitude and bearing, each as a string rather than a number. A value
 * such as -6.2 must become the text "-6.2" before its setter is called. Under Gson's defaults, any
 * of the four left unset is dropped.
 */
package app.riz.anterin.d.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateLocationRequestJson {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    @SerializedName("bearing")
    @Expose
    private String bearing;

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

}
