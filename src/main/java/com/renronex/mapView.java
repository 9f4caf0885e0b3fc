/*
 * Shows the offline map from .gemf packages and keeps it centred on, and optionally turned to, the
 * GPS position in renronexMain.gps. Every constructor runs setVars, which locks the view to the
 * GPS and selects the default 7–11 zoom tile set; mapExtended switches to the 12–16 set. addLayers
 * builds a fixed stack of four overlays. Each dispatchDraw then swaps in a new metar layer when
 * renronexMain.metarMap reports one, shows or hides layers by zoom and the renronexMain flags, and
 * re-centres while locked. ScrollLock is the shared state: it decides whether scrollTo follows the
 * GPS and whether the map turns to the heading.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.GEMFFileArchive;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Map view that can lock onto the GPS position and that picks which overlays are visible from the
 * zoom level and the renronexMain settings.
 */
public class mapView extends MapView {
	
	/**
	 * When true the view follows the GPS: scrollTo ignores its arguments, dispatchDraw re-centres
	 * on each draw, and setGPSPos may turn the map to the heading. disableScroll sets it and
	 * enableScroll clears it.
	 */
	private boolean ScrollLock = false;
	
	/**
	 * Wind entries of the current metar layer. dispatchDraw empties this list and refills it from
	 * metarMap.metarWind each time it rebuilds that layer.
	 */
	public ArrayList<metarWindItem> metarWindList = new ArrayList<metarWindItem>();
	
	/**
	 * Needed by the resource proxies of the overlays built in addLayers and dispatchDraw.
	 */
	private Context appContext = null;

	/**
	 * Each constructor stores the context before setVars, because the overlays built later use it.
	 */
	public mapView(Context context, int tileSizePixels) {
		super(context, tileSizePixels);
		appContext = context;
		
		setVars();
	}

	public mapView(Context context, int tileSizePixels, ResourceProxy proxy) {
		super(context, tileSizePixels, proxy);
		appContext = context;
		
		setVars();
	}

	public mapView(Context context, int tileSizePixels, ResourceProxy proxy,
			MapTileProviderBase aTileProvider) {
		super(context, tileSizePixels, proxy, aTileProvider);
		appContext = context;
		
		setVars();
	}

	public mapView(Context context, int tileSizePixels, ResourceProxy proxy,
			MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler) {
		super(context, tileSizePixels, proxy, aTileProvider,
				tileRequestCompleteHandler);
		appContext = context;
		
		setVars();
	}

	protected mapView(Context context, int tileSizePixels,
			ResourceProxy proxy, MapTileProviderBase aTileProvider,
			Handler tileRequestCompleteHandler, AttributeSet attrs) {
		super(context, tileSizePixels, proxy, aTileProvider,
				tileRequestCompleteHandler, attrs);
		appContext = context;
		
		setVars();
	}

	/**
	 * The layout's constructor. The tiles come from the installed map packages, the .gemf
	 * archives in filesDir/maps (osmdroid alone reads only its own folder); a map installed later
	 * is read after the restart that its install asks for.
	 */
	public mapView(Context context, AttributeSet attrs) {
		// The tile size is fixed at 256 here. The tile provider comes from the static mapArchives,
		// because no instance method can run before super returns.
		super(context, 256, new DefaultResourceProxyImpl(context), mapArchives(context), null, attrs);
		appContext = context;
		
		setVars();
	}
	
	/**
	 * Static because it runs inside the super call. A missing maps folder makes listFiles return
	 * null and yields a provider with no archives. An archive that fails to open is logged and
	 * skipped, so the map still starts.
	 */
	private static MapTileProviderBase mapArchives(Context context) {
		ArrayList<IArchiveFile> tList = new ArrayList<IArchiveFile>();
		File[] tFiles = new File(renronexMain.filesDir.getPath() + "/maps").listFiles();
		if (tFiles != null) {
			for (int i = 0; i < tFiles.length; i++) {
				if (tFiles[i].getName().endsWith(".gemf")) {
					try {
						tList.add(GEMFFileArchive.getGEMFFileArchive(tFiles[i]));
					} catch (IOException e) {
						Log.e("mapView", "Cannot read map package " + tFiles[i].getName(), e);
					}
				}
			}
		}
		// The source name and the 7–11 range match mapDefault, which sets the same source again
		// after construction.
		ITileSource tSource = new XYTileSource("MainMaps", null, 7, 11, renronexMain.mapSize, ".jpg", null);
		SimpleRegisterReceiver tReceiver = new SimpleRegisterReceiver(context);
		return new MapTileProviderArray(tSource, tReceiver, new MapTileModuleProviderBase[] {
			new MapTileFileArchiveProvider(tReceiver, tSource, tList.toArray(new IArchiveFile[tList.size()])) });
	}
	
