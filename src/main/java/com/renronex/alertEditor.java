/*
 * Activity for editing the alert phone list stored in renronexMain.config.alertPhone, a shared
 * array that it replaces rather than resizes whenever entries are added or removed. The ListView
 * is fed by alertEditorAdapter, which reads that array directly, so setAdapter builds a fresh
 * adapter after each change. Row checkboxes set each entry's Selected flag and call the static
 * buttonSet, which enables the delete button only while some entry is selected. The dialog from
 * setDialog takes a new number, typed or picked from renronexMain.myPhones, and its Save button
 * appends it; alertNew allows at most five entries.
 */
package com.renronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class alertEditor extends Activity
{
	private Dialog dialog = null;
	private AlertDialog alertDlg = null;
	private alertEditorAdapter adapter = null;
	private ListView listView = null;
	private EditText phoneField = null;
	/**
	 * Text for the entry being added; typed input is stored upper-cased by the watcher, while
	 * numbers picked from contacts are stored as they are.
	 */
	private String phoneText = "";
	private Button btnSave = null;
	private Button btnList = null;
	private Button btnCancel = null;
	private AlertDialog alertDlgName = null;
	private AlertDialog alertDlgPhone = null;
	private Context ctx = null;
	/**
	 * Static so the checkbox listener in alertEditorAdapter can reach it through buttonSet; while
	 * it is null, buttonSet does nothing.
	 */
	private static Button btnDelete = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ctx = this;
        
        adapter = null;
        
		// Clears selections left in the shared array, so the list opens with no boxes ticked and
		// the delete button starts disabled.
		for (int tIndex = 0; tIndex < renronexMain.config.alertPhone.length; tIndex++)
		{
			renronexMain.config.alertPhone[tIndex].Selected = false;
		}       
		
        screenSet();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if the button belongs to this instance, so a newer editor that has already
		// stored its own button keeps it.
		if (btnDelete != null && btnDelete.getContext() == this) btnDelete = null;
		super.onDestroy();
	}

    private void screenSet()
    {
        setContentView(R.layout.alert_phone_list);
        
        // Must be assigned before buttonSet runs, or buttonSet returns without updating the
        // button.
        btnDelete = (Button) findViewById(R.id.alert_delete_btn);
        listView = (ListView) findViewById(R.id.alert_listview);
        
        setAdapter();
        
        buttonSet();
    }

    private void setAdapter()
    {
    	// With no phone numbers configured, offer to add one or leave the editor
    	if (renronexMain.config.alertPhone.length == 0)
    	{
            alertDlg = new AlertDialog.Builder(ctx)
            .setMessage(getResources().getText(R.string.alert_nophone))
            .setPositiveButton(getResources().getText(R.string.phone_new), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					setDialog();
				}
			})
            .setNegativeButton(getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
		           	finish();
				}
            })
            .create();
            // Not cancelable, so the user must choose between adding and leaving; the empty list
            // below still gets an adapter meanwhile.
            alertDlg.setCancelable(false);
            alertDlg.show();    		
    	}
    	
        // A new adapter is made on every call because the adapter reads the shared array live and
        // the array object may have been replaced.
        adapter = new alertEditorAdapter(ctx);
        listView.setAdapter(adapter);
    }
    
	public void backPressed(View view)
	{
		finish();
	}

	public void alertNew(View view)
	{
		// With four entries stored the entry dialog opens; with five the limit message shows
		// instead.
		if (renronexMain.config.alertPhone.length < 5)
		{
			setDialog();
		}
		else
		{
		    alertDlg = new AlertDialog.Builder(this)
			.setMessage(getResources().getText(R.string.alert_maxphone))
			.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();			
		}
	}

	public void alertDelete(View view)
	{
		alertDlg = new AlertDialog.Builder(ctx)
    	.setMessage(getResources().getText(R.string.generic_delete))
    	.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Two passes: the first counts unselected entries to size the new array, the
				// second copies them in order. Example: four entries with indexes 1 and 3 ticked
				// give tCount 2 and a new array holding old entries 0 and 2.
				int tIndex = 0;
				int tCount = 0;
				
				for (int iLoop = 0; iLoop < renronexMain.config.alertPhone.length; iLoop++)
				{
					if (!renronexMain.config.alertPhone[iLoop].Selected) tCount++;
				}
				
				phoneNumberItem[] tmpData = new phoneNumberItem[tCount];
				
				// The list is detached before the shared array it reads from is replaced.
				listView.setAdapter(null);
				adapter = null;
				
				// Keep only the entries that are not selected
				for (int iLoop = 0; iLoop < renronexMain.config.alertPhone.length; iLoop++)
				{
					if (!renronexMain.config.alertPhone[iLoop].Selected)
					{
						tmpData[tIndex] = renronexMain.config.alertPhone[iLoop];
						tIndex++;
					}
				}
				
				renronexMain.config.alertPhone = tmpData;

				// If every entry was deleted, setAdapter also raises the no-number prompt.
				setAdapter();

				adapter = new alertEditorAdapter(alertEditor.this);
		        listView.setAdapter(adapter);
			
				// The entries that remain are all unselected, so this disables the delete button.
				buttonSet();
			}
		})
    	.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		})
		.create();
	   	alertDlg.setCancelable(false);
	   	alertDlg.show();
	}
	
	/**
	 * Enables the delete button, with its matching icon, when at least one entry is Selected;
	 * called from the adapter's checkbox listener and after a delete.
	 */
	public static void buttonSet()
	{
		boolean iRet = false;
		
		if (btnDelete == null) return;
		
		for (int tIndex = 0; tIndex < renronexMain.config.alertPhone.length; tIndex++)
		{
			if (renronexMain.config.alertPhone[tIndex].Selected)
			{
				iRet = true;
				break;
			}
		}
		
		btnDelete.setEnabled(iRet);
		
		if (btnDelete.isEnabled())
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon);
		else
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon_off);
	}
	
	private void setDialog()
	{
		// Not cancelable, so only the Save and Cancel buttons close it.
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.alert_phone_new);    	
		dialog.setTitle(R.string.phone_new);
		dialog.setCancelable(false);
		dialog.show();		
		
		btnList = (Button) dialog.findViewById(R.id.alert_contact);
		btnSave = (Button) dialog.findViewById(R.id.alert_save);
		btnCancel = (Button) dialog.findViewById(R.id.alert_cancel);
		phoneField = (EditText) dialog.findViewById(R.id.phone_number);
		
		// Reset before the watcher is attached, so each new dialog starts empty with Save
		// disabled.
		phoneText = "";
		phoneField.setText(phoneText);
		phoneField.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only phoneText is upper-cased; the field keeps the text as typed.
				phoneText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});		

		btnList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hidePopUpKeyboard();
				
				// One name per contact; PopUpButtonSet enables this button only when
				// renronexMain.myPhones is non-null and non-empty.
				CharSequence[] tmpItems = new CharSequence[renronexMain.myPhones.length];
				
				for (int tIndex = 0; tIndex < tmpItems.length; tIndex++)
				{
					tmpItems[tIndex] = renronexMain.myPhones[tIndex].Name;
				}
				
				alertDlgName = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setItems(tmpItems, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Contacts whose Phones array is null or empty are ignored; a contact with
						// exactly one number has it filled in directly.
						if (renronexMain.myPhones[which].Phones != null)
						{
							// Copied to a final local so the inner listener, whose own which
							// indexes numbers, can still reach the chosen contact.
							final int tIndex = which;
							
							if (renronexMain.myPhones[tIndex].Phones.length > 0)
							{
								// A contact with several numbers gets a second list to pick from
								if (renronexMain.myPhones[tIndex].Phones.length > 1)
								{
									CharSequence[] tmpNumbers = new CharSequence[renronexMain.myPhones[tIndex].Phones.length];
									
									for (int iIndex = 0; iIndex < tmpNumbers.length; iIndex++)
									{
										tmpNumbers[iIndex] = renronexMain.myPhones[tIndex].Phones[iIndex];
									}
									
									alertDlgPhone = new AlertDialog.Builder(ctx)
									.setTitle(renronexMain.myPhones[tIndex].Name)
									.setCancelable(true)
									.setItems(tmpNumbers, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											phoneText = renronexMain.myPhones[tIndex].Phones[which];
											phoneField.setText(phoneText);
											PopUpButtonSet();
										}
									})
									.create();
									alertDlgPhone.show();
								}
								else
								{
									phoneText = renronexMain.myPhones[which].Phones[0];
									phoneField.setText(phoneText);
									PopUpButtonSet();
								}
							}
						}
					}
				})
				.create();
				alertDlgName.show();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hidePopUpKeyboard();
				
				// Appends by copying into an array one longer: with two entries stored, newPhone
				// has three slots, the old entries go to 0 and 1 and the new number to 2.
				phoneNumberItem[] newPhone = new phoneNumberItem[renronexMain.config.alertPhone.length + 1];
				
				System.arraycopy(renronexMain.config.alertPhone, 0, newPhone, 0, renronexMain.config.alertPhone.length);
				
				renronexMain.config.alertPhone = newPhone;
				
				renronexMain.config.alertPhone[renronexMain.config.alertPhone.length-1] = new phoneNumberItem(phoneText);

				// Rebuilds the list so the new row shows.
				setAdapter();

				dialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hidePopUpKeyboard();
				
				// Also dismisses the last alert dialog before setAdapter runs; if there are still
				// zero entries, setAdapter shows the no-number prompt again, so the user must add
				// a number or leave.
				if (alertDlg != null) alertDlg.dismiss();
				
				alertDlg = null;
				
				setAdapter();
				
				dialog.dismiss();
			}
		});
		
		PopUpButtonSet();
	}
	
	/**
	 * Save needs a non-empty phoneText; the contacts button needs at least one entry in
	 * renronexMain.myPhones.
	 */
	private void PopUpButtonSet()
	{
		boolean iRet = true;
		
		if (phoneText.length() == 0) iRet = false;

		btnSave.setEnabled(iRet);
		
		iRet = true;
		
		if (renronexMain.myPhones == null)
		{
			iRet = false;
		}
		else
		{
			if (renronexMain.myPhones.length == 0) iRet = false;
		}
		
		btnList.setEnabled(iRet);
	}
	
    /**
     * Uses phoneField's window token, so it can run only after setDialog has set the field.
     */
    private void hidePopUpKeyboard()
    {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(phoneField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
