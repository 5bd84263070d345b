/*
 * Bridges Facebook game-request dialogs to native game code. showGameRequest hands out a request
 * id at once, then builds and shows the dialog inside a runnable given to
 * ThreadHelper.callOnGLThread. A GameRequestResultHandler carrying that id reports the outcome
 * through the native onDialogCompletes callback with code 0, 1 or -1. The dialog's callback is
 * registered on the shared FacebookService.callbackManager.
 */
package com.gallador.netgameskit.social.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FacebookDialog
{
	private static final String LOG_TAG = "FacebookDialog_java";

	/**
	 * The id is returned before the dialog is shown, and the caller matches it against the id
	 * later passed to onDialogCompletes. Filter values 1 and 2 select app users or non-users, and
	 * actionType 1 and 2 select SEND or ASKFOR; any other value leaves that setting unset.
	 */
	public static int showGameRequest( final String title, final String message, final String data, final String[] toSelectedUsers, final int filter, final int actionType )
	{
		// dialogId starts at 1 and is incremented before it is read, so the first id returned is
		// 2, then 3, and so on.
		dialogId++;
		// A final local copy, so the runnable and the result handler keep this request's id even
		// after later calls change dialogId.
		final int requestId = dialogId;
		ThreadHelper.callOnGLThread( new Runnable()
		{
			@Override
			public void run()
			{
				GameRequestContent.Builder gameRequestBuilder = new GameRequestContent.Builder();
				gameRequestBuilder.setTitle( title );
				gameRequestBuilder.setMessage( message );
				gameRequestBuilder.setData( data );

				switch ( filter )
				{
					case 1:
						gameRequestBuilder.setFilters( GameRequestContent.Filters.APP_USERS );
						break;
					case 2:
						gameRequestBuilder.setFilters( GameRequestContent.Filters.APP_NON_USERS );
						break;
				}

				GameRequestContent.ActionType facebookActionType = null;
				switch ( actionType )
				{
					case 1:
						facebookActionType = GameRequestContent.ActionType.SEND;
						break;
					case 2:
						facebookActionType = GameRequestContent.ActionType.ASKFOR;
						break;
				}

				if ( facebookActionType != null )
				{
					gameRequestBuilder.setActionType( facebookActionType );
				}

				// Recipients are set only when an array is given.
				if ( toSelectedUsers != null )
				{
					gameRequestBuilder.setRecipients( Arrays.asList( toSelectedUsers ) );
				}

				GameRequestContent content = new GameRequestContent( gameRequestBuilder );

				FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> dialog = new GameRequestDialog( ActivityLocator.getActivity() );
				// The handler carries requestId, so each result is reported under the id its own
				// call returned.
				dialog.registerCallback( FacebookService.callbackManager, new GameRequestResultHandler( requestId ) );

				dialog.show( content );
			}
		} );
		return requestId;
	}

	private static int dialogId = 1;

	/**
	 * Native method to send callback of the dialog to the C++ game side
	 */
	public static native void onDialogCompletes( int id, int error_code, String[] message );

	/**
	 * The delimiter goes only between elements: {"a","b","c"} with "," gives "a,b,c", and an empty
	 * array gives "".
	 */
	public static String join( String[] r, String delimiter )
	{
		StringBuilder sb = new StringBuilder();
		boolean firstLoop = true;
		for ( String s : r )
		{
			if ( firstLoop )
			{
				firstLoop = false;
			}
			else
			{
				sb.append( delimiter );
			}
			sb.append( s );
		}
		return sb.toString();
	}

	/**
	 * Result codes passed as error_code to onDialogCompletes.
	 */
	final static private int Error_None = 0;
	final static private int Error_UserCancel = 1;
	final static private int Error_Generic = -1;

	static class GameRequestResultHandler implements FacebookCallback<GameRequestDialog.Result>
	{
		public int id;

		GameRequestResultHandler( int myId )
		{
			this.id = myId;
		}

		// Get all the recipients of the App Request, or null if there are none
		private String[] getResultRecipients( GameRequestDialog.Result result )
		{
			if ( result != null )
			{
				List<String> recipientString = result.getRequestRecipients();
				if ( recipientString != null && recipientString.size() != 0 )
				{
					return recipientString.toArray( new String[recipientString.size()] );
				}
			}

			return null;
		}

		@Override
		public void onSuccess( GameRequestDialog.Result result )
		{
			final String[] toUserIds = getResultRecipients( result );
			// If no recipients come back, native code receives null here, as it does on cancel and
			// error.
			onDialogCompletes( this.id, Error_None, toUserIds );
		}

		@Override
		public void onCancel()
		{
			onDialogCompletes( this.id, Error_UserCancel, null );
		}

		@Override
		public void onError( @NotNull FacebookException e )
		{
			onDialogCompletes( this.id, Error_Generic, null );
		}
	}
}
