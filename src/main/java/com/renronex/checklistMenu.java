/*
 * An Android screen for browsing and editing a checklist tree of folders and items held in the
 * shared static listData, where prevPath holds the current folder's titles joined by "|". onCreate
 * reads the list from a binary index file and then builds the view. setAdapter either rebuilds a
 * list adapter filtered on prevPath or first runs syncTask in the background, which then rebuilds
 * it. New folders and items come from pop-up dialogs that reject duplicate names at the current
 * level, and each save writes the file and redisplays the list. Deleting selected entries runs
 * deleteTask, which asks a server to remove each one before dropping it locally.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class checklistMenu extends Activity {
	/**
	 * One list shared by every instance of this screen; deleteTask and syncTask reach it as
	 * checklistMenu.listData from worker threads.
	 */
	public static checklistData listData = new checklistData();
	/**
	 * Static so that the static buttonSet can read it; onCreate resets it to null.
	 */
	private static checklistMenuAdapter adapter = null;
	/**
	 * Static for buttonSet, so buttonSet works only after screenSet has looked the button up.
	 */
	private static Button btnDelete = null;
	/**
	 * The running deleteTask or syncTask; the progress dialogs' Cancel buttons cancel it and set
	 * it to null.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private AlertDialog alertDlg = null;
	private AlertDialog folderDialog = null;
	private ProgressDialog progressDialog = null;
	private netFuncs iNet = new netFuncs();
	private Dialog folderPopUp = null;
	/**
	 * Current folder path, empty at the root; for example, "A|B" is folder B inside root folder A.
	 */
	private String prevPath = "";
	private Context ctx = null;
	private ListView listView = null;
	private TextView tTitle = null;
	private EditText myName = null;
	private EditText myAction = null;
	/**
	 * Dialog text, upper-cased on every change; the save handlers upper-case and trim it again.
	 */
	private String myNameText = "";
	private String myActionText = "";
	private Button cancelBtn = null;
	private Button saveBtn = null;
	private String selectedFile = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		adapter = null;
		// The list must be loaded before screenSet, because its setAdapter(true) shows or syncs
		// listData.
		loadList();
		screenSet();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back goes to menuBack, which moves up one folder or finishes at the root; other keys get
		// default handling.
		boolean iReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			menuBack();
		} else {
			iReturn = super.onKeyDown(keyCode, event);
		}
		return iReturn;	
	}
	private void screenSet() {
		setContentView(R.layout.check_list);

		listView = (ListView)findViewById(R.id.check_listview);
		btnDelete = (Button)findViewById(R.id.check_delete_btn);
		tTitle = (TextView)findViewById(R.id.check_title);
		// The first display may start a sync if wifi is connected.
		setAdapter(true);																		
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String sPrefix = "";
				checklistDataItem pData = adapter.getItem(position);
				// folders (type 0) descend into their path
				if (pData.type == 0) {
					// A "|" is added only below the root; at "A", tapping folder "B" gives "A|B",
					// and at the root it gives just "B". Taps on items do nothing.
					if (prevPath.length() > 0) sPrefix = "|";
					prevPath += sPrefix + pData.title;
					setAdapter(false);
				}
			}
		});
	}	
	private void setAdapter(boolean syncData) {
		setAdapter(syncData, false);
	}
	/**
	 * syncTask's onPostExecute calls setAdapter(false), so the sync branch also ends in the
	 * rebuild branch.
	 */
	private void setAdapter(boolean syncData, boolean forceSync) {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		tTitle.setText(getPathTitle());
		// sync only when requested and on wifi, unless forced
		if ((!syncData) || (!mWifi.isConnected()) && (!forceSync)) {
			// Reached when syncData is false, or when wifi is down and forceSync is false, because
			// && binds before ||; a forced sync runs without wifi.
			listView.setAdapter(null);
			adapter = null;
			// A new adapter is built each time and filtered by prevPath, so only entries at the
			// current level are shown.
			adapter = new checklistMenuAdapter(ctx);
			adapter.getFilter().filter(prevPath);
			listView.setAdapter(adapter);
			buttonSet();
		} else {
			dataSync();
		}
	}
	/**
	 * Delete is enabled when any entry in the whole list is selected, including entries outside
	 * the current folder, and its icon is swapped to match.
	 */
	public static void buttonSet() {
		boolean iDel = false;
		if (adapter != null) iDel = (selectedCount() > 0);
		btnDelete.setEnabled(iDel);
		if (btnDelete.isEnabled()) {
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon);
		} else {
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon_off);
		}
	}
	/**
	 * Counts over all of pathData, whatever each entry's path.
	 */
	private static int selectedCount() {
		int iRet = 0;
		for(int i=0;i<listData.pathData.size();i++) {
			if (listData.pathData.get(i).selected) iRet++;
		}
		return iRet;
	}
    private String getPathTitle() {
    	String sTitle = getResources().getString(R.string.options_checklist);
    	String[] tParams = renronexMain.funcs.getFields(prevPath, "|");
    	// Shows the last path field, so "A|B" shows "B"; when getFields returns no fields, the
    	// checklist string resource is used.
    	if (tParams.length > 0) sTitle = tParams[tParams.length - 1];
    	return sTitle;
    }
    private void openFolderPopUp() {
		myNameText = "";
		folderPopUp = new Dialog(ctx);
		folderPopUp.setContentView(R.layout.check_folder_new);
		folderPopUp.setTitle(R.string.check_new_folder);
		folderPopUp.setCancelable(false);
		folderPopUp.show();
		saveBtn = (Button)folderPopUp.findViewById(R.id.button1);
		cancelBtn = (Button)folderPopUp.findViewById(R.id.button2);
		myName = (EditText)folderPopUp.findViewById(R.id.folder_name);
		myName.setText(myNameText);
		myName.requestFocus();
		myName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			public void onTextChanged(CharSequence s,int start, int before, int count) {
				// Each keystroke stores the upper-cased text and revalidates Save.
				myNameText = s.toString().toUpperCase();
				folderPopUpButtonSet();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideFolderPopUpKeyboard();
				folderPopUp.dismiss();
		    }
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideFolderPopUpKeyboard();
				// Adds a folder (type 0) with an empty action under the current path.
				// setAdapter(true) may start a sync if wifi is connected.
				listData.Add(prevPath, 0, myNameText.toUpperCase().trim(), "");
				listData.setDeletables();
				saveList();
				setAdapter(true);
				folderPopUp.dismiss();
		    }
		});
		// Sets Save's first state before anything is typed.
		folderPopUpButtonSet();
    }
    /**
     * Works like openFolderPopUp but also takes an action. It does not clear myNameText itself;
     * checkNew clears both fields first.
     */
    private void openItemPopUp() {
		folderPopUp = new Dialog(ctx);
		folderPopUp.setContentView(R.layout.check_item_new);
		folderPopUp.setTitle(R.string.check_new_item);
		folderPopUp.setCancelable(false);
		folderPopUp.show();
		saveBtn = (Button)folderPopUp.findViewById(R.id.button1);
		cancelBtn = (Button)folderPopUp.findViewById(R.id.button2);
		myName = (EditText)folderPopUp.findViewById(R.id.item_name);
		myAction = (EditText) folderPopUp.findViewById(R.id.item_action);
		myName.setText(myNameText);
		myAction.setText(myActionText);
		myName.requestFocus();
		myName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			public void onTextChanged(CharSequence s,int start, int before, int count) {
				myNameText = s.toString().toUpperCase();
				actionPopUpButtonSet();
			}
		});
		myAction.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			public void onTextChanged(CharSequence s,int start, int before, int count) {
				myActionText = s.toString().toUpperCase();
				actionPopUpButtonSet();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideActionPopUpKeyboard();
				folderPopUp.dismiss();
		    }
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideActionPopUpKeyboard();
				if (selectedFile != null) {
					// Adds an item (type 1) with its name and action, both upper-cased and
					// trimmed.
					listData.Add(prevPath, 1, myNameText.toUpperCase().trim(), myActionText.toUpperCase().trim());
					listData.setDeletables();
					saveList();
					setAdapter(true);
					System.gc();
				}
				folderPopUp.dismiss();
		    }
		});
		folderPopUpButtonSet();
    }
	/**
	 * Save is enabled only when the name passes isMessageText and no entry at the same path has
	 * the same title, ignoring case.
	 */
	private void folderPopUpButtonSet() {
		boolean tBtn = true;
		checklistDataItem tData;
		// disallow empty names and duplicates within the current path
		if (renronexMain.funcs.isMessageText(myNameText.trim())) {
			// Entry type is ignored: at "A", an item "TOOLS" with prevPath "A" also blocks a new
			// folder named "tools".
			for(int i=0;i<listData.pathData.size();i++) {
				tData = listData.pathData.get(i);
				if (prevPath.length() > 0) {
					if ((tData.prevPath.toLowerCase().compareTo(prevPath.toLowerCase()) == 0) &&
						(tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase()) == 0)) {
						tBtn = false;
						break;
					}
				} else {
					// Root entries are those with an empty prevPath.
					if ((tData.prevPath.length() == 0) && 
						(tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase()) == 0)) {
						tBtn = false;
						break;
					}
				}
			}
		} else {
			tBtn = false;
		}
		saveBtn.setEnabled(tBtn);
	}
	/**
	 * Runs the same name check as folderPopUpButtonSet, then also requires an action that passes
	 * isMessageText.
	 */
	private void actionPopUpButtonSet() {
		boolean tBtn = true;
		checklistDataItem tData;
		if (renronexMain.funcs.isMessageText(myNameText.trim())) {
			for(int i=0;i<listData.pathData.size();i++) {
				tData = listData.pathData.get(i);
				if (prevPath.length() > 0) {
					if ((tData.prevPath.toLowerCase().compareTo(prevPath.toLowerCase()) == 0) &&
						(tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase()) == 0)) {
						tBtn = false;
						break;
					}
				} else {
					if ((tData.prevPath.length() == 0) && 
						(tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase()) == 0)) {
						tBtn = false;
						break;
					}
				}
			}
			if (!renronexMain.funcs.isMessageText(myActionText.trim())) tBtn = false;
		} else {
			tBtn = false;
		}
		saveBtn.setEnabled(tBtn);
	}
    /**
     * Takes a View so it can serve as a click handler; does the same as the back key.
     */
    public void backPressed(View view) {
    	menuBack();
    }
    public void syncButton(View view) {
		// forceSync makes the sync run even without wifi.
		setAdapter(true, true);
    }
    private void hideFolderPopUpKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(myName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void hideActionPopUpKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The item pop-up has two text fields, so the keyboard is hidden for each.
		inputManager.hideSoftInputFromWindow(myName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    public void checkNew(View view) {
    	selectedFile = "";
		CharSequence[] tmpItems = {	getResources().getText(R.string.check_new_folder),
									getResources().getText(R.string.check_new_item)};
    	
		folderDialog = new AlertDialog.Builder(ctx)
		.setCancelable(true)
		.setItems(tmpItems, new DialogInterface.OnClickListener()
		{
			// which is the chosen row's index in tmpItems: 0 is a new folder, 1 is a new item. The
			// chooser is dismissed after the pop-up opens.
			public void onClick(DialogInterface dialog,int which) {
				switch(which) {
					case 0:
						myNameText = "";
						openFolderPopUp();
				    	break;
					case 1:
						myNameText = "";
						myActionText = "";
						openItemPopUp();
				    	break;
				    default:
				    	break;
				}
				folderDialog.dismiss();
				folderDialog = null;
			}
		}).create();
		folderDialog.show();
    }
	public void checkDelete(View view) {
		// Yes runs deleteSelected and No does nothing; setCancelable(false) means back or an
		// outside tap cannot close it.
		alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.generic_delete))
			.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteSelected();
				}
			})
			.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
		alertDlg.setCancelable(false);
		alertDlg.show();
	}
    private void menuBack() {
    	String[] tParams = renronexMain.funcs.getFields(prevPath, "|");
    	// go up one path level, or leave when at the root
    	if (tParams.length>0) {
    		// Rebuilds the path from all but the last field: "A|B|C" becomes "A|B" and "A" becomes
    		// the root "".
    		prevPath = "";
    		for(int i=0;i<tParams.length-1;i++) {
    			if (prevPath.length()>0) prevPath += "|";
    			prevPath += tParams[i];
    		}
    		setAdapter(false);
    	} else {
    		finish();
    	}
    }
    private void saveList() {
    	// Written to index.tmp, which replaces index.dat only once it is whole.
    	File nFile = new File(renronexMain.filesDir.getPath() + "/data/checklist/index.tmp" );
    	// A leftover temporary file is removed first, so the rewrite starts from an empty file.
    	if (nFile.exists()) nFile.delete();
    	// Layout: a word 0, a dword entry count, then per entry a sync byte (1 or 0), a type byte,
    	// and length-prefixed prevPath, title and action, which loadList reads back in the same
    	// order.
    	BinaryFile tFile = new BinaryFile("data/checklist/index.tmp", "rw");
    	boolean saved = false;
    	try {
    		tFile.setPos(0);
    		tFile.writeWord(0);
    		// saveList runs on the UI thread from the dialogs and deleteTask, and on a worker
    		// thread from syncTask.
    		tFile.writeDWord(listData.pathData.size());
    		for(int i=0;i<listData.pathData.size();i++) {
    			checklistDataItem tData = listData.pathData.get(i);
    			if (tData.sync) {
    				tFile.writeByte((short) 1);
    			} else {
    				tFile.writeByte((short) 0);
    			}
        		tFile.writeByte((short) tData.type);
        		tFile.writeLengthPrefixString(tData.prevPath);
        		tFile.writeLengthPrefixString(tData.title);
        		tFile.writeLengthPrefixString(tData.action);
        	}
    		saved = true;
    	} catch (IOException e) {};
    	tFile.close();
    	// index.dat is replaced only after a complete write; on an IOException the temp file is
    	// deleted and the old index.dat stays.
    	if (saved) nFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/checklist/index.dat"));
    	else nFile.delete();
    }
    private void loadList() {
    	listData.pathData.clear();
    	File nFile = new File(renronexMain.filesDir.getPath() + "/data/checklist/index.dat" );
    	if (nFile.exists()) {
    		// Reads the layout that saveList writes; the leading word is read and ignored.
    		BinaryFile tFile = new BinaryFile("data/checklist/index.dat", "rw");
    		try {
        		tFile.setPos(0);
        		tFile.readWord();
        		int tMaxPath = (int)tFile.readDWord();
        		for(int i=0;i<tMaxPath;i++) {
            		// Used only as a holder; its fields are passed to listData.Add.
            		checklistDataItem tData = new checklistDataItem("", 0, "", "", true);
            		tData.sync = tFile.readByte() > 0;
            		tData.type = tFile.readByte();
            		tData.prevPath = tFile.readLengthPrefixString();
            		tData.title = tFile.readLengthPrefixString();
            		tData.action = tFile.readLengthPrefixString();
            		listData.Add(tData.sync, tData.prevPath, tData.type, tData.title, tData.action);
            	}
        	} catch (IOException e) {};
        	tFile.close();
    	}
    	// Runs even when no file exists, so an empty list also gets its deletable flags set.
    	listData.setDeletables();
    }
	@SuppressLint("NewApi")
	@TargetApi(11)
    private void deleteSelected() {
		// The list view loses its adapter while deleteTask replaces pathData's contents on a
		// worker thread.
		listView.setAdapter(null);
		adapter = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_deleting));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null) progressDialog.dismiss();
				// Cancel raises iNet's netCancel flag and cancels the task. AsyncTask then calls
				// onCancelled instead of onPostExecute, and that saves and redisplays.
				if (!iNet.netCancel) iNet.netCancel = true;
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;

			}
		});
		progressDialog.show();
		my_task = new deleteTask();
        if (Build.VERSION.SDK_INT >= 11) {
        	// Each run goes to the shared thread pool, so it does not queue behind other AsyncTasks
        	// on the default serial executor.
        	my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
        	my_task.execute((Void[])null);
        }
    }
	@SuppressLint("NewApi")
	@TargetApi(11)
    private void dataSync() {
		// Uses the same progress-dialog and executor pattern as deleteSelected, but runs syncTask.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_sync));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null) progressDialog.dismiss();
				if (!iNet.netCancel) iNet.netCancel = true;
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;

			}
		});
		progressDialog.show();
		my_task = new syncTask();
        if (Build.VERSION.SDK_INT >= 11) {
        	my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        } else {
        	my_task.execute((Void[])null);
        }
    }
	private class deleteTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set by the first failed request and never cleared; no later request is sent after that.
		 */
		boolean haveErrors = false;
		@Override
		protected void onCancelled() {
			// A cancelled delete still saves whatever pathData holds and redisplays it without
			// syncing.
			saveList();
			setAdapter(false);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			// A failure shows one net_fail alert, however many entries were kept.
			if (haveErrors) {
				alertDlg = new AlertDialog.Builder(ctx)
					.setMessage(getResources().getText(R.string.net_fail))
					.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			}
			// Items removed before a failure are already gone in memory, so the list is saved
			// either way.
			saveList();
			setAdapter(false);
	    }
		@Override
		protected Void doInBackground(Void... params) {
			// Collects the entries to keep. For example, if X, Y and Z are selected and the server
			// rejects Y, then X is removed and Y and Z are kept, and Z is never sent.
			ArrayList<checklistDataItem> newData = new ArrayList<checklistDataItem>();
			newData.clear();
			// selected items are removed on the server; once an error occurs, the rest are kept
			for (int i=0;i<listData.pathData.size();i++) {
				checklistDataItem tData = listData.pathData.get(i);
				if (!tData.selected) {
					newData.add(tData);
				} else {
					// With an empty checklistSync no request is sent, and selected items are only
					// dropped locally.
					if (renronexMain.skycare.checklistSync.length() > 0) {
						if (!haveErrors) {
							// One request per selected entry, which identifies the entry by its
							// prevPath and title.
							iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.checklistSync, "", "3", "", tData.prevPath, tData.title));
							if (iNet.netError) {
								haveErrors = true;
							} else {
								// A reply counts as success only when its first ten characters
								// are RENRONEX00. A shorter or different reply is an error.
								if (iNet.netResultString.length() > 10) iNet.netResultString = iNet.netResultString.substring(0, 10);
								if (iNet.netResultString.compareTo("RENRONEX00") != 0) haveErrors = true;
							}
							try { 
								Thread.sleep(20);
							} catch (Exception e) {
							}
						}
					}
					// The failing entry itself is kept as well, since haveErrors is already set
					// when this is checked.
					if (haveErrors) newData.add(tData);
				}
			}
			// Replaces the shared list's contents in place and then recomputes deletable flags.
			checklistMenu.listData.pathData.clear();
			checklistMenu.listData.pathData.addAll(newData);
			checklistMenu.listData.setDeletables();
			return null;
		}
	}
	private class syncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			// Uses false so that finishing a sync does not start another one.
			setAdapter(false);
	    }
		@Override
		protected Void doInBackground(Void... params) {
			// Runs the sync, recomputes deletable flags and saves, all on the worker thread;
			// onPostExecute only redisplays.
			checklistMenu.listData.Sync();
			// The synced list is kept on file as well
			checklistMenu.listData.setDeletables();
			saveList();
			return null;
		}
	}
}
