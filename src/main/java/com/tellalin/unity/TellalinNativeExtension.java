/*
 * Bridges a Unity game and the Tellalin/Pokkt ad layer. When the class loads, it uses reflection
 * to check that UnityPlayer exposes currentActivity and UnitySendMessage, and sets a flag that
 * controls whether messages to Unity and activity lookups are attempted. Unity calls NotifyAndroid
 * with an operation name and a string parameter. Setter operations write into the shared
 * TellalinState.config, and action operations hand that config to TellalinManagerHandler, so state
 * set earlier shapes later actions. The static query methods return handler values straight to
 * Unity.
 */
package com.tellalin.unity;

import android.app.Activity;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.util.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * com.tellalin.unity.TellalinNativeExtension
 *
 * Handles all messages dispatched from Unity classes.
 */
public class TellalinNativeExtension
{
    /**
     * Stays false until the reflective check succeeds, and is reset to false on every failed
     * check.
     */
    private static boolean unityClassesLoaded = false;
    static {
        // Runs the check once when the class is first loaded; NotifyUnity retries it later if it
        // failed here.
        loadUnityClasses();
    }
    /**
     * Attempt to fetch Unity classes
     *
     * If successful, the NotifyUnity and getActivity methods will be enabled.
     */
    public static void loadUnityClasses() {
        try
        {
            Logger.e("Trying to load unity classes .....................................");
            // The class, field and method are looked up only to confirm that they exist; the
            // results are discarded, and a missing member throws into one of the catches below.
            Class<?> _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer"); // get the Unity Player Class

            _unityPlayerClass.getField("currentActivity");
            _unityPlayerClass.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class}); //found the method UnitySendMessage

