/*
 * Shows one of the airport's two charts in a zoomable view, chosen by chartIndex: 0 for the VAC
 * block, 1 for the ADC block. onCreate picks the starting chart, which is ADC when there is no VAC
 * data, before screenSet inflates the layout and calls loadImage. loadImage reads the chosen
 * block's bytes from the data pack file at its stored offset and decodes them into the view. The
 * toggle handlers update chartIndex and reload only when it actually changes.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;

public class aptMenuChartView extends Activity {
	private TextView apTitle = null;
	private ToggleButton button1 = null;
	private ToggleButton button2 = null;
	private zoomableImage imgView = null;
	private int chartIndex = 0;
	@SuppressLint("NewApi")
	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Set screen
		chartIndex = 0;
		if (renronexMain.aptData.aptData.aptVACSize == 0){
			chartIndex = 1;
		}
		screenSet();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		// screenSet is not called here, so the loaded chart and its zoom are kept when this
		// callback is delivered.
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("InlinedApi")
	private void screenSet(){
		setContentView(R.layout.apt_chart);
		this.apTitle = (TextView)this.findViewById(R.id.apt_chart_image_title);
		this.apTitle.setText(renronexMain.aptData.aptData.aptName+" ("+renronexMain.aptData.aptData.aptID+")");
		// Set objects
		this.button1 = (ToggleButton)this.findViewById(R.id.apt_chart_vac_button);
		this.button2 = (ToggleButton)this.findViewById(R.id.apt_chart_adc_button);
		this.imgView = (zoomableImage)this.findViewById(R.id.chart_view);
		// Drawing is forced into software, both through the helper and, from API 11, through the
		// view's layer type.
		renronexMain.funcs.setHardwareAccelerated(imgView, false);
		if (Build.VERSION.SDK_INT >= 11){
			this.imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Load image
		loadImage();
		this.button1.setChecked(false);
		this.button2.setChecked(false);
		// Set buttons
		if (renronexMain.aptData.aptData.aptVACSize == 0){
			this.button1.setEnabled(false);
		}else{
			this.button1.setEnabled(true);
		}
		if (renronexMain.aptData.aptData.aptADCSize == 0){
			this.button2.setEnabled(false);
		}else{
			this.button2.setEnabled(true);
		}
		// The checked state follows chartIndex, so the highlighted toggle matches the chart that
		// was loaded.
		if (chartIndex == 0){
			this.button1.setChecked(true);
			this.button2.setChecked(false);
		}else{
			this.button1.setChecked(false);
			this.button2.setChecked(true);
		}
	}

	public void backPressed(View view){
		finish();
	}


	public void chartVac(View v){
		int tOld = chartIndex;
		this.button1.setChecked(true);
		this.button2.setChecked(false);
		this.chartIndex = 0;
		// Skipping the reload when the index has not changed avoids reading and decoding the same
		// chart again.
		if (tOld != this.chartIndex){
			loadImage();
		}
	}

	public void chartAdc(View v){
		int tOld = chartIndex;
		this.button1.setChecked(false);
		this.button2.setChecked(true);
		// With no ADC data the index falls back to 0; if it was already 0 it stays unchanged, so
		// nothing is reloaded.
		if (renronexMain.aptData.aptData.aptADCSize > 0){
			this.chartIndex = 1;
		}else{
			this.chartIndex = 0;
		}
		if (tOld != this.chartIndex){
			loadImage();
		}
	}

	/**
	 * If the data pack cannot be opened, the method returns and the previous image stays. Block
	 * sizes are stored in a wider type and cast to int for readBlock.
	 */
	private void loadImage(){
		BinaryFile tFile = null;
		try{
			tFile = new BinaryFile("data/packages/"+renronexMain.config.dataPack.fileName,"r");
		}catch(Exception e){
			return; 
		}
		try{
			//	Try to obtain Bitmap
			byte[] tByte;
			if (this.chartIndex == 0){
				tFile.setPos(renronexMain.aptData.aptData.aptVACPos);
				tByte = tFile.readBlock((int)renronexMain.aptData.aptData.aptVACSize);
			}else{
				tFile.setPos(renronexMain.aptData.aptData.aptADCPos);
				tByte = tFile.readBlock((int)renronexMain.aptData.aptData.aptADCSize);
			}
			this.imgView.setImage(renronexMain.funcs.Bitmap_process(tByte, 1));
			tFile.close();
		}catch(IOException e){
			try{
				tFile.close();
			}catch(Exception e2){
			}
		}
	}
}
