/*
 * A plain holder of message, title and an int type, all public fields.
 */
package app.riz.anterin.d.models;

public class Notif {

    public String message;

    public String title;

    public int type;

}
