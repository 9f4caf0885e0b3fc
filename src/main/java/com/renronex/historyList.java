package com.renronex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

// copia da lista de historia
public class historyList extends Activity {
	// strings
	private ArrayList<String> historyLines = new ArrayList<String>();
	// context
	private Context ctx = null;
	// progress dialog
	private ProgressDialog progressDialog = null;
	// net
	private netFuncs iNet = new netFuncs();
	// dialog
	private AlertDialog alertDlg = null;
	// adapter listview
	private historyListAdapter adapter = null;
	// Task for reading list
	private AsyncTask<Void, Void, Void> my_task = null;
	// flag sucesso do dado
	private int iReturn = 0;
	// list view
	private ListView listView = null;
	// data de seleção de algo
	private String selectedDate = "";

	// oncreate
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// parent method
		super.onCreate(savedInstanceState);
		// context
		ctx = this;
		// adapter
		adapter = null;
		// setup screen
		screenSet();
		// progress dialog
		progressDialog = new ProgressDialog(ctx);
		// First dialog covers the list download. Cancel stops the network wait, closes the
		// activity and interrupts the task.
		progressDialog.setMessage(getResources().getText(R.string.pkg_list));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancela net se estiver em expera
				if(!iNet.netCancel) iNet.netCancel = true;
				// dismiss de dialog
				if(progressDialog != null) { progressDialog.dismiss(); progressDialog = null; finish(); }
				// encera task de leitura
				my_task.cancel(true);
				my_task = null;
			}
		});
		progressDialog.show();
		// inicia tasl
		my_task = new listRead();
		// Runs on the parallel pool so the download is not queued behind other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
		else my_task.execute((Void[])null);
	}
	
	// on configuration
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// parent method
		super.onConfigurationChanged(newConfig);
	}
	
	// seta tela do pacote
	private void screenSet() {
		// set layout do pacote
		setContentView(R.layout.history_list);
		// list view
		listView = (ListView)findViewById(R.id.history_listview);
		// click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id = position
				selectedDate = adapter.getID(position);
				// progress dialog
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setMessage(getResources().getText(R.string.pkg_list));
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancela net se estiver em expera
						if(!iNet.netCancel) iNet.netCancel = true;
						// dismiss de dialog
						if(progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
						// encera task de leitura
						my_task.cancel(true);
						// Unlike the first dialog, cancelling here keeps the activity open so
						// another entry can be picked.
						my_task = null;
					}
				});
				progressDialog.show();
				// inicia tasl
				my_task = new dataRead();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
				else my_task.execute((Void[])null);
			}
		});
	}

	// seta adapter
	private void setAdapter() {
		// apenas se existe dados
		if(historyLines.size() > 0) {
			// novo adapter
			adapter = new historyListAdapter(ctx, historyLines);
			// set no adpater
			if(adapter != null) listView.setAdapter(adapter);
		} else {
			// avisa se dado de historico nao estiver pronto
			alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.history_none)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Reached when the signature matched but no entries were found.
					iReturn = 0;
					// finaliza activity
					finish();
					// fecha dialog
					alertDlg.dismiss();
					alertDlg = null;
				}
			}).create();
			alertDlg.setCancelable(false);
			alertDlg.show();
		}
		// gc
		System.gc();
	}
	
	// carrega lista
	private boolean listLoad(byte[] tData) {
		// Expects "RENRONEX00" in the first 10 bytes, then records separated by ';' (0x3b). Empty
		// records are skipped. Parsing stops once more than 1023 are stored, so at most 1024 are
		// kept. Each byte is cast to char, so only single-byte ASCII text survives as is. Returns
		// true on a signature match even with no records. setAdapter then shows history_none.
		String tLine = "";
		String tString = "";
		boolean iRet = false;
		// clear
		historyLines.clear();
		// apenas se possivel
		if(tData != null) if(tData.length >= 10) {
			// le dado do array de byte
			for(int i=0; i<10; i++) tString += (char)tData[i];
			// teste de assinatura
			if(tString.compareTo("RENRONEX00") == 0) {
				// seta ok
				iRet = true;
				// lida com os dados apos a assinatura
				for(int i=10; i<tData.length; i++) {
					// separador de linhas
					if(tData[i] == 0x3b) {
						// apenas se linha nao vazia
						if(tLine.length() > 0) listAdd(tLine);
						// novo insert
						tLine = "";
						// verifica quant
						if(historyLines.size() > 1023) break;
					} else tLine += (char)tData[i];
				}
				// ultima linha
				if(tLine.length() > 0) listAdd(tLine);
			}
		}
		// return
		return iRet;
	}
	
	// add split line
	private void listAdd(String tLine) {
		// ref interna
		boolean saved = false;
		// Insertion keeps the list in descending string order. An entry goes before the first
		// existing one it is greater than or equal to. For example, inserting "c" into [b, a] puts
		// it at index 0. Duplicates are kept.
		for(int i=0; i<historyLines.size(); i++) {
			// verifica se posso add aqui
			if(tLine.compareTo(historyLines.get(i)) >= 0) {
				historyLines.add(i,tLine);
				saved = true;
				break;
			}
		}
		// add ao final
		if(!saved) historyLines.add(tLine);
	}

	// carrega dados
	private boolean dataLoad(byte[] tData) {
		// Same framing as listLoad. Each record needs 5 comma fields: lat, lon, time, integer
		// speed, altitude. Two-field records are ignored. Only points with speed above 5 are kept,
		// at most 1024. Returns true only if at least one point was kept.
		String tString = "";
		String[] tParam;
		String tLine = "";
		boolean iRet = false;
		// clear, with the box of a fix of the old data
		renronexMain.historyData.clear();
		renronexMain.historyIndex = -1;
		// apenas se possivel
		if(tData != null) if(tData.length >= 10) {
			// le dado do array de byte
			for(int i=0; i<10; i++) tString += (char)tData[i];
			// teste de assinatura
			if(tString.compareTo("RENRONEX00") == 0) {
				// lida com os dados apos a assinatura
				for(int i=10; i<tData.length; i++) {
					// separador de linhas
					if(tData[i] == 0x3b) {
						// separa params da linha
						tParam = renronexMain.funcs.getFields(tLine,",");
						// apenas se valido
						if(tParam.length == 2) {
						} else if(tParam.length == 5) {
							// apenas se valido
							if(tParam[0].length() > 0 && tParam[1].length() > 0) {
								// apenas com velocidade acima de 5
								if(Integer.valueOf(tParam[3]) > 5) renronexMain.historyData.add(new historyListItem(tParam[0], tParam[1], tParam[2], tParam[3], tParam[4]));
							}
						}
						// nova linha
						tLine = "";
						// verifica acima do permitivel
						if(renronexMain.historyData.size() > 1023) break;
					} else tLine += (char)tData[i];
				}
				// ultima linha
				if(tLine.length() > 0) {
					// separa params da linha
					tParam = renronexMain.funcs.getFields(tLine,",");
					// apenas se valido
					if(tParam.length == 2) {
					} else if(tParam.length == 5) {
						// apenas se valido
						if(tParam[0].length() > 0 && tParam[1].length() > 0) {
							// apenas com velocidade acima de 5
							if(Integer.valueOf(tParam[3]) > 5) renronexMain.historyData.add(new historyListItem(tParam[0], tParam[1], tParam[2], tParam[3], tParam[4]));
						}
					}
				}
				// verifica se historico contem algo
				if(renronexMain.historyData.size() > 0) iRet = true;
			}
		}
		// return
		return iRet;
	}
	
	// botao voltar
	public void backPressed(View view) {
		// finaliza activity
		finish();
	}
	
	// class to list
	public class listRead extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread. A network error or a failed parse shows net_fail, and OK closes
		 * the activity.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			// parent method
			super.onPostExecute(unused);
			// dismiss de dialog
			if(progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			// set return
			if(iNet.netError) iReturn = 1;
			// load history list
			else if(!listLoad(iNet.netResultByte)) iReturn = 1;
			// se nao alterou retorno, sem erros
			if(iReturn > 0) {
				alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iReturn = 0;
						// finaliza activity
						finish();
					}
				}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			} else {
				// set do adapter
				setAdapter();
			}
		}
		/**
		 * Request type "1" fetches the list. The result is read from iNet fields in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... nothing) {
			// inic
			iReturn = 0;
			// conecta net
			iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.historyAddress,"","1",""));
			// return sem erros
			return null;
		}
	}
	
	// class to data
	public class dataRead extends AsyncTask<Void, Void, Void> {
		/**
		 * Success guarantees historyData is non-empty, so entry 0 is safe to use as the map
		 * centre. Zoom is raised to at least 11.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			// parent method
			super.onPostExecute(unused);
			// dismiss de dialog
			if(progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			// set return
			if(iNet.netError) iReturn = 1;
			// load history data
			else if(!dataLoad(iNet.netResultByte)) iReturn = 1;
			// se nao alterou retorno, sem erros
			if(iReturn > 0) {
				// Failure only closes the alert. The list stays open for another choice.
				alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						iReturn = 0;
						// fecha dialog
						alertDlg.dismiss();
						alertDlg = null;
					}
				}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			} else {
				// permite serem fechadas
				optionsMenu.closeMenu = true;
				// ativa no mapa
				renronexMain.mapShowHistory = true;
				// habilita centro
				renronexMain.mMapView.enableScroll();
				// destrava mapa
				renronexMain.lockButton.setChecked(false);
				// ultimo ponto no mapa
				renronexMain.mMapView.setGPSPos(new GeoPoint(renronexMain.historyData.get(0).Lat,renronexMain.historyData.get(0).Lon));
				// zoom?
				if(renronexMain.mMapView.getZoomLevel() < 11) renronexMain.mMapView.getController().setZoom(11);
				// forca redesenho do mapa
				renronexMain.setInvalidate();
				// finaliza activity
				finish();
			}
		}
		/**
		 * Request type "2" with selectedDate fetches the points of one entry.
		 */
		@Override
		protected Void doInBackground(Void... nothing) {
			// inic
			iReturn = 0;
			// conecta net
			iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.historyAddress,selectedDate,"2",""));
			// return sem erros
			return null;
		}
	}
}
