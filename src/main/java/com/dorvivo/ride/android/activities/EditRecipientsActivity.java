/*
 * Lets the user view and edit a list of SMS or e-mail recipients and returns it in the activity
 * result as two parallel string lists. onCreate builds the chosen list from the extras, wires the
 * views and draws it through loadRecipients. Typing in the search field runs
 * performSearchRecipients, which queries the device contacts on a BaseLoader and, when it
 * finishes, refills the shared recipientsAdapter list with the matches. The isSearch flag tells
 * whether that shared list holds chosen recipients or search matches, and loadRecipients redraws
 * the message bar to match. done copies the chosen recipients into the result intent and closes
 * the screen.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.adapters.RecipientAdapter;
import com.dorvivo.ride.android.api.response.AlertResponse.AlertType;
import com.dorvivo.ride.android.components.ListViewLoading;
import com.dorvivo.ride.android.utils.BaseLoader;

import java.util.ArrayList;
import java.util.List;

/***
 * Classe Activity per la visualizzazione ed il editing della lista dei destinatari (SMS o E-Mail);
 * passare il tipo di alert in gioco negli extras con la chiave "type_recipients"; i dati dei destinatari
 * vengono restituiti negli extra del risultato con le chiavi "name_recipients" (ArrayList<String> con i nomi)
 * e "data_recipients" (ArrayList<String> coi dati dei destinatari; ad esempio il numero di telefono nel
 * caso di SMS, l'indirizzo E-Mail in caso di E-Mail).
 * Se si vuole inizializzare l'activity con una lista predefinita di destinatari, passarla negli extra con le
 * chiavi sopraccitate; vedi la classe AlertResponse per la lista dei valori supportati per il tipo di alert.
 */
public class EditRecipientsActivity extends BaseActivity {

	/**
	 * Keys of the extras read in onCreate and written by done; the type value must be the name of
	 * an AlertType constant, since it goes through AlertType.valueOf.
	 */
	public static final String KEY_EXTRAS_TYPE_RECIPIENTS = "type_recipients";
	public static final String KEY_EXTRAS_NAME_RECIPIENTS = "name_recipients";
	public static final String KEY_EXTRAS_DATA_RECIPIENTS = "data_recipients";

	private ImageView imgMsgCancel;
	private LinearLayout layoutMessage;
	/**
	 * Stays EMAIL when the extras carry no type; it picks both the contact query used by the
	 * search and whether typed text is checked as an e-mail address.
	 */
	private AlertType alertType = AlertType.EMAIL;
	private ProgressBar progressBar;
	private TextView textMessage;
	private ListViewLoading list;
	private EditText editSearchRecipients;

	/**
	 * True while the list shows search matches rather than chosen recipients; tapping an item adds
	 * a contact only in this state.
	 */
	private boolean isSearch = false;

	/**
	 * Loader of the running contact search, or null when none is pending; cleanTask sets it back
	 * to null.
	 */
	private BaseLoader loaderSearchContactsTask;
	/**
	 * Read by onLoadFinished to drop a result and by cleanTask to rerun the search;
	 * performSearchRecipients sets it to false again before starting each new loader.
	 */
	private boolean callContactAfter = false;

	/**
	 * recipientsAdapter is the list the adapter shows and is refilled in place, either from
	 * recipients or from search results; recipients holds the chosen entries that done returns.
	 */
	private RecipientAdapter adapter;
	private ArrayList<Recipient> recipientsAdapter = new ArrayList<>();
	private ArrayList<Recipient> recipients = new ArrayList<>();

	/**
	 * Classe interna che compendia i dati di un destinatario di SMS o di E-Mail; i dati si riferiscono al numero di
	 * telefono o all'indirizzo E-Mail.
	 */
	public class Recipient {
		/**
		 * data is the phone number for SMS or the address for e-mail; isSearch is true for entries
		 * built by a contact search and is cleared when one is chosen.
		 */
		public AlertType alertType;
		public String name;
		public String data;
		public boolean isSearch = false;

	}

