/*
 * Seven public String fields with no accessors or annotations; each stays null until assigned.
 */
package app.riz.anterin.d.models;

public class OrderFCM {

    public String id_driver;

    public String id_transaksi;

    public String response;

    public String desc;

    public String id_pelanggan;

    public String invoice;

    public String ordertime;

}
