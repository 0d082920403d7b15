/*
 * Receives fixes for one GetLocationService request. A fix with accuracy at or below 30 metres
 * ends the request at once: the listener calls updateLoc and cancels the timeout. A less precise
 * fix is kept only when it beats the one already held, so the timeout falls back to the most
 * accurate fix seen.
 */
package com.ralnevel.android.mapview.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class MyLocationListener implements LocationListener 
{
  private static float bestAccuracy = 30;
  public static  double latitude;
	public static double longitude;

	public Location bestPrevLocation = null;
	
	GetLocationService getLocationService = null; 

	public MyLocationListener(GetLocationService getLocationService)
	{
	  this.getLocationService= getLocationService;
	}

	public void onLocationChanged(Location location) 
    {  
      if(location != null) 
      {
				float new_accuracy = location.getAccuracy();

				// Lower accuracy values are better. Example: fixes of 80 m then 50 m keep the 50 m
				// one, and a later 25 m fix is delivered at once.
				if(new_accuracy <= bestAccuracy)
				{
					getLocationService.updateLoc(location);
					getLocationService.resetTimer();
				}
				else if(bestPrevLocation == null || bestPrevLocation.getAccuracy() > new_accuracy)     	
				{
					bestPrevLocation = location;
				}   
      }
    }
    
    public void onProviderDisabled(String provider) 
    {
    }
    
    public void onProviderEnabled(String provider) 
    { 
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }
}
