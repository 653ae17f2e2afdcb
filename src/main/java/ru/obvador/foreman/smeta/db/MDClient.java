/*
 * Holds one client record: a numeric id, a name and optional address, email and up to three phone
 * numbers, readable through getters and serializable with standard Java serialization. Either
 * constructor sets its fields once, and no setters exist, so the values stay fixed for the
 * object's life.
 */
package ru.obvador.foreman.smeta.db;

import java.io.Serializable;

public class MDClient implements Serializable {

    private long id;
    private String client_name;
    private byte[] img;
    private String client_address;
    private String client_email;
    private String client_phone1;
    private String client_phone2;
    private String client_phone3;

    public MDClient(long id, String client_name, String client_address, String client_email, String client_phone1,
                    String client_phone2, String client_phone3) {
        this.id = id;
        this.client_name = client_name;
        this.client_address = client_address;
        this.client_email = client_email;
        this.client_phone1 = client_phone1;
        this.client_phone2 = client_phone2;
        this.client_phone3 = client_phone3;
    }

    /**
     * Short form that needs only id and name, so address, email and all three phone getters return
     * null for objects built here.
     */
    public MDClient(long id, String client_name) {

        this.id = id;
        this.client_name = client_name;
    }

    public long getClientID() {
        return id;
    }

    public String getClientName() {
        return client_name;
    }

    public String getClient_address() {
        return client_address;
    }

    public String getClient_email() {
        return client_email;
    }

    public String getClient_phone1() {
        return client_phone1;
    }

    public String getClient_phone2() {
        return client_phone2;
    }

    public String getClient_phone3() {
        return client_phone3;
    }
}