	@Override 
	public void scrollTo(int xt, int yt) {
		// While locked, the requested offset is replaced by the map pixels of the GPS fix, so
		// panning gestures cannot move the map away from that position.
		if (ScrollLock) {
			Projection proj = this.getProjection();
			Point tpoint = proj.toMapPixels(new GeoPoint(renronexMain.gps.gpsLat,renronexMain.gps.gpsLon), null);

			super.scrollTo(tpoint.x, tpoint.y);
			invalidate();
		} 
		else {
			super.scrollTo(xt, yt);
		}
	}  
	
	private ItemizedIconOverlay<OverlayItem> heliLayer = null;
	private ItemizedIconOverlay<OverlayItem> metarLayer = null;
	
	@Override
	public void dispatchDraw(Canvas c) {
		if (!this.isInEditMode()) {
			int nowZoom = this.getZoomLevel();
			
			boolean shMetar = renronexMain.mapShowMetar;
			boolean shHelis = renronexMain.mapShowHeli;

			// Zoom 7 to 10 forces the heli layer off, whatever mapShowHeli says. It can only show
			// at 11 in the default set, or at any zoom of the extended 12–16 set.
			switch (nowZoom) {
				case 7: shHelis = false;
					break;
				case 8: shHelis = false;
					break;
				case 9: shHelis = false;
					break;
				case 10: shHelis = false;
					break;
			}
			
			// This runs only after addLayers has created metarLayer. The new layer goes back at
			// index 2, which keeps the order heli, route, metar, touch set up by addLayers; adding
			// it at the end would change that order.
			if ((metarLayer != null) && renronexMain.metarMap.isNewMetar()) {
				this.getOverlays().remove(metarLayer);
				metarLayer = null;
				
				metarWindList.clear();
				
				metarLayer = new ItemizedIconOverlay<OverlayItem>(renronexMain.metarMap.metarOverlay(), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {  
					public boolean onItemLongPress(int index, OverlayItem item) {return false;}  

						public boolean onItemSingleTapUp(final int index,final OverlayItem item) {return false;}},  
							new DefaultResourceProxyImpl(appContext));
				
				this.getOverlays().add(2,metarLayer);
				
				metarWindList.addAll(renronexMain.metarMap.metarWind());
				
				System.gc();
			}		

			if (metarLayer != null) {
				metarLayer.setEnabled(shMetar);
			}			
			if (heliLayer != null) {
				heliLayer.setEnabled(shHelis);
			}
			// The new-metar flag is cleared even while metarLayer is still null. Data that arrives
			// before addLayers is therefore not turned into a layer later.
			if (renronexMain.metarMap.isNewMetar()) {renronexMain.metarMap.setOK();}
		}
		
		// This is an exact comparison of doubles: any difference from the GPS fix re-centres the
		// map before it draws.
		if ((ScrollLock) && ((this.getMapCenter().getLatitude() != renronexMain.gps.gpsLat) || (this.getMapCenter().getLongitude() != renronexMain.gps.gpsLon))) {
			setGPSPos();
		}
		super.dispatchDraw(c);
	} 
	
	/**
	 * Skipped in the layout editor. Tiles are never fetched over the network. The map starts
	 * locked to the GPS, and mapDefault runs last to apply the default tile set and zoom range.
	 */
	private void setVars() {
		if (!this.isInEditMode()) {
			setUseDataConnection(false);
		    setBuiltInZoomControls(false);
		    setMultiTouchControls(true);
		    setGPSPos();
		    disableScroll();
		    mapDefault();
		}
	} 
	
	/**
	 * Replaces all overlays. Indexes 0 to 3 hold heli, route, metar and touch, and dispatchDraw
	 * relies on index 2 being the metar layer. The metar layer starts empty and metarMap is
	 * cleared, so the first draw after a new metar batch fills it. The listeners return false, so
	 * taps are not consumed by these items.
	 */
	public void addLayers(ArrayList<OverlayItem> heliList) {
		ArrayList<OverlayItem> metarList = new ArrayList<OverlayItem>();

		this.getOverlays().clear();
		renronexMain.metarMap.clear();

		heliLayer = new ItemizedIconOverlay<OverlayItem>(heliList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {  
			public boolean onItemLongPress(int index, OverlayItem item) {return false;}  

				public boolean onItemSingleTapUp(final int index,final OverlayItem item) {return false;}},  
					new DefaultResourceProxyImpl(appContext));  
		metarLayer = new ItemizedIconOverlay<OverlayItem>(metarList, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {  
			public boolean onItemLongPress(int index, OverlayItem item) {return false;}  

				public boolean onItemSingleTapUp(final int index,final OverlayItem item) {return false;}},  
					new DefaultResourceProxyImpl(appContext));
		
		this.getOverlays().add(0,heliLayer);
		this.getOverlays().add(1,new mapRouteOverlay(appContext));
		this.getOverlays().add(2,metarLayer);
		this.getOverlays().add(3,new mapTouchOverlay(appContext));
		
		renronexMain.metarMap.setOK();
	}
	
