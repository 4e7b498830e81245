/*
 * Has no fields, so a settings reply read into it keeps nothing.
 */
package app.riz.anterin.d.json;

public class SettingResponseJson {
}
