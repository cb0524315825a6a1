package com.norvotia.fbwormmonitor.bean;

import java.io.Serializable;

/**
 * An alarm contact of an irrigation controller: contactType 1 phone, 2 e-mail.
 */
public class IrrigationContactDOBean implements Serializable {
    private int contactType;
    private String contact;

    public int getContactType() {
        return contactType;
    }

    public String getContact() {
        return contact;
    }
}
