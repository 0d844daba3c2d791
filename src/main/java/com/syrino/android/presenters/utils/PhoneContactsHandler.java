/*
 * Reads name and email pairs from the device contacts and delivers them as one list.
 * fetchContactList hands an Observable to AsyncExecutor together with the caller's callbacks; the
 * Observable's body refills the shared contactList and emits a copy of it. The single instance is
 * created on the first getInstance call and reused afterwards.
 */
package com.syrino.android.presenters.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.json.body.ContactBody;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.threads.AsyncExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PhoneContactsHandler
{
    private static PhoneContactsHandler instance;

    public static PhoneContactsHandler getInstance()
    {
        if(instance == null)
        {
            instance = new PhoneContactsHandler();
        }
        return instance;
    }

    /**
     * Shared across fetches and cleared at the start of each read; only emitContacts reaches it,
     * and it holds the instance lock while doing so.
     */
    private List<ContactBody> contactList = new ArrayList<>();


    public void fetchContactList(SubscriptionHandler subscriptionHandler, MNConsumer<List<ContactBody>> onCompleteCallback, MNConsumer<Throwable> onErrorCallback)
    {
        AsyncExecutor.execute(subscriptionHandler,
                              Observable.create(subscriber -> emitContacts(subscriber)),
                              onCompleteCallback,
                              onErrorCallback);
    }

    /**
     * Emits the list as a single item. Every fetch emits its own copy of the list, so the next read
     * does not change a list already delivered.
     */
    private synchronized void emitContacts(ObservableEmitter subscriber)
    {
        readContacts();
        subscriber.onNext(new ArrayList<>(contactList));
    }

    private void readContacts()
    {
        // Clearing first keeps entries from an earlier fetch out of this one.
        contactList.clear();
        String contactID;
        // Uses the main activity's content resolver, so a main activity must be available.
        ContentResolver cr = MBApplication.getMainActivity().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Runs one extra query per contact to get that contact's email rows.
                    Cursor emails = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{contactID}, null);
                    while (emails.moveToNext())
                    {
                        // This would allow you get email address and display name if you need it
                        String emid = emails.getString(emails.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                        Timber.d("Name: %s", emid);
                        String email = emails.getString(emails.getColumnIndex(
                                ContactsContract.CommonDataKinds.Email.DATA));
                        Timber.d("Email: %s", email);
                        // One ContactBody is added per email row that has an address. A contact
                        // with two emails gives two entries, and a contact without emails gives
                        // none.
                        if (email != null)
                        {
                            ContactBody contactBody = new ContactBody(emid, email);
                            contactList.add(contactBody);
                        }
                    }
                    emails.close();
                }
            }

        }
        if (cursor != null)
        {
            cursor.close();
        }
    }
}