            unityClassesLoaded = true;
        }
        catch(ClassNotFoundException e)
        {
            unityClassesLoaded = false;
            Logger.printStackTrace("could not find UnityPlayer class: ", e);
        }
        catch (NoSuchFieldException e)
        {
            unityClassesLoaded = false;
            Logger.printStackTrace("could not find currentActivity field: ", e);
        }
        catch (Throwable e)
        {
            unityClassesLoaded = false;
            Logger.printStackTrace("unknown exception occurred locating getActivity(): ", e);
        }
    }

    /**
     * Calls UnitySendMessage, sending the message ("funcName") to the "tellalinDispatcher" game object.
     * If the Unity classes are not loaded, another attempt to load them is made instead.
     *
     * @param funcName The name of function which is called by the message.
     * @param param The parameter string of the message.
     */
    public static void NotifyUnity(String funcName, String param) {
        if(unityClassesLoaded) {
            try {
                // Every message goes to the Unity game object named "tellalinDispatcher", which
                // must exist in the scene to receive it.
                UnityPlayer.UnitySendMessage("tellalinDispatcher", funcName, param);
            } catch (Exception e) {
                Logger.printStackTrace("Notifying Unity failed: ", e);
            } catch (Throwable e) {
            	Logger.printStackTrace("Notifying Unity failed with Error: ", e);
            }
        }else{
            Logger.e("Unity Classes not loaded .... could not call notify native .. trying load again ..");
            // The message that triggered this path is dropped rather than resent; only later calls
            // benefit if loading now succeeds.
            loadUnityClasses();
        }
    }

    /**
     * Fetch the current activity from the UnityPlayer class.
     */
    protected static Activity getActivity () {
    	// Returns null when the Unity classes are not loaded or the lookup fails, so callers must
    	// handle a null activity.
    	Activity activity = null;
        if(unityClassesLoaded)
        {
        	try {
        		activity = UnityPlayer.currentActivity;
            } catch (Exception e) {
                Logger.printStackTrace("Unity Activity fetch failed: ", e);
            } catch (Throwable e) {
            	Logger.printStackTrace("Unity Activity fetch failed with Error: ", e);
            }
        }
        return activity;
    }

    /**
     * Receive notifications from the Unity assets and handle appropriately
     *
     * @param operation the operation (or 'function') being requested
     * @param param the parameter for that operation, will be null if no parameter was supplied
     */
    public static void NotifyAndroid(String operation, String param) {
        Logger.d("[TELLALIN-JAVA] operation: " + operation + ", param: " + param);
        // A switch on a String throws NullPointerException if operation is null, and matches are
        // case-sensitive.
        switch(operation) {
            case "setDebug":
                // Any param other than exactly "true" turns debug off, and a null param throws
                // here.
                TellalinManagerHandler.setDebug(param.equals("true"));
                break;
            case "showLog":
                TellalinManagerHandler.showLog(param);
                break;
            case "showToast":
                TellalinManagerHandler.showToast(param);
                break;
            case "exportLog":
                TellalinManagerHandler.exportLog();
                break;
            case "setThirdPartyUserId":
                // These setters only update the shared TellalinState.config. Nothing reaches the SDK
                // until an operation such as initTellalin or getVideo passes that config on, so
                // setters must arrive first.
                TellalinState.config.setThirdPartyUserId(param);
                break;
            case "setSecurityKey":
                TellalinState.config.setSecurityKey(param);
                break;
            case "setApplicationId":
                TellalinState.config.setApplicationId(param);
                break;
            case "setIntegrationType":
                // param must be a decimal integer, otherwise Integer.parseInt throws
                // NumberFormatException, which propagates back to the Unity caller.
                TellalinState.config.setIntegrationType(PokktIntegrationType.tryParse(Integer.parseInt(param)));
                break;
            case "setAutoCaching":
                // Boolean.valueOf yields true only for "true" ignoring case; every other string,
                // and null, yields false.
                TellalinState.config.setAutoCacheVideo(Boolean.valueOf(param));
                break;
            case "initTellalin":
                TellalinManagerHandler.initTellalin(TellalinState.config);
                break;
            case "sendAppInfo":
                TellalinManagerHandler.sendAppInfo(TellalinState.config);
                break;
            case "startSession":
                TellalinManagerHandler.startSession(TellalinState.config);
                break;
            case "endSession":
                TellalinManagerHandler.endSession();
                break;
            case "setCloseOnSuccessFlag":
                TellalinState.config.setCloseOnSuccessFlag(Boolean.valueOf(param));
                break;
            case "getCoins":
                // Unity's "getCoins" operation opens the offerwall, with param used as the asset
                // value.
                showOfferwall(param);
                break;
            case "getPendingCoins":
                TellalinManagerHandler.getPendingCoins(TellalinState.config);
                break;
            case "checkOfferWallCampaign":
                TellalinManagerHandler.checkOfferWallCampaign(TellalinState.config);
                break;
            case "getVideo":
                // The two video operations differ only in the incentivised flag; param is the
                // screen name.
                playVideo(param, true);
                break;
            case "getVideoNonIncent":
                playVideo(param, false);
                break;
            case "cacheVideoCampaign":
                TellalinManagerHandler.cacheVideoCampaign(TellalinState.config);
                break;
            case "setSkipEnabled":
                TellalinState.config.setSkipEnabled(Boolean.valueOf(param));
                break;
            case "setDefaultSkipTime":
                // Non-numeric text makes Integer.valueOf throw NumberFormatException.
                TellalinState.config.setDefaultSkipTime(Integer.valueOf(param));
                break;
            case "setCustomSkipMessage":
                TellalinState.config.setCustomSkipMessage(param);
                break;
            case "setBackButtonDisabled":
                TellalinState.config.setBackButtonDisabled(Boolean.valueOf(param));
                break;
            case "setName":
                TellalinState.config.setName(param);
                break;
            case "setAge":
                TellalinState.config.setAge(param);
                break;
            case "setSex":
                TellalinState.config.setSex(param);
                break;
            case "setMobileNo":
                TellalinState.config.setMobileNo(param);
                break;
            case "setEmailAddress":
                TellalinState.config.setEmailAddress(param);
                break;
            case "setLocation":
                TellalinState.config.setLocation(param);
                break;
            case "setBirthday":
                TellalinState.config.setBirthday(param);
                break;
            case "setMaritalStatus":
                TellalinState.config.setMaritalStatus(param);
                break;
            case "setFacebookId":
                TellalinState.config.setFacebookId(param);
                break;
            case "setTwitterHandle":
                TellalinState.config.setTwitterHandle(param);
                break;
            case "setEducation":
                TellalinState.config.setEducation(param);
                break;
            case "setNationality":
                TellalinState.config.setNationality(param);
                break;
            case "setEmployment":
                TellalinState.config.setEmployment(param);
                break;
            case "setMaturityRating":
                TellalinState.config.setMaturityRating(param);
                break;
            case "setGoogleAnalyticsID":
                TellalinState.config.setGoogleAnalyticsID(param);
                break;
            case "setMixPanelProjectToken":
                TellalinState.config.setMixPanelProjectToken(param);
                break;
            case "setFlurryApplicationKey":
                TellalinState.config.setFlurryApplicationKey(param);
                break;
            case "setSelectedAnalyticsType":
                // param must match an AnalyticsType constant name exactly, otherwise valueOf
                // throws IllegalArgumentException.
                TellalinState.config.setSelectedAnalyticsType(AnalyticsType.valueOf(param));
                break;
            // Unrecognised operations are only logged, so a misspelled operation name fails
            // silently.
            default:
                Logger.d("Unknown operation requested : " + operation + ", with param: " + param);
        }
    }


    /**
     * These query methods are called by Unity directly and return handler results synchronously,
     * without going through NotifyAndroid.
     */
    public static boolean isVideoAvailableOnAndroid() {
        return TellalinManagerHandler.isVideoAvailable();
    }

    public static float getVideoVcOnAndroid() {
        return TellalinManagerHandler.getVideoVc();
    }

    public static String getTellalinSDKVersionOnAndroid() {
        return TellalinManagerHandler.getSDKVersion();
    }

    /**
     * Writes the screen name and incentive flag into the shared config before requesting the
     * video, so these values stay in the config for any later operation that reads it.
     */
    private static void playVideo(String screenName, Boolean incentivised) {
        TellalinState.config.setScreenName(screenName);
        TellalinState.config.setIncentivised(incentivised);
        TellalinManagerHandler.getVideo(TellalinState.config);
    }

    /**
     * Like playVideo, stores its argument in the shared config first, because getCoins reads the
     * asset value from that config.
     */
    private static void showOfferwall(String assetValue) {
        TellalinState.config.setOfferWallAssetValue(assetValue);
        TellalinManagerHandler.getCoins(TellalinState.config);
    }
}
