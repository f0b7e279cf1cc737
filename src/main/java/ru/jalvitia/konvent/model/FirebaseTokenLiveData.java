/*
 * Shared LiveData holding the latest token; set posts it, so any thread may call set.
 */
package ru.jalvitia.konvent.model;

import androidx.lifecycle.LiveData;

public final class FirebaseTokenLiveData extends LiveData<String> {

	public final static FirebaseTokenLiveData INSTANCE = new FirebaseTokenLiveData();

	public void set(String token) {
		postValue(token);
	}

}
