package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class biblioMenu extends Activity
{
	
	public static biblioData listData = new biblioData();
	
	private static biblioMenuAdapter adapter = null;

	private static Button					 btnDelete				= null;

	// the item last clicked in the list
	public static biblioDataItem pData = null;
	// our running asynchronous task
	private AsyncTask<Void, Void, Void>		my_task					= null;
	// used to display alerts
	private AlertDialog						alertDlg				= null;
	// pop up menu - new folder
	private AlertDialog						folderDialog			= null;
	// pop up menu - pdf file selection
	private AlertDialog						fileDialog				= null;
	// generic progress dialog
	private ProgressDialog					progressDialog			= null;
	// our network interface class
	private netFuncs						iNet					= new netFuncs();
	// folder dialog
	private Dialog							folderPopUp				= null;
	// holds current file folder path
	private String							prevPath				= "";
	// holds context of our window
	private Context							ctx						= null;
	// biblio list view
	private ListView						listView				= null;
	// Title text view
	private TextView						tTitle					= null;
	// folder name edit text view
	private EditText						myName					= null;
	// folder name string temp store variable
	private String							myNameText				= "";
	// pop up menu cancel button
	private Button							cancelBtn				= null;
	// pop up menu save button
	private Button							saveBtn					= null;
	
	private String							selectedFile			= "";	
				
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		ctx = this;

		// build our biblio screen
		adapter = null;
		// The list must be loaded before screenSet, because setAdapter builds the adapter from
		// listData.
		loadList();
		screenSet();		
	}

	// -----------------------------------------------------------------------------
	// This will handle screen orientation changes.
	// -----------------------------------------------------------------------------

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
		
	// -----------------------------------------------------------------------------
	// Override the onResume method
	// -----------------------------------------------------------------------------

	public void onResume()
	{
		super.onResume();
	}
		
	// -----------------------------------------------------------------------------
	// Override the onKeyDown method
	// keyCode:	a value from android.view.KeyEvent
	// event:	the event details
	//
	// Returns:	bool for consuming the keypress above or not
	// -----------------------------------------------------------------------------
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean tRet = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back goes up one folder, or finishes the activity at the root.
			tRet = false;
			// we pressed back, reset our previous path, or exit
			menuBack();
		}
		else
		{
			// else, the key was not being handled, pass through
			tRet = super.onKeyDown(keyCode, event);
		}
		
		return tRet;
	}
		
	// -----------------------------------------------------------------------------
	// This handles screen setup of the file menu.
	// -----------------------------------------------------------------------------

	private void screenSet()
	{
		// Set the layout.
		setContentView(R.layout.biblio_list);

		// Get the references to our items.
		listView = (ListView) findViewById(R.id.biblio_listview);
		btnDelete = (Button) findViewById(R.id.biblio_delete_btn);
		tTitle = (TextView) findViewById(R.id.biblio_title);
		
		setAdapter(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{	
		    	boolean tGo = false;
		    	// get the item that was clicked based on our adapter
				pData = adapter.getItem(position);
				
				// Type 0 is a folder and type 1 is a pdf, the same codes loadList and Add use.
				if (pData.type==0)
				{
					// we clicked on a directory
					tGo = true;
				}
				else
				{
					// we clicked a pdf file
			    	File tFile = new File(renronexMain.filesDir.getPath() + "/data/biblio/" + pData.imagePath);	
			    	if (tFile.exists())
					{
			    		Intent intentUrl = new Intent(android.content.Intent.ACTION_VIEW);
			    		// Opens the same file checked above with an external pdf viewer. If none
			    		// is installed, an alert is shown.
			    		intentUrl.setDataAndType(Uri.parse("file:///" + renronexMain.filesDir.getPath() + "/data/biblio/" + pData.imagePath),"application/pdf");
			    		intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		try
			    		{
			    			startActivity(intentUrl);
			    		}
			    		catch (Exception e)
			    		{
			    			alertDlg = new AlertDialog.Builder(ctx)
							.setMessage(getResources().getText(R.string.biblio_pdf))
							.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							    }
							    })
							.create();
							alertDlg.setCancelable(false);
							alertDlg.show();
			    		}
					}
				}
				
				if (tGo)
				{
					// prevPath holds the folder titles joined by "|", empty at the root. E.g. ""
					// then "MAPS" gives "MAPS", and then "EUROPE" gives "MAPS|EUROPE".
					if (prevPath.length()>0)
					{
						prevPath = prevPath + "|";
					}
					prevPath = prevPath + pData.title;
					
					// Entering a folder only refilters the local list, with no sync.
					setAdapter(false);
				}
		    }
	    });
	}
	
	// -----------------------------------------------------------------------------
	// This method sets our adapter, with sync option
	// sync:	sync boolean
	// -----------------------------------------------------------------------------
	
	private void setAdapter(boolean sync)
	{
		setAdapter(sync,false);
	}
	
	// -----------------------------------------------------------------------------
	// This method sets our adapter, with sync options
	// sync:	sync boolean
	// force:	force sync boolean
	// -----------------------------------------------------------------------------
	
	private void setAdapter(boolean sync, boolean force)
	{
		boolean tSync = sync;
		
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// set our title based on our current prevpath
		tTitle.setText(getPathTitle());
		
		// only sync if we have wireless or the sync is forced
		if (tSync && !(mWifi.isConnected() || force))
		{
			tSync = false;
		}
		
		// get list
		if (tSync)
		{
			// sync with skydata
			dataSync();
		}
		else
		{
			// no sync
			listView.setAdapter(null);
			adapter = null;
			
			adapter = new biblioMenuAdapter(ctx);			
			adapter.getFilter().filter(prevPath);
			listView.setAdapter(adapter);

			buttonSet();
		}
	}
	
	// -----------------------------------------------------------------------------
	// This will set the state of the bottom buttons.
	// -----------------------------------------------------------------------------

	public static void buttonSet()
	{
		boolean iDel = false;
		
		if (adapter != null)
		{
			if (selectedCount()>0)
			{
				iDel = true;
			}
			else
			{
				iDel = false;
			}
		}
			
		// btnDelete is static and is set in screenSet, so this must not run before screenSet.
		btnDelete.setEnabled(iDel);
		
		if (btnDelete.isEnabled())
		{
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon);
		}
		else
		{
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon_off);
		}
	}
	
	// -----------------------------------------------------------------------------
	// This will determine if we have anything selected.
	//
	// returns selected count
	// -----------------------------------------------------------------------------
	
	private static int selectedCount()
	{
		int iRet = 0;
		
		// Counts selected items across the whole list, not just the current folder.
		for(int i=0; i<listData.pathData.size(); i++)
		{
			if (listData.pathData.get(i).selected)
			{
				++iRet;
			}
		}
		
		return iRet;
	}
	
	// -----------------------------------------------------------------------------
	// This method gets our title
	// -----------------------------------------------------------------------------
	
	private String getPathTitle()
	{
    	String sTitle = getResources().getString(R.string.options_biblio);
				
	  	String[] tParams = renronexMain.funcs.getFields(prevPath, "|");
	  	
	  	// The title is the last path segment, e.g. "MAPS|EUROPE" shows "EUROPE". With no fields
	  	// the resource title is used.
	  	if (tParams.length>0)
	  	{
	  		sTitle = tParams[tParams.length-1];
	  	}
	  	
	  	return sTitle;
	}

	// -----------------------------------------------------------------------------
	// This method opens up our pop up dialog.
	// -----------------------------------------------------------------------------
		
	private void openFolderPopUp()
	{
		// A new folder always starts with an empty name.
		myNameText = "";
		
		folderPopUp = new Dialog(ctx);
		folderPopUp.setContentView(R.layout.biblio_folder_new);
	    folderPopUp.setTitle(R.string.biblio_new_folder);
		folderPopUp.setCancelable(false);
		folderPopUp.show();
		
	    saveBtn = (Button) folderPopUp.findViewById(R.id.button1);
		cancelBtn = (Button) folderPopUp.findViewById(R.id.button2);
		myName = (EditText) folderPopUp.findViewById(R.id.folder_name);
		myName.setText(myNameText);
		myName.requestFocus();
		
		myName.addTextChangedListener(new TextWatcher()
		{
	        public void afterTextChanged(final Editable s)
	        {}
	        
			public void beforeTextChanged(final CharSequence cs,
				final int start, final int before, final int after)
			{}

	        public void onTextChanged(final CharSequence cs, final int start,
	            final int before, final int count)
	        {
	        	// The name is kept upper-cased, and the duplicate checks compare ignoring case.
	        	myNameText = cs.toString().toUpperCase();
	        	folderPopUpButtonSet(0);
	        }
	    });
		
		cancelBtn.setOnClickListener(new View.OnClickListener()
        {       	
            @Override
            public void onClick(View v)
            {
        		hideFolderPopUpKeyboard();
            	folderPopUp.dismiss();
           	}
        });
		
	    saveBtn.setOnClickListener(new View.OnClickListener()
        {	
            @Override
            public void onClick(View v)
            {	
                hideFolderPopUpKeyboard();

                // this will make a directory and save the list
                listData.Add(prevPath,0,myNameText.toUpperCase().trim(),"");
                // Deletable flags are recomputed after the list changes, and the list is saved
                // before the redraw, which may sync.
                listData.setDeletables();
                saveList();
                setAdapter(true);
                folderPopUp.dismiss();
            }
        });
	    
	    folderPopUpButtonSet(0);
	}

	// -----------------------------------------------------------------------------
	// This method opens up our pop up menu for image insertion.
	// -----------------------------------------------------------------------------
		
	private void openImagePopUp()
	{				
		folderPopUp = new Dialog(ctx);
		folderPopUp.setContentView(R.layout.biblio_map_new);
	    folderPopUp.setTitle(R.string.biblio_new_map);
		folderPopUp.setCancelable(false);
		folderPopUp.show();
		
	    saveBtn = (Button) folderPopUp.findViewById(R.id.button1);
		cancelBtn = (Button) folderPopUp.findViewById(R.id.button2);
		myName = (EditText) folderPopUp.findViewById(R.id.chart_name);
		myName.setText(myNameText);
		myName.requestFocus();
		
		myName.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(final Editable s)
	        {}
	        
			public void beforeTextChanged(final CharSequence cs,
				final int start, final int before, final int after)
			{}

	        public void onTextChanged(final CharSequence cs, final int start,
	            final int before, final int count)
	        {
	        	myNameText = cs.toString().toUpperCase();
	        	folderPopUpButtonSet(1);
	        }
	    });
		
	    	    
		cancelBtn.setOnClickListener(new View.OnClickListener()
        {       	
            @Override
            public void onClick(View v)
            {
        		hideFolderPopUpKeyboard();
            	folderPopUp.dismiss();
            }
        });
		
		saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideFolderPopUpKeyboard();

                if (selectedFile!=null)
                {
	                // The stored file name is the lower-cased trimmed title plus ".pdf", e.g.
	                // "Route 1 " gives title "ROUTE 1" and file "route 1.pdf". The entry is added
	                // before the copy, and the list is saved after it.
	                listData.Add(prevPath,1,myNameText.toUpperCase().trim(),myNameText.toLowerCase().trim() + ".pdf");
	                listData.setDeletables();
	                
	                // this will copy the selected pdf and save the list
	                saveImage(myNameText.toLowerCase().trim() + ".pdf");
	                saveList();
	                setAdapter(true);
                	
	                System.gc();
                }
	            folderPopUp.dismiss();
            }
        });
		
	    folderPopUpButtonSet(1);
	}
	
	// -----------------------------------------------------------------------------
	// This method sets the button state of the pop up menu.
	// -----------------------------------------------------------------------------
	
	private void folderPopUpButtonSet(int tType)
	{
		boolean tBtn = true;
		
		// An empty or invalid name, as judged by isFileText, always disables save.
		if (renronexMain.funcs.isFileText(myNameText.trim()))
		{
			// Name is Not Empty
			// Check For File Name Validity.		
				
			for(int i=0; i<listData.pathData.size(); i++)
			{
				biblioDataItem tData = listData.pathData.get(i);
				
				// Folder names must be unique within the current folder, ignoring case. At the
				// root only items with an empty prevPath are compared.
				if (tType==0)
				{
					// check folder name
					if (prevPath.length()>0)
					{
						if (tData.prevPath.toLowerCase().compareTo(prevPath.toLowerCase())==0 && tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase())==0)
						{
							// name is invalid.
							tBtn = false;
							break;
						}
					}
					else
					{
						if (tData.prevPath.length()==0 && tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase())==0)
						{
							// name is invalid.
							tBtn = false;
							break;
						}
					}
				}
				else
				{
					// check image name
					if (tData.title.toLowerCase().compareTo(myNameText.trim().toLowerCase())==0)
					{
						// image exists, not valid
						tBtn = false;
						break;
					}
				}
			}			
		}
		else
		{
			tBtn = false;
		}

		saveBtn.setEnabled(tBtn);
	}

	// -----------------------------------------------------------------------------
	// This handles back button.
	// -----------------------------------------------------------------------------

	public void backPressed(View view)
	{
		menuBack();
	}

	// -----------------------------------------------------------------------------
	// This handles the sync button event.
	// -----------------------------------------------------------------------------

	public void syncButton(View view)
	{
		setAdapter(true,true);
	}
	
	// -----------------------------------------------------------------------------
	// This code will hide the keyboard when we leave the pop up.
	// -----------------------------------------------------------------------------

	private void hideFolderPopUpKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Uses the edit field of whichever pop up was opened last.
		inputManager.hideSoftInputFromWindow(myName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// -----------------------------------------------------------------------------
	// This handles folder new button button functions.
	// -----------------------------------------------------------------------------

	public void biblioNew(View view)
	{
		selectedFile = "";
		// The order of these items must match the switch cases: 0 is a new folder, 1 is a new pdf.
		CharSequence[] tmpItems = {getResources().getText( R.string.biblio_new_folder), getResources().getText( R.string.biblio_new_map)};
		folderDialog = new AlertDialog.Builder(ctx).setCancelable(true).setItems(tmpItems, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
				
					case 0:
						openFolderPopUp();
						break;
				
					case 1:
				
						// collect the pdf files in the downloads folder
						ArrayList<String>	allPDF = new ArrayList<String>();
						
						allPDF.clear();
 						String state = Environment.getExternalStorageState();
 					    if (Environment.MEDIA_MOUNTED.equals(state))
 					    {
 					    	File dirList = new File(Environment.getExternalStorageDirectory().getPath() +"/"+ Environment.DIRECTORY_DOWNLOADS);
 					    	File[] pdfDir = dirList.listFiles();
 					        
 					        if (pdfDir!=null)
 					        {
	  					        for (File file : pdfDir)
	  					        {
	  					        	// Only files directly in Downloads are listed, and the ".pdf"
	  					        	// match is case-sensitive, so "MAP.PDF" is not offered.
	  					        	if (file.isFile() && file.getName().endsWith(".pdf"))
 					        		{
	  					        		allPDF.add(file.getName());
 					        		}
	  					        }
 					        }
 					    }
 					    
 					    if (allPDF.size()>0)
 					    {	
 					    	final String[] tList = new String[allPDF.size()];
	 					    
 					    	for(int i=0; i<allPDF.size(); i++)
 					    	{
 					    		tList[i]= allPDF.get(i);
 					    	}
					    	
				    		fileDialog = new AlertDialog.Builder(ctx).setTitle(R.string.biblio_select).setCancelable(true).setItems(tList, new DialogInterface.OnClickListener()
				    		{
								public void onClick(DialogInterface dialog, int which)
								{
									
									selectedFile = Environment.getExternalStorageDirectory().getPath() +"/"+ Environment.DIRECTORY_DOWNLOADS + "/"	+ tList[which];
									
				                    // Drops the last 4 characters, the ".pdf" ending, e.g.
				                    // "route.pdf" gives "ROUTE". openImagePopUp starts from this
				                    // name, which is why it does not clear myNameText.
				                    myNameText = tList[which].substring(0,tList[which].length()-4).toUpperCase();
				                    openImagePopUp();
								}
 					    	}).create();
 					    	fileDialog.show();
 					    }
 					    else
 					    {
 							alertDlg = new AlertDialog.Builder(ctx)
							.setMessage(getResources().getText(R.string.biblio_nofile))
							.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							    }
							    })
							.create();
							alertDlg.setCancelable(false);
							alertDlg.show();	
 					    }
				}
				
				folderDialog.dismiss();
				folderDialog = null;
			}
			}).create();
		folderDialog.show();
	}

	// -----------------------------------------------------------------------------
	// This handles delete button functions.
	// -----------------------------------------------------------------------------

	public void biblioDelete(View view)
	{
		alertDlg = new AlertDialog.Builder(ctx)
		.setMessage(getResources().getText(R.string.generic_delete))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	deleteSelected();
		    }
		    })
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		})
		.create();
		alertDlg.setCancelable(false);
		alertDlg.show();
	}	
	
	// -----------------------------------------------------------------------------
	// This method calculates our previous directory path.
	// -----------------------------------------------------------------------------
	
	private void menuBack()
	{
		boolean tExit = false;
		
	  	// Drops the last path segment: "MAPS|EUROPE" becomes "MAPS", and "MAPS" becomes "". When
	  	// getFields returns no fields the activity finishes.
	  	String[] tParams = renronexMain.funcs.getFields(prevPath, "|");
		if (tParams.length > 0)
		{
			// Rebuild The previous Path
			prevPath = "";
	        for(int i=0; i < tParams.length-1; i++)
			{
				if (prevPath.length() > 0)
				{
					prevPath = prevPath + "|";
				}
				prevPath = prevPath + tParams[i];
			}
			// Main Directory Window - Display Current Folder Based Of Previous Path And Filter.
			setAdapter(false);			
		}
		else
		{
			tExit = true;
		}
		
		if (tExit)
		{
			// leave the menu
			finish();
		}
	}
	
	// -----------------------------------------------------------------------------
	// This method Saves our path data.
	// -----------------------------------------------------------------------------

	private void saveList()
	{		
		// Writes index.dat: a word version (always 0), a dword item count, then for each item a
		// sync byte, syncDate, a type byte, prevPath, title and imagePath. loadList reads the
		// fields in exactly this order, so both must change together.
		// The index is written to index.tmp, which replaces index.dat only once it is whole.
		File nFile = new File(renronexMain.filesDir.getPath() + "/data/biblio/index.tmp");		
		if (nFile.exists())
		{
			// A leftover temporary file is removed first so the new one starts from an empty file.
			nFile.delete();
		}
		
		BinaryFile tFile = new BinaryFile("data/biblio/index.tmp", "rw");
		boolean saved = false;
	    try
		{
			// Write The Path Data In One Run.
			tFile.setPos(0);
			tFile.writeWord(0);
			// Write Out Data.
			tFile.writeDWord(biblioMenu.listData.pathData.size());
	        for(int i=0; i < biblioMenu.listData.pathData.size(); i++)
			{
				biblioDataItem tData = biblioMenu.listData.pathData.get(i);
				if (tData.sync)
				{
					tFile.writeByte((short) 1);
				}
				else
				{
					tFile.writeByte((short) 0);
				}
				tFile.writeLengthPrefixString(tData.syncDate);
				tFile.writeByte((short) tData.type);
				tFile.writeLengthPrefixString(tData.prevPath);
				tFile.writeLengthPrefixString(tData.title);
				tFile.writeLengthPrefixString(tData.imagePath);
			}
			saved = true;
		} 
		catch (IOException e)
		{}
	    
	    tFile.close();
	    if (saved)
	    {
	    	nFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/biblio/index.dat"));
	    }
	    else
	    {
	    	nFile.delete();
	    }
	}

	// -----------------------------------------------------------------------------
	// This method Loads our path data.
	// -----------------------------------------------------------------------------
	
	private void loadList()
	{		
		boolean tFound = false;

		// Clear Array.
		listData.pathData.clear();
		
		File nFile = new File(renronexMain.filesDir.getPath() + "/data/biblio/index.dat");
		if (nFile.exists())
		{
			tFound = true;
		}
		
		if (tFound)
		{
			BinaryFile tFile = new BinaryFile("data/biblio/index.dat", "rw");
		    try
			{
				// read data
				tFile.setPos(0);
				// reads version which we do not check
				tFile.readWord();
				// The item count comes from the file. A short or damaged file ends the loop
				// through the IOException, keeping the items read so far.
				int tMaxPath = (int) tFile.readDWord();
		        for(int i=0; i < tMaxPath; i++)
				{
		        	biblioDataItem tData = new biblioDataItem("",0,"","",true);
		        	
					tData.sync = tFile.readByte() > 0;
		        	tData.syncDate = tFile.readLengthPrefixString();
		        	tData.type = (int)tFile.readByte();
		        	tData.prevPath = tFile.readLengthPrefixString();
					tData.title = tFile.readLengthPrefixString();
					tData.imagePath = tFile.readLengthPrefixString();

					// Pdf entries whose file is missing are skipped, so the next saveList drops
					// them from the index.
					if (tData.type==1)
					{	
						// image, see if it is there
				    	File nFile1 = new File(renronexMain.filesDir.getPath() + "/data/biblio/" + tData.imagePath);	
						if (nFile1.exists())
				    	{
			        		listData.Add(tData.sync,tData.syncDate,tData.prevPath,tData.type,tData.title,tData.imagePath);
				    	}
					}
					else
					{
						// folder
		        		listData.Add(tData.sync,tData.syncDate,tData.prevPath,tData.type,tData.title,tData.imagePath);
					}
				}
			} 
			catch (IOException e)
			{}
		    
		    tFile.close();
		}
		
		// Deletable flags are set even when no index file exists.
		listData.setDeletables();
	}

	// -----------------------------------------------------------------------------
	// This method copies the selected pdf into our biblio folder.
	// tName:			our file name.
	// -----------------------------------------------------------------------------
	
	private void saveImage(String tName)
	{
	    // Only copy when the source is not already the destination.
	    if (selectedFile.length()>0)
	    {
	    	// Skips the copy when the source already is the destination, comparing paths ignoring
	    	// case.
	    	if (selectedFile.toLowerCase().trim().compareTo((renronexMain.filesDir.getPath().toLowerCase().trim() + "/data/biblio/" + tName))!=0)
	    	{
		    	File file = new File(renronexMain.filesDir.getPath() + "/data/biblio/" + tName);
		    	// Any existing file of that name is removed, and the stream below opens without
		    	// append, so the copy replaces it.
		    	if (file.exists())
				{
		    		file.delete();
				}

			    BufferedInputStream bis = null;
			    BufferedOutputStream bos = null;
			    
				try
				{
				    bis = new BufferedInputStream(new FileInputStream(new File(selectedFile)));
				    bos = new BufferedOutputStream(new FileOutputStream(new File(renronexMain.filesDir.getPath() + "/data/biblio/" + tName),false));
				    
				    byte[] buf = new byte[1024];
				    int len;
				    // Copies in 1024-byte chunks until read returns -1 at end of file.
				    while ((len = bis.read(buf)) != -1) {
				        bos.write(buf, 0, len);
				    }
				    
				}
				catch (IOException e)
				{
					// The copy failed, so drop the partial file and its list entry.
					file.delete();
					for(int i=listData.pathData.size()-1; i>=0; i--)
					{
						biblioDataItem tData = listData.pathData.get(i);
						if (tData.type==1 && tData.imagePath.compareTo(tName)==0)
						{
							listData.pathData.remove(i);
						}
					}
					listData.setDeletables();
				}
				finally
				{
				    try
					{
				        if (bis != null)
				        {
				        	bis.close();
				        }
				        if (bos != null)
				        {
				        	bos.close();
				        }
				    }
				    catch (IOException e)
					{}
				}
			 
	    	}
	    }
	}

	// -----------------------------------------------------------------------------
	// This method deletes our files and directories
	// -----------------------------------------------------------------------------

	@SuppressLint("NewApi")
	@TargetApi(11)
	private void deleteSelected()
	{
		// The list view is unbound before the task rewrites pathData, and adapter is null so
		// buttonSet reports nothing to delete meanwhile.
		listView.setAdapter(null);
		adapter = null;
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_deleting));
		progressDialog.setCancelable(false);
		// Cancelling sets iNet.netCancel so the network code can stop, then cancels the task.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// If We Have A Progress Dialog, Dismiss It.
				if (progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				// Set That We Are Cancelled.
				if (!iNet.netCancel)
				{
					iNet.netCancel = true;
				}
				// Cancel Out Network Task.
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});

		progressDialog.show();
	
		my_task = new deleteTask();
		
		// From API 11 the task runs on the parallel pool rather than the default serial executor. Older
		// versions use execute.
		if (Build.VERSION.SDK_INT >= 11)
		{
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{ 
			my_task.execute((Void[])null);
		}
	}

	// -----------------------------------------------------------------------------
	// This method does a data sync with skydata
	// -----------------------------------------------------------------------------

	@SuppressLint("NewApi")
	@TargetApi(11)
	private void dataSync()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_sync));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// If We Have A Progress Dialog, Dismiss It.
				if (progressDialog!=null)
				{
					progressDialog.dismiss();
				}
				// Set That We Are Cancelled.
				if (!iNet.netCancel)
				{
					iNet.netCancel = true;
				}
				// Cancel Out Network Task.
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});

		progressDialog.show();
	
		my_task = new syncTask();
			
		if (Build.VERSION.SDK_INT >= 11)
		{
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{ 
			my_task.execute((Void[])null);
		}
	}
	
	// -----------------------------------------------------------------------------
	// This class deletes biblio files/folders
	// -----------------------------------------------------------------------------
	
	private class deleteTask extends AsyncTask<Void, Void, Void>
	{
		boolean	haveErrors	= false;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Finish the same way as a completed run so the list is saved and redrawn.
			onPostExecute(null);
		}

		@Override
        protected void onPostExecute(Void result)
        {
			super.onPostExecute(result);	
			
			if (progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			progressDialog = null;
			
			// The in-memory list already lacks the items removed before an error, so it is saved
			// either way.
			if (this.haveErrors)
			{
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.net_fail))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }
				    })
				.create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			}
	    	// save list
	    	saveList();
			
	        // draw the screen
			setAdapter(false);
        }

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Builds the list of items to keep. Once haveErrors is set it stays set, so no more
			// server deletes are tried and every later selected item is kept. Selected items
			// handled before the error are already removed.
			ArrayList<biblioDataItem> newData = new ArrayList<biblioDataItem>();
			newData.clear();
			
			// Checking For Deleted Items. Handle Syncing Here Also.
			for(int i=0; i<biblioMenu.listData.pathData.size(); i++)
			{
				biblioDataItem tData = biblioMenu.listData.pathData.get(i);
				if (tData.selected)
				{
					// checked, do not add.
					if (renronexMain.skycare.myChartSync.length()>0 && !this.haveErrors)
	        		{
						// Tell The Server To Delete The Item.
       					iNet.Execute(0,renronexMain.config.WebData(renronexMain.skycare.myChartSync,"","4",tData.imagePath,tData.prevPath,tData.title));
       					if (iNet.netError)
       					{
       						// Error Connecting To Server. Try Again Later.
       						this.haveErrors = true;
       					}
       					else
       					{
       						if (iNet.netResultString.length()>10)
       						{
       							iNet.netResultString = iNet.netResultString.substring(0,10);
       						}
       						// Only a reply starting with "RENRONEX00" counts as a confirmed server
       						// delete. Longer replies are cut to 10 characters first, so "RENRONEX00
       						// OK" still matches.
       						if (iNet.netResultString.compareTo("RENRONEX00")!=0)
       						{
       							// Not Synced With Server, Cannot Delete.
       							this.haveErrors = true;
       						}
       					}

       					try
       					{
       						// Pauses 20 ms between server delete requests.
       						Thread.sleep(20);
       					}
       					catch (Exception e)
					  	{	 
       					}
	        		}

       				// Folders (type 0) are only dropped from the list. Only type 1 items also have
       				// their pdf removed from the biblio folder.
       				if (this.haveErrors)
        			{
       					// Errors Occurred, Keep The Item.
        				newData.add(tData);
        			}
        			else
        			{
        				// Check If We Deleted A Chart Or Not.
        				if (tData.type == 1)
        				{
        					// Chart, Delete Its Pdf File.
        					File tFile = new File(renronexMain.filesDir.getPath() + "/data/biblio/" + tData.imagePath);	
        			    	if (tFile.exists())
        					{
        			    		tFile.delete();
        					}
        				}
        			}
				}
				else
				{
					// unchecked, add
					newData.add(tData);
				}
			}
			
			// Replace The List With The Kept Items.
			biblioMenu.listData.pathData.clear();
			biblioMenu.listData.pathData.addAll(newData);
			// Set That We Can Delete Still.
			biblioMenu.listData.setDeletables();
	
			return null;
		}
	}

	// -----------------------------------------------------------------------------
	// This class does a data sync against skydata
	// -----------------------------------------------------------------------------
	
	private class syncTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Syncs listData on a background thread, then redraws the current folder.
		 */
		public syncTask() {}

		@Override
        protected void onPostExecute(Void result)
        {
			super.onPostExecute(result);	
			
			if (progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			progressDialog = null;
			
			// redraw the window
			setAdapter(false);
        }
			
		@Override
		protected Void doInBackground(Void... params)
		{
			// Sync Up The List, then keep it on file
			biblioMenu.listData.Sync();
			biblioMenu.listData.setDeletables();
			saveList();
			return null;
		}
	}
	
}
