/*
 * Starts the game-services client with achievements and leaderboards enabled. When the service
 * reports ready, it sets up JNI access on the client and then calls a native method so the native
 * code learns that the service can be used. If the service is not ready, the reason is only
 * logged.
 */
package com.lansaria.ttf2;

import android.app.Application;
import android.util.Log;

import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;

import java.util.EnumSet;

public class AmazonGameCircle
{
   private static AmazonGames agsClient;
   private static String LOG_TAG = "AGS";

   private static final EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
		 AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards);

   public static void initialize(Application application)
   {
      Log.i(LOG_TAG, "AmazonGamesClient.initialize");
      
      // The client is assigned from the return value, and onServiceReady reads this static field
      // later, when the service becomes available.
      agsClient = AmazonGamesClient.initialize(application, new AmazonGamesCallback() {
          @Override
          public void onServiceReady() {
             Log.i(LOG_TAG, "ServiceReady");
             // JNI access for the native side
             agsClient.initializeJni();
              
             GameCircleInited();
          }
          @Override
          public void onServiceNotReady(AmazonGamesStatus reason) {
             Log.e(LOG_TAG, "ServiceNotReady: " + reason);
          }
        
      }, myGameFeatures);
   }
   
   /**
    * Implemented in the app's native library; it is called only from onServiceReady.
    */
   private static native void GameCircleInited();
   
}
