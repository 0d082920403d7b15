/*
 * Bound service that answers one location request at a time over a Messenger. A client sends
 * MSG_REGISTER_CLIENT with arg1 SEND_LOC_TO_CALLBACK and replyTo set; arg2 PROVIDER_GPS adds GPS
 * to the network provider. getCurrentLocation registers a MyLocationListener and starts a
 * 15-second timer. Whichever comes first ends the request through updateLoc: a precise enough fix
 * from the listener, or the timer with the best fix held so far. updateLoc posts GOT_LOCATION to
 * the service's own handler, which stores the fix application-wide and forwards it to the client.
 * The service then stops itself.
 */
package com.ralnevel.android.mapview.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevel.android.eventedge.EventEdgeApplication;

import java.util.Timer;
import java.util.TimerTask;

public class GetLocationService extends Service{

	private static final long DELAY = 15000; 
	public static final int MSG_REGISTER_CLIENT = 1;

	public static final int GOT_LOCATION = 2;
	public static final int SEND_LOC_TO_CALLBACK = 3;
	public static final int SCHEDULED_REQUEST = 4;
	public static final int PROVIDER_GPS = 5;

	/**
	 * Clients reach the service only through this binder, so every request arrives in
	 * IncomingHandler.handleMessage.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	Messenger mClient = null;
	private boolean isScheduled = false;
	private boolean isGPSEnabled = false;

	private LocationManager gpsLocationManager ; 
	private LocationManager networkLocationManager; 

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case MSG_REGISTER_CLIENT:

				// Any other arg1 value is ignored, and no reply is sent.
				switch (msg.arg1) {
				case SEND_LOC_TO_CALLBACK:

					isScheduled = false;
					// The reply target is kept across requests, so only the latest client receives
					// the location.
					mClient = msg.replyTo;

					if (msg.arg2 == PROVIDER_GPS) {
						isGPSEnabled = true;
					} else {
						isGPSEnabled = false;
					}
					getCurrentLocation();
					break;

				}
				break;			

			// Posted only by updateLoc through the handler field, so client delivery happens on
			// the handler's thread and not on the timer thread.
			case GOT_LOCATION:

				Location loc = (Location) msg.obj;

				if (loc != null) {
					EventEdgeApplication.currentLocation = loc;
				}
			
				if (!isScheduled) {

					try {
						
						if (mClient != null) {

							// The reply carries only the Location in obj; what stays 0.
							Message msgCallBackHandler = Message.obtain();							
					    	msgCallBackHandler.obj = msg.obj;
							mClient.send(msgCallBackHandler);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {

					Timer t = new Timer();
					t.schedule(new TimerTask() {

						public void run() {
						}
					}, 0);

				}
				
				break;
			}
		}
	}

	private MyLocationListener locationListener = null;

	/**
	 * A new request replaces any earlier one. It removes the previous listener and cancels its
	 * timer before registering a fresh listener, so updateLoc always sees the current listener.
	 */
	private void getCurrentLocation() {

		// An earlier request still running ends here: its listener and its timeout go.
		if (locationListener != null) {
			gpsLocationManager.removeUpdates(locationListener);
			resetTimer();
		}
		locationListener = new MyLocationListener(this);

		// Both fields hold the same system LocationManager; the two names just pair with the two
		// providers registered on it.
		gpsLocationManager  =
				(LocationManager) getSystemService(Context.LOCATION_SERVICE);

		
		if (isGPSEnabled) {
				gpsLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
				
			networkLocationManager =
					(LocationManager) getSystemService(Context.LOCATION_SERVICE);

				networkLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				
				// after the delay, fall back to the best location seen so far
				timer = new Timer();
				// The timer thread calls updateLoc(null), which falls back to the listener's
				// bestPrevLocation or stops the service with no reply when none exists.
				timer.schedule(new TimerTask() 
				{
					public void run() {
						updateLoc(null);
						
					}
				}, DELAY);
				
		}

	/**
	 * Cancels the pending location timeout.
	 */
	public void resetTimer() 
	{
		timer.cancel();		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Removes the listener from both providers first, so no further fixes arrive after the result
	 * is chosen.
	 */
	public void updateLoc(Location loc) 
	{
		gpsLocationManager.removeUpdates(locationListener);
		networkLocationManager.removeUpdates(locationListener);
		
    Message msg = new Message();
    msg.what = GOT_LOCATION;
    
    if(loc==null)
    {
      // No fix of any accuracy was seen before the timeout, so the service stops without replying.
      if(locationListener.bestPrevLocation==null)
      {
        if(!isScheduled)
          stopSelf();
        return;
      }        
      loc = locationListener.bestPrevLocation;
    }  
	
		if(loc!=null)
		{
		  msg.obj=loc;
			handler.sendMessage(msg);
		}
    
		if(!isScheduled)
			stopSelf();
	}
	/**
	 * Created when the service object is constructed, so its messages run on the main looper, the
	 * same one mMessenger's handler uses.
	 */
	private IncomingHandler handler = new IncomingHandler();

}
