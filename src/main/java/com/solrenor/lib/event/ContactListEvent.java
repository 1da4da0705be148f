/*
 * Carries the contact list to subscribers; the list of Contact entries is held by reference.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.contact.Contact;
import java.util.List;

public class ContactListEvent {
    private List<Contact> list;

    public static ContactListEvent getInstance(List<Contact> list) {
        ContactListEvent e = new ContactListEvent();
        e.list = list;
        return e;
    }

    public List<Contact> getList() {
        return list;
    }
}
