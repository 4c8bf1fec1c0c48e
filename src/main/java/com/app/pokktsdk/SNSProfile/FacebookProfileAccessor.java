/*
 * Reads the signed-in user's Facebook profile through the Graph API and copies its id, name,
 * gender, birthday, derived age and relationship status into the shared SNS profile. If Facebook
 * is turned off in storage, its SDK classes are absent, or the request cannot be built, the code
 * falls back to GoogleProfileAccessor when Google+ is enabled and not yet fetched. The request
 * runs asynchronously, so the fields are filled later in the callback. A failure while parsing the
 * response also triggers the Google+ fallback from inside that callback. Two static flags keep
 * this state across calls: whether Facebook data was already fetched, and whether to try Google+.
 */
package com.app.pokktsdk.SNSProfile;

import android.content.Context;
import android.os.Bundle;

import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.util.DateUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FacebookProfileAccessor {

    /**
     * Cleared at each call, set whenever the Facebook path is skipped or throws while the request
     * is being built; the end of setFacebookProfileData reads it to decide on the Google+ attempt.
     */
    private static boolean isTryGoogle = false;

    /**
     * Starts true and is set false only after a callback finishes parsing without an exception.
     * Once it is false, later calls skip Facebook and leave isTryGoogle false, so they do not fall
     * back to Google+ either.
     */
    private static boolean isFBProfileNotFetched = true ;


    public static void setFacebookProfileData(final Context context){

        // Reset first so a fallback decision from an earlier call cannot carry over into this one.
        isTryGoogle = false;




        if (PokktStorage.getStore(context).isFacebookEnabled() && FacebookProfileAccessor.isFacebookSDKEnabled()) {

                if(isFBProfileNotFetched) {

                     // Throwable rather than Exception is caught, so linkage errors from the
                     // Facebook classes also lead to the Google+ fallback.
                     try {



                        // The callback runs after this method has returned, so the Google+ check
                        // at the end sees isTryGoogle as false whenever the request was
                        // dispatched.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),

                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try {

                                            // Each field is copied only when it has a value, so
                                            // keys missing from the response leave earlier profile
                                            // values unchanged.
                                            if (PokktUtils.hasValue(object.optString("id"))) {
                                                    Profile.getSNSProfile().facebookId = object.optString("id");

                                                }
                                            if (PokktUtils.hasValue(object.optString("name"))) {
                                                    Profile.getSNSProfile().name = object.optString("name");
                                            }

                                            if(PokktUtils.hasValue(object.optString("gender"))){
                                                Profile.getSNSProfile().sex = object.optString("gender");
                                            }
                                            if(PokktUtils.hasValue(object.optString("birthday"))){
                                                String birthday = object.optString("birthday");
                                                Profile.getSNSProfile().birthday = birthday;
                                                // Parsing expects a full month/day/year birthday
                                                // such as "03/15/1990". A shorter value throws,
                                                // which jumps to the catch; fields already set above
                                                // stay set, and the fetched flag stays true.
                                                DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                                                Date oldDate =   format.parse(birthday);
                                                Date currentData = new Date();
                                                // The first element of the difference between now
                                                // and the birthday is stored as the age string.
                                                int [] diffInParts = DateUtils.diffInParts(currentData,oldDate);
                                                Profile.getSNSProfile().age = Integer.toString(diffInParts[0]);
                                            }
                                            if(PokktUtils.hasValue(object.optString("relationship_status"))){
                                                Profile.getSNSProfile().maritalStatus = object.optString("relationship_status");

                                            }

                                            // Marks the fetch as done only when every step above
                                            // succeeded.
                                            isFBProfileNotFetched = false;
                                             isTryGoogle = false;
                                        }
                                        catch (Exception e) {
                                            Logger.printStackTrace(e.getMessage(), e);
                                            // Falls back to Google+ from the callback only if that
                                            // fetch has not already been tried.
                                            if (GoogleProfileAccessor.isGoogleProfileNotFetched) {

                                                new GoogleProfileAccessor().connectGoogle(context);

                                            } else {
                                                Logger.d("Google+ Data Fetch Tried Already");
                                            }
                                        }


                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Names the profile fields to request; the callback reads exactly these
                        // keys.
                        parameters.putString("fields", "id,name,gender,birthday,relationship_status");

                        request.setParameters(parameters);
                        request.executeAsync();



                    }
                    catch (Throwable t){
                         Logger.d("Failed To Fetch Facebook Profile. Try Google+");
                         isTryGoogle = true;
                     }

                }else{
                    Logger.d("Facebook Profile Fetched Already");
                    isTryGoogle = false;
                }

        } else {
            Logger.d("Facebook Not Available. Trying Google+");
            isTryGoogle = true;
        }


        // The Google+ attempt needs both the stored Google+ switch and a Facebook path that was
        // skipped or failed before dispatch.
        if (PokktStorage.getStore(context).isGooglePlusEnabled()&&isTryGoogle) {
            if(GoogleProfileAccessor.isGoogleProfileNotFetched) {
                new GoogleProfileAccessor().connectGoogle(context);
            }else{
                Logger.d("Google+ Data Fetch Tried Already");
            }
        }


    }



    /**
     * Checks whether the Facebook SDK class can be loaded by reflection, so the Facebook path is
     * tried only when that library is present at runtime.
     */
    public static boolean isFacebookSDKEnabled(){
        boolean value;
        try{
            Class.forName("com.facebook.FacebookSdk");
            value = true;


        }catch(ClassNotFoundException e){

            Logger.e("FaceBook SDK Not Available !");
            value = false;

        }

        return value;
    }

}
