/*
 * Wraps Facebook SDK login and link sharing for the game and reports results to native code
 * through the activity's runOnGameThread. The constructor initializes the SDK and registers a
 * login callback and a share callback on one CallbackManager, which onActivityResult must feed. A
 * successful login sets isLogged, and sets isProfileAccessible directly or once a ProfileTracker
 * delivers the profile. _checkedHandlePendingActions acts only when both flags are true: it
 * notifies native code and replays a deferred post. post() stores the request, puts the user's
 * first name into the text, and shows the share dialog, falls back to ShareApi, or defers itself
 * as a pending action.
 */
package com.gardeza.engine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class KissEngineFacebook
{
	/**
	 * Requested by login() and performPublish, and checked by hasPublishPermission before the
	 * ShareApi fallback.
	 */
	private static final String PERMISSION = "publish_actions";
	
    KissEngineActivity m_activity;
	
    private ShareDialog shareDialog;
  
	/**
	 * These fields hold the last post request, so handlePendingAction can replay it with the same
	 * values.
	 */
	String link;
	String picture;
	String name;
	String description;
	String message;
	
	private AccessToken accessToken;
    Profile profile;

	
	/**
	 * Set when a post cannot finish yet, and consumed once by handlePendingAction.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private boolean canPresentShareDialog;
	
	/**
	 * Stops login() from starting a second login flow before the first one reports back.
	 */
	private boolean isLoggingIn = false;
	boolean isProfileAccessible = false;
	boolean isLogged = false;
	private CallbackManager callbackManager;
	
	 /**
	  * Used by both the share dialog and ShareApi, so every outcome clears isSharing and unblocks
	  * post().
	  */
	 private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		 
		 private void showResult(String title, String alertMessage) {
			 Log.d("KissEngineFacebook", "ShowAlert!");

			 new AlertDialog.Builder(m_activity)
			 .setTitle(title)
			 .setMessage(alertMessage)
			 .setPositiveButton("OK", null)
			 .show();
		 }

	        @Override
	        public void onCancel() {
	        	Log.d("KissEngineFacebook", "Canceled");
	        	isSharing = false;
	        }

	        @Override
	        public void onError(FacebookException error) {
	          Log.d("KissEngineFacebook", String.format("Error: %s", error.toString()));
	          showResult("Error", "There was an error. Make sure you are connected to the internet.");
	          isSharing = false;
	        }

	        @Override
	        public void onSuccess(Sharer.Result result) {
	        	Log.d("KissEngineFacebook", "Success!");
	          
	          // Copies ID now, so the game thread reports the ID of this share even if a later
	          // post() changes the field first.
	          final String postedId = ID;
	          m_activity.runOnGameThread(new Runnable() {
				@Override
				public void run() {
					KissEngineRenderer.nativeFacebookPosted(postedId);
				}
			});
	          isSharing = false;
	        }
	    };
	    
	boolean isSharing = false;
	String ID;

	public void updateToken()
	{

	}
	
	public void setUsername(String str)
	{

	}
	
	public String username() {
		return "";
	}


	
    public KissEngineFacebook(KissEngineActivity m_activity) {
    	this.m_activity = m_activity;
    	
        String fid = m_activity.readMeta("facebook_id");
		Kiss.Log("Facebook ID = %s",  fid.substring(1));
    	

		FacebookSdk.sdkInitialize(m_activity.getApplicationContext());

		// Routes both login and share results; they arrive only through onActivityResult below.
		callbackManager = CallbackManager.Factory.create();
		LoginManager
				.getInstance()
				.registerCallback(
						callbackManager,
							new FacebookCallback<LoginResult>() {
								
								private void showAlert(String message) {
									new AlertDialog.Builder(m_activity)
											.setTitle("Error").setMessage(message)
											.setPositiveButton("OK", null).show();
								}

								public void onSuccess(LoginResult loginResult) {
									Kiss.Log("KissEngineFacebook.Login.onSuccess()");
									// A result without a token keeps the previously stored one.
									if (loginResult.getAccessToken()!=null)
										accessToken = loginResult.getAccessToken();
									// With no cached profile, the tracker waits for it to load;
									// isProfileAccessible becomes true there, or here when the
									// profile is cached, so the pending action waits until then.
									if (Profile.getCurrentProfile() == null) {
										// Created for each login that has no cached profile, and
										// stops tracking after its first change.
										mProfileTracker = new ProfileTracker() {
										    @Override
										    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
										    	Kiss.Log("Facebook profile has been fetched - User Name: " + currentProfile.getFirstName());
										    	mProfileTracker.stopTracking();
										    	profile = currentProfile;
										    	isProfileAccessible = true;
									    		_checkedHandlePendingActions();
										    }
										};
										
										mProfileTracker.startTracking();									
									}
									else {
										Kiss.Log("Profile not null, everything is cool!");
										profile = Profile.getCurrentProfile();
										isProfileAccessible = true;
									}
									isLoggingIn = false;
									isLogged = true;
									// When the profile was cached this call notifies and replays;
									// otherwise the gate holds until the tracker fires.
									_checkedHandlePendingActions();									
								}

								public void onCancel() {
									Kiss.Log("KissEngineFacebook.Login.onCancel()");
									// This runs before isLogged is cleared, so a still-valid
									// earlier session with an accessible profile can still replay
									// the pending post.
									if (AccessToken.getCurrentAccessToken() != null) {
										_checkedHandlePendingActions();
									} else {
										pendingAction = PendingAction.NONE;
									}
									isLogged = false;
									isLoggingIn = false;
								}
								

								public void onError(FacebookException exception) {
									Kiss.Log("KissEngineFacebook.Login.onError () " + exception.getMessage());
									isLogged = false;
									// A pending post or an authorization failure drops the pending
									// action; other errors leave it in place.
									if (pendingAction != PendingAction.NONE || (exception instanceof FacebookAuthorizationException)) {
										showAlert("Facebook login failed. Make sure you are connected to the internet.");
										pendingAction = PendingAction.NONE;
									} else {
										showAlert("There was an error. Make sure you are connected to the internet.");
									}
									isLoggingIn = false;
								}

								private ProfileTracker mProfileTracker;

							});

		shareDialog = new ShareDialog(m_activity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// Evaluated once here; post() relies on this cached value.
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
	}
  
	private void _checkedHandlePendingActions() {
		if (isLogged && isProfileAccessible) {
			notifyDidLogin();
			handlePendingAction();
		}
	}
	
	private void handlePendingAction() {
		Kiss.Log("KissEngineFacebook.handlePendingAction()");
		
	    // The action is cleared before it runs, so a replayed post() that defers again can store a
	    // fresh pending action.
	    PendingAction previouslyPendingAction = pendingAction;
	    // These actions may re-set pendingAction if they are still pending, but we assume they
	    // will succeed.
	    pendingAction = PendingAction.NONE;
		     
	    // NONE and POST_PHOTO fall through with no action.
	    switch (previouslyPendingAction) {
	      case NONE:
	        break;
	      case POST_PHOTO:
	        break;
	      case POST_STATUS_UPDATE:
	        Kiss.Log("About to try and post status update, trying to update the user name");
	        // Reposts with the stored ID and fields.
	        post(ID, link, picture, name, description, message, "");
	        break;
	    }
	}
	      
	/**
	 * Reads the SDK's current token, not the accessToken field, and is true only if it grants
	 * PERMISSION.
	 */
	private boolean hasPublishPermission() {
		   Kiss.Log("KissEngineFacebook.hasPublishPermission()");

		  AccessToken accessToken = AccessToken.getCurrentAccessToken();
	      if (accessToken != null) {
			  Kiss.Log("KissEngineFacebook -> accessToken not null");
	    	  if (accessToken.getPermissions().contains(PERMISSION)) {
				  Kiss.Log("KissEngineFacebook -> we have publish permission granted");
			  }
		  }
	      return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
	}
	      
	/**
	 * With a token, it stores the action and then either runs the gate at once or asks for the
	 * permission so the login callback replays it. Without a token, it does this only when
	 * allowNoToken is true; otherwise nothing changes.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {		    	
		 Kiss.Log("KissEngineFacebook.performPublish()");

		     if (AccessToken.getCurrentAccessToken() != null) {
		        pendingAction = action;
		        if (hasPublishPermission()) {
		          // We can do the action right away.
		          isLogged = true;
		          _checkedHandlePendingActions();
		        } else {
		          // We need to get new permissions, then complete the action when we get called back.
		          LoginManager.getInstance().logInWithPublishPermissions(m_activity, Arrays.asList(new String[]{PERMISSION}));
		          return;
		        }
		     } else if (allowNoToken) {
		          pendingAction = action;
		          isLogged = true;
		           
		          _checkedHandlePendingActions();
		          return;
		     }

	}

	/**
	 * Refreshes the flag from the SDK token and mirrors it as 1 or 0 into
	 * activity.isFacebookLogged, which the renderer's facebookIsLogged returns.
	 */
	public boolean isLogged() {
		isLogged = (AccessToken.getCurrentAccessToken() != null);
		Kiss.Log("KissEngineFacebook.isLogged() -> " + isLogged);
		m_activity.isFacebookLogged = isLogged ? 1 : 0;
		return isLogged;
	}
	
	/**
	 * An existing session only re-sends the login notice to native code; otherwise a login that
	 * asks for publish permission starts once.
	 */
	public void login() {
		if(isLogged()) {
			notifyDidLogin();
			return;
		}
		
		if (!isLoggingIn) {
			LoginManager.getInstance().logInWithPublishPermissions(m_activity, Arrays.asList(new String[]{PERMISSION}));
			Kiss.Log("KissEngineFacebook.loginWithPublish()");
			isLoggingIn = true;
		}
	}
	
	/**
	 * Clears the SDK session, native state and both login flags.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		
		//JNI:
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
            	KissEngineRenderer.nativeFacebookDidLogout();
            }
        });
        m_activity.isFacebookLogged = 0;

		isLogged = false;
	}

	public void notifyDidLogin() {
		Kiss.Log("Facebook login complete");
		// isLogged() refreshes the flag from the current token before native code is told about
		// the login.
		m_activity.isFacebookLogged = isLogged() ? 1 : 0;
		
        //JNI:
        m_activity.runOnGameThread(new Runnable() {
            @Override
            public void run() {
            	KissEngineRenderer.nativeFacebookDidLogin();
            }
        });
        
        
		
	}

	/**
	 * Login and share callbacks fire only after the activity result is passed to callbackManager
	 * here.
	 */
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onResume() {
		// Clears the flag on every resume, so a stale isSharing cannot block later posts.
		isSharing = false;
	}


	public void post(String id, String aLink, String aPicture, String aName, String aDescription, String aMessage, String actionLink) {
		// Drops any call made while a share is in progress.
		if(isSharing) {
			return;
		}
		
		isSharing = true;
		Kiss.Log("facebook post\nID = %s\nlink = %s\npicture = %s\nname = %s\ndescription = %s\nmessage = %s\nactionLink = %s",
				id, aLink, aPicture, aName, aDescription, aMessage, actionLink);
		
		ID = id;
		name = aName;
		link = aLink;
		picture = aPicture;
		// Null description or message becomes empty so the replace calls below work; name, link
		// and picture are stored as given.
		description = aDescription != null ? aDescription : "";
		message = aMessage != null ? aMessage : "";
		
		if(profile == null) {
			profile =  Profile.getCurrentProfile();
		    if (profile != null) {
		      isProfileAccessible = true;
		    }
		}
		
		if(profile != null) {
			String facebookFirstName = profile.getFirstName();
			
			Kiss.Log("FACEBOOK USER NAME: " + facebookFirstName);
			// Each "[USERNAME]" becomes the profile's first name, so "[USERNAME] won" turns into
			// the first name followed by " won".
			description = description.replace("[USERNAME]", facebookFirstName);
			message = message.replace("[USERNAME]", facebookFirstName);
		}

	    // Without a profile the post waits as POST_STATUS_UPDATE until
	    // _checkedHandlePendingActions replays it.
	    if (profile == null) {
	    	pendingAction = PendingAction.POST_STATUS_UPDATE;
	    	return;
	    }
	    
	    
	    String shareLink = link.replace("market://details?id=", "http://play.google.com/store/apps/details?id=");
	    shareLink = shareLink.replace("nook://", "http://search.barnesandnoble.com/books/e/");
		if (shareLink.indexOf("$")!=-1)
			shareLink = shareLink.substring(0, shareLink.indexOf("$"));
		actionLink = String.format("[ { \"name\":\"%s\", \"link\":\"%s\" } ]", actionLink, shareLink);
		Kiss.Log("ActionLink = %s", actionLink);

		// The title comes from name, the description from message, and the URL and image from the
		// converted link and picture.
		ShareLinkContent content = (new ShareLinkContent.Builder()).setContentTitle(name) 
				.setContentDescription(message) 
				.setContentUrl(Uri.parse(shareLink)) 
				.setImageUrl(Uri.parse(picture)) 
				.build();
		
	    // The dialog is preferred; ShareApi also needs a profile and publish permission; failing
	    // both, the post is deferred.
	    if (canPresentShareDialog) {
	    	shareDialog.show(content);
	    } else if (profile != null && hasPublishPermission ()) {
	    	ShareApi.share(content, shareCallback);
	    } else {
	    	pendingAction = PendingAction.POST_STATUS_UPDATE;
	    }
	  }

	private enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}
	}
