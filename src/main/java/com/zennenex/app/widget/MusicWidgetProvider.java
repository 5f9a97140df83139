/*
 * Drives the home-screen music widget. For each widget id it builds a fresh layout_widget view
 * showing the current track's title from MusicDataMng, a play or pause icon, the artwork and a
 * loading spinner. The play, next and previous buttons send broadcasts to MusicIntentReceiver, and
 * tapping the artwork opens MusicPlayerActivity. onUpdate draws an idle state, and the two static
 * updateWidget overloads let other code push playback changes. The overloads differ only in taking
 * the artwork as a Bitmap or as a drawable resource id.
 */
package com.zennenex.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zennenex.app.MusicPlayerActivity;
import com.zennenex.app.R;
import com.zennenex.app.constants.IVoleMusicConstants;
import com.zennenex.app.dataMng.MusicDataMng;
import com.zennenex.app.object.TrackObject;
import com.zennenex.app.playerservice.IMusicConstant;
import com.zennenex.app.playerservice.MusicIntentReceiver;

public class MusicWidgetProvider extends AppWidgetProvider implements IVoleMusicConstants, IMusicConstant {

    public static final String TAG = MusicWidgetProvider.class.getSimpleName();

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // System-triggered refreshes always draw the not-playing, not-loading state with the
        // default artwork, whatever the player is doing at the time.
        updateWidget(context, appWidgetManager, appWidgetIds, false, false, R.drawable.ic_music_default);
    }

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds,
            boolean isPlaying, boolean isLoading, Bitmap mBitmap ) {
        // The current track is read once per call and shared by every widget id. When it is null,
        // the title is blank and the activity intent carries no song id.
        TrackObject mCurrentTrack= MusicDataMng.getInstance().getCurrentTrackObject();
        RemoteViews updateViews;
        String packageName = context.getPackageName();
        final int len = appWidgetIds.length;
        // An empty id array updates no widget.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                int appWidgetId = appWidgetIds[i];
                // A new RemoteViews is built for each id, and updateAppWidget replaces the
                // widget's whole view with it. Every property must therefore be set here on every
                // call.
                updateViews = new RemoteViews(packageName, R.layout.layout_widget);
                if(mCurrentTrack!=null){
                    updateViews.setTextViewText(R.id.tv_song, mCurrentTrack.getTitle());
                }else{
                    updateViews.setTextViewText(R.id.tv_song, "");
                }

                // The icon shows the action a tap will perform, so a playing track shows pause.
                updateViews.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.ic_pause_white_36dp
                        : R.drawable.ic_play_arrow_white_36dp);
                Intent intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
                // All three broadcasts use request code 100 and the same target class.
                // PendingIntent matching compares the intent's action, so only the distinct action
                // strings give each button its own PendingIntent.
                PendingIntent pendingIntentplay = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_play, pendingIntentplay);

                intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.NEXT");
                PendingIntent pendingIntentplaynext = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_next, pendingIntentplaynext);

                intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.PREVIOUS");
                PendingIntent pendingIntentplayprev = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_prev, pendingIntentplayprev);

                intent = new Intent(context, MusicPlayerActivity.class);
                if(mCurrentTrack!=null){
                    // Passing FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                    // PendingIntent. Tapping the artwork therefore sends the newest song id
                    // instead of one from an earlier update.
                    intent.putExtra("KEY_SONG_ID", mCurrentTrack.getId());
                }
                final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.img_play, pi);
                // The bitmap is carried inside the RemoteViews to the widget host on each update.
                updateViews.setImageViewBitmap(R.id.img_play, mBitmap);

                // While loading, the three buttons become INVISIBLE rather than GONE, so they keep
                // their layout space. The progress bar takes their visible state, and the title
                // and artwork do not shift.
                updateViews.setViewVisibility(R.id.btn_play, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.btn_next, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.btn_prev, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.progressBar1, isLoading ? View.VISIBLE : View.INVISIBLE);
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
    }


    /**
     * Identical to the Bitmap overload except that the artwork is set from a drawable resource id.
     * A change to either overload must be mirrored in the other to keep the widget's layout the
     * same.
     */
    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds,
                                    boolean isPlaying, boolean isLoading, int resId ) {
        TrackObject mCurrentTrack= MusicDataMng.getInstance().getCurrentTrackObject();
        RemoteViews updateViews;
        String packageName = context.getPackageName();
        final int len = appWidgetIds.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                int appWidgetId = appWidgetIds[i];
                updateViews = new RemoteViews(packageName, R.layout.layout_widget);
                if(mCurrentTrack!=null){
                    updateViews.setTextViewText(R.id.tv_song, mCurrentTrack.getTitle());
                }else{
                    updateViews.setTextViewText(R.id.tv_song, "");
                }

                updateViews.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.ic_pause_white_36dp
                        : R.drawable.ic_play_arrow_white_36dp);
                Intent intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.TOGGLE_PLAYBACK");
                PendingIntent pendingIntentplay = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_play, pendingIntentplay);

                intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.NEXT");
                PendingIntent pendingIntentplaynext = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_next, pendingIntentplaynext);

                intent = new Intent(context, MusicIntentReceiver.class);
                intent.setAction(packageName + ".action.PREVIOUS");
                PendingIntent pendingIntentplayprev = PendingIntent.getBroadcast(context, 100, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.btn_prev, pendingIntentplayprev);

                intent = new Intent(context, MusicPlayerActivity.class);
                if(mCurrentTrack!=null){
                    intent.putExtra("KEY_SONG_ID", mCurrentTrack.getId());
                }
                final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.img_play, pi);
                updateViews.setImageViewResource(R.id.img_play, resId);

                updateViews.setViewVisibility(R.id.btn_play, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.btn_next, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.btn_prev, isLoading ? View.INVISIBLE : View.VISIBLE);
                updateViews.setViewVisibility(R.id.progressBar1, isLoading ? View.VISIBLE : View.INVISIBLE);
                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
    }

}