	/**
	 * Lifecycle.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_recipients_activity);

		// Empty defaults, so the loop below adds nothing when the extras carry no recipients.
		ArrayList<String> nameRecipients = new ArrayList<>();
		ArrayList<String> dataRecipients = new ArrayList<>();

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey(KEY_EXTRAS_TYPE_RECIPIENTS))
				alertType = AlertType.valueOf(extras.getString(KEY_EXTRAS_TYPE_RECIPIENTS));
			// The lists are read only when both keys are present; the loop pairs them by index, so
			// the data list needs at least as many entries as the name list.
			if(extras.containsKey(KEY_EXTRAS_NAME_RECIPIENTS) &&
			   extras.containsKey(KEY_EXTRAS_DATA_RECIPIENTS)) {
				nameRecipients = extras.getStringArrayList(KEY_EXTRAS_NAME_RECIPIENTS);
				dataRecipients = extras.getStringArrayList(KEY_EXTRAS_DATA_RECIPIENTS);
			}
		}

		for(int i = 0; i < nameRecipients.size(); i++) {
			Recipient recipient = new Recipient();
			recipient.name = nameRecipients.get(i);
			recipient.data = dataRecipients.get(i);
			recipient.alertType = alertType;
			recipients.add(recipient);
		}

		progressBar = (ProgressBar) findViewById(R.id.edit_recipients_progress);
		textMessage = (TextView) findViewById(R.id.edit_recipients_message);
		layoutMessage = (LinearLayout) findViewById(R.id.edit_recipients_layout_message);
		imgMsgCancel = (ImageView) findViewById(R.id.edit_recipients_msg_cancel);
		// The cancel icon leaves search mode and shows the chosen recipients again.
		imgMsgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = false;
				loadRecipients();
			}
		});

		findViewById(R.id.edit_recipients_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.edit_recipients_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editSearchRecipients = (EditText) findViewById(R.id.edit_recipients_search);
		// Each change of the text starts a new search, or returns to the chosen list when the text
		// becomes empty.
		editSearchRecipients.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				performSearchRecipients();
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		// The accept icon adds the typed text itself as a recipient, used as both name and data.
		ImageView ivAcceptFreeForm = (ImageView) findViewById(R.id.edit_recipients_iv_accept_free_form);
		ivAcceptFreeForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(editSearchRecipients.getText().toString());
			}
		});

		// The adapter works over recipientsAdapter, which loadRecipients and the search refill in
		// place rather than replace.
		adapter = new RecipientAdapter(this, recipientsAdapter);

		list = (ListViewLoading) findViewById(R.id.edit_recipients_list);
		list.setAdapter(adapter);
		// In the plain list a tap does nothing here; only search matches can be added by tapping.
		list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isSearch)
					addContact(adapter.getItem(position));
			}
		});
		list.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden as soon as the user drags the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
					hideKeyboard();
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// nop
			}
		});

		// First drawing of the recipients read from the extras.
		loadRecipients();
	}

	/**
	 * Rimuove un destinatario dalla lista.
	 *
	 * @param recipient Destinatario da rimuovere
	 */
	public void deleteRecipient(Recipient recipient) {
		recipients.remove(recipient);
		loadRecipients();
	}

	/**
	 * In list mode the chosen recipients are copied into the shown list and the message bar
	 * appears only when there is at least one, with a count; in search mode the shown list is left
	 * as the search filled it, the cancel icon is shown and the text gives the number found or
	 * noFoundContacts. Both paths end by taking the list out of its loading state.
	 */
	private void loadRecipients() {
		if(!isSearch) {
			recipientsAdapter.clear();
			recipientsAdapter.addAll(recipients);

			if(recipientsAdapter.size() <= 0)
				layoutMessage.setVisibility(View.GONE);
			else {
				layoutMessage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				imgMsgCancel.setVisibility(View.GONE);
				// getQuantityString picks the plural form by the count and also uses it as the
				// format argument, so 3 recipients give the "3" form of counterRecipients.
				textMessage.setText(getResources().getQuantityString(R.plurals.counterRecipients, recipientsAdapter.size(), recipientsAdapter.size()));
			}
		}
		else {
			layoutMessage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			imgMsgCancel.setVisibility(View.VISIBLE);

			if(recipientsAdapter.size() > 0)
				textMessage.setText(getResources().getQuantityString(R.plurals.counterRecipientsFound, recipientsAdapter.size(), recipientsAdapter.size()));
			else
				textMessage.setText(R.string.noFoundContacts);
		}

		list.onComplete();
	}

	/**
	 * Moves a tapped search match into the chosen list and leaves search mode.
	 */
	private void addContact(Recipient contact) {
		isSearch = false;
		contact.isSearch = false;
		recipients.add(contact);
		// Emptying the field fires the TextWatcher, which on empty text also redraws the chosen
		// list.
		editSearchRecipients.setText("");

		loadRecipients();
	}

