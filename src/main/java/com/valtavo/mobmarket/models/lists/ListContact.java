/*
 * Contact list that also indexes contacts by email for getContactByEmail. The map keeps the first
 * contact seen for each email, while the list itself keeps duplicates.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListContact extends ArrayList<Contact> {
	HashMap<String, Contact> contactMapped = new HashMap<String, Contact>();
	
	/**
	 * Rebuilds the index from list order; call it after any change made other than through add,
	 * addAll or clear, or lookups go stale.
	 */
	public void organize() {
		contactMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			Contact contact = this.get(i);
			
			String key = contact.getEmail();
			if(this.contactMapped.get(key) == null){
				contactMapped.put(key, contact);
			}
		}
	}
	
	public boolean add(Contact contact) {
		String key = contact.getEmail();
		if(this.contactMapped.get(key) == null){
			contactMapped.put(key, contact);
		}
		
		return super.add(contact);
	}
	
	public boolean addAll(Collection<? extends Contact> contacts) {
		boolean ret = super.addAll(contacts);
		this.organize();
		return ret;
	}
	
	public void clear() {
		this.contactMapped.clear();
		super.clear();
	}	
	
	public Contact getContactByEmail(String email) {
		// Gives null when no contact is mapped to the email.
		return (this.contactMapped.get(email) != null ? this.contactMapped.get(email) : null);
	}
}
