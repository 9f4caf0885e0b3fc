/*
 * Shows the airport's photo in a zoomable view, titled with the airport's name and ID. screenSet
 * builds the screen once. loadImage then reads the image block from the data pack file at its
 * stored offset and size and decodes it into the view. Software drawing is forced on the view
 * before the image loads.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public class aptMenuImageView extends Activity {
	private TextView apTitle = null;
	private zoomableImage imgView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.screenSet();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		// The screen is not rebuilt here, so the decoded image and its zoom are kept.
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	private void screenSet(){
		setContentView(R.layout.apt_image);
		this.apTitle = (TextView)this.findViewById(R.id.apt_chart_image_title);
		this.apTitle.setText(renronexMain.aptData.aptData.aptName+" ("+renronexMain.aptData.aptData.aptID+")");
		this.imgView = (zoomableImage)this.findViewById(R.id.chart_view);
		renronexMain.funcs.setHardwareAccelerated(imgView, false);
		if (Build.VERSION.SDK_INT >= 11){
			this.imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		loadImage();
	}

	private void loadImage(){
		try{
			//	Try to obtain Bitmap
			BinaryFile tFile = new BinaryFile("data/packages/"+renronexMain.config.dataPack.fileName,"r");
			// The finally block closes the file after both a successful read and a failed one. Any
			// IOException, whether from opening or reading, is swallowed and leaves the view
			// without an image.
			try{
				tFile.setPos(renronexMain.aptData.aptData.aptImagePos);
				byte[] tByte = tFile.readBlock((int)renronexMain.aptData.aptData.aptImageSize);
				this.imgView.setImage(renronexMain.funcs.Bitmap_process(tByte, 1));
			}finally{
				tFile.close();
			}
		}catch(IOException e){
		}
	}


	public void backPressed(View view){
		finish();
	}
}