	private void addContact(String contact) {

		boolean validEmail = true;

		if(alertType == AlertType.EMAIL)
			validEmail = contact.matches("^\\S+@\\S+\\.\\S+");

		if(validEmail && !TextUtils.isEmpty(contact)) {
			Recipient acontact = new Recipient();
			acontact.alertType = alertType;
			acontact.data = contact;
			acontact.isSearch = false;
			acontact.name = contact;

			recipients.add(acontact);
			// Clearing the field makes the TextWatcher call performSearchRecipients, which on
			// empty text redraws the list with the new entry.
			editSearchRecipients.setText("");
		}
		else {
			if(alertType == AlertType.EMAIL)
				Toast.makeText(this, R.string.malformedEmail,
						Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Forgets the finished loader and, if a rerun was asked for, searches again with the current
	 * text.
	 */
	private void cleanTask() {
		loaderSearchContactsTask = null;

		if(callContactAfter) {
			callContactAfter = false;
			performSearchRecipients();
		}
	}

	/**
	 * Empty text leaves search mode; otherwise any running loader is cancelled, the bar shows
	 * progress and "searching", the list enters its loading state and a new loader is started.
	 */
	private void performSearchRecipients() {
		if(editSearchRecipients.getText().toString().length() <= 0) {
			isSearch = false;
			loadRecipients();
		}
		else {
			if(loaderSearchContactsTask != null) {
				loaderSearchContactsTask.cancel(true);
				callContactAfter = true;
			}

			layoutMessage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			imgMsgCancel.setVisibility(View.GONE);
			textMessage.setText(R.string.searching);

			callContactAfter = false;
			list.onStart();

			loaderSearchContactsTask = new BaseLoader(this, new BaseLoader.BaseLoaderListener () {
				// The text is taken in lower case when the loader is created, so later typing does
				// not change this run's filter.
				private String text = editSearchRecipients.getText().toString().toLowerCase();

				@Override
				public List<Recipient> loadInBackground(BaseLoader baseLoader, Bundle data) {
					ArrayList<Recipient> result = new ArrayList<>();

					Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					while(cursor != null && !baseLoader.isCancelled() && cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

						if(name != null && name.toLowerCase().contains(text)) {
							if(alertType == AlertType.SMS) {
								if(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1")) {
									Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
									while(cursorPhone != null && !baseLoader.isCancelled() && cursorPhone.moveToNext()) {
										Recipient acontact = new Recipient();
										acontact.alertType = alertType;
										acontact.data = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
										acontact.name = name;
										acontact.isSearch = true;

										result.add(acontact);
									}
									cursorPhone.close();
								}
							}
							else {
								Cursor cursorEmail = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
								while(cursorEmail != null && !baseLoader.isCancelled() && cursorEmail.moveToNext()) {
									Recipient aContact = new Recipient();
									aContact.alertType = alertType;
									aContact.data = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									aContact.name = name;
									aContact.isSearch = true;

									result.add(aContact);
								}
								cursorEmail.close();
							}
						}
					}
					cursor.close();

					return result;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onLoadFinished(BaseLoader baseLoader, Object data) {
					if(!baseLoader.isCancelled() && !callContactAfter) {
						isSearch = true;
						recipientsAdapter.clear();
						recipientsAdapter.addAll((ArrayList<Recipient>) data);

						loadRecipients();
						list.onComplete();

						cleanTask();
					}
				}
			});

			loaderSearchContactsTask.execute(null);
		}
	}

	/**
	 * Builds the two lists in the order the recipients were chosen, under the same keys onCreate
	 * reads, so the caller can pass them back to reopen the screen with the same list; with no
	 * recipients both lists are empty.
	 */
	private void done() {
		Intent intent = new Intent();
		ArrayList<String> nameRecipients = new ArrayList<>();
		ArrayList<String> dataRecipients = new ArrayList<>();

		if(recipients.size() > 0)
			for(Recipient aContact : recipients) {
				nameRecipients.add(aContact.name);
				dataRecipients.add(aContact.data);
			}

		intent.putStringArrayListExtra(KEY_EXTRAS_NAME_RECIPIENTS, nameRecipients);
		intent.putStringArrayListExtra(KEY_EXTRAS_DATA_RECIPIENTS, dataRecipients);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Called when the user starts dragging the list; it uses the search field's window token.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editSearchRecipients.getWindowToken(), 0);
	}

}
