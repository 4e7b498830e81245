/*
 * Two public String fields, id and id_transaksi, with no accessors or annotations.
 */
package app.riz.anterin.d.json.fcm;

public class CancelBookRequestJson {

    public String id;

    public String id_transaksi;

}