	/**
	 * Used by mapDefault and mapExtended, which hold the centre as an IGeoPoint. When locked and
	 * not north-up, the map turns by minus the true heading: a heading of 90 gives -90, so the
	 * heading points up. Otherwise north stays up.
	 */
	private void setGPSPos(IGeoPoint tPoint) {
		this.getController().setCenter(tPoint);
		if ((!renronexMain.mapShowNorth) && (ScrollLock)) {
			this.setMapOrientation((float) (0.0-renronexMain.gps.gpsTrueHdg));
		}
		else {
			this.setMapOrientation(0F);
		}
		invalidate();
	}
	
	/**
	 * Same orientation rule as the IGeoPoint overload, for callers that hold a GeoPoint.
	 */
	public void setGPSPos(GeoPoint tPoint) {
		this.getController().setCenter(tPoint);
		if ((!renronexMain.mapShowNorth) && (ScrollLock)) {
			this.setMapOrientation((float) (0.0-renronexMain.gps.gpsTrueHdg));
		}
		else {
			this.setMapOrientation(0F);
		}
		invalidate();
	}
	
	public void setGPSPos() {
		this.getController().setCenter(new GeoPoint(renronexMain.gps.gpsLat,renronexMain.gps.gpsLon));
		if ((!renronexMain.mapShowNorth) && (ScrollLock)) {
			this.setMapOrientation((float) (0.0-renronexMain.gps.gpsTrueHdg));
		}
		else {
			this.setMapOrientation(0F);
		}
		invalidate();
	}
	
	/**
	 * True when the map is north-up, which is the same condition under which setGPSPos sets
	 * orientation 0.
	 */
	public boolean getHdgLock() {
		if ((renronexMain.mapShowNorth) || (!ScrollLock))	{
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The flag changes before setButtons and setGPSPos run, so both see the new state and the
	 * orientation follows it at once.
	 */
	public void enableScroll() {
		ScrollLock = false;
		renronexMain.setButtons();
		setGPSPos();
	}
	
	public void disableScroll() {
		ScrollLock = true;
		renronexMain.setButtons();
		setGPSPos();
	}
	
	public boolean isScrollLocked() {
		return ScrollLock;
	}

	/**
	 * Saves the centre and zoom before setTileSource, clamps the zoom into 7–11 and then restores
	 * the centre. For example, zoom 14 from the extended set becomes 11. mapMode 0 marks the
	 * default set.
	 */
	public void mapDefault() {
		int sZoom = this.getZoomLevel();
		
		IGeoPoint mPoint = this.getMapCenter();

		ITileSource mCustomTileSource = new XYTileSource("MainMaps", null, 7, 11, renronexMain.mapSize, ".jpg",null); 

		this.setTileSource(mCustomTileSource);
		
		if (sZoom < 7) {sZoom = 7;}
		if (sZoom > 11) {sZoom = 11;}
		
		this.setMinZoomLevel(7);
		this.setMaxZoomLevel(11);
		
		this.getController().setZoom(sZoom);
		
		setGPSPos(mPoint);
		
		renronexMain.mapMode = 0;
	}
	
	/**
	 * Mirror of mapDefault for the Extended source at 12–16. Coming from zoom 9 gives 12, and
	 * mapMode becomes 1.
	 */
	public void mapExtended() {
		int sZoom = this.getZoomLevel();
		
		IGeoPoint mPoint = this.getMapCenter();

		ITileSource mCustomTileSource = new XYTileSource("Extended", null, 12, 16, renronexMain.mapSize, ".jpg",null);
		
		this.setTileSource(mCustomTileSource);
		
		if (sZoom < 12) {sZoom = 12;}
		if (sZoom > 16) {sZoom = 16;}
		
		this.setMinZoomLevel(12);
		this.setMaxZoomLevel(16);
		
		this.getController().setZoom(sZoom);
		
		setGPSPos(mPoint);
		
		renronexMain.mapMode = 1;
	}
}
