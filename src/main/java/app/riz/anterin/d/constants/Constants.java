/*
 * Static values shared by the app. BASE_URL is read once, when the class loads, from a system
 * property, with a local fallback when the property is unset.
 */
package app.riz.anterin.d.constants;

public class Constants {

    public static int permission_Read_data = 100;

    public static String DUITKU_STATUS = "1";

    // The server base URL; a run or a test sets -Danterin.base_url to point elsewhere.
    public static String BASE_URL = System.getProperty("anterin.base_url", "http://localhost:8080/");

}
