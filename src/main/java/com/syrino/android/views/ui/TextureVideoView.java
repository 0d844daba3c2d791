/*
 * Plays one video from a context and URI on this view's surface texture, using a MediaPlayer that
 * is created only once a source is set and the surface exists, whichever of the two comes last.
 * play, pause and stop record the wish in playRequested, so a play() made before preparation
 * finishes starts the video from the prepared callback. The prepared flag guards every call into
 * the player. releasePlayer clears that flag and frees the player and its Surface whenever a new
 * source is set or the surface is destroyed. Once the player is prepared, and on each size change,
 * updateTextureViewSize sets a transform from the video size, the view size and the scale type.
 * The listener hears onVideoPrepared, and hears onVideoEnd on completion and also when the video
 * can't be opened or fails to play.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Plays one video with MediaPlayer on a TextureView, scaled like an image (CENTER_CROP fills the
 * view and crops the overflow).
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener
{
    public enum ScaleType
    {
        CENTER_CROP,
        FIT_CENTER
    }

    public interface MediaPlayerListener
    {
        void onVideoPrepared();

        void onVideoEnd();
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayerListener listener;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * True only from the player's prepared callback until the next releasePlayer; play, pause,
     * stop and updateTextureViewSize touch the player only while it holds.
     */
    private boolean prepared = false;
    /**
     * The last play/pause/stop wish. releasePlayer does not clear it, so after play() a newly set
     * source starts by itself once it is prepared.
     */
    private boolean playRequested = false;
    private Context dataSourceContext;
    private Uri dataSourceUri;
    /**
     * The Surface that wraps the texture for the player, kept here so releasePlayer can release it
     * together with the player.
     */
    private Surface surface;

    public TextureVideoView(Context context)
    {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType)
    {
        this.scaleType = scaleType;
        updateTextureViewSize();
    }

    public void setListener(MediaPlayerListener listener)
    {
        this.listener = listener;
    }

    /**
     * The player is prepared as soon as the view's surface exists.
     */
    public void setDataSource(Context context, Uri uri)
    {
        this.dataSourceContext = context;
        this.dataSourceUri = uri;
        // The old player and surface are freed before a new player is made; otherwise the old
        // player would be lost when the mediaPlayer field is overwritten.
        releasePlayer();
        // When the surface does not exist yet, onSurfaceTextureAvailable prepares the player later
        // with the stored source.
        if (isAvailable()) preparePlayer(getSurfaceTexture());
    }

    /**
     * Starts at once when prepared, otherwise as soon as preparing ends.
     */
    public void play()
    {
        playRequested = true;
        // Before preparation this only records the wish, and the prepared callback starts
        // playback.
        if (prepared && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    public void pause()
    {
        playRequested = false;
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void stop()
    {
        playRequested = false;
        if (prepared)
        {
            // The player stays prepared, so a later play() starts from the beginning without
            // preparing again.
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Scales the texture so the video keeps its aspect ratio inside the view.
     */
    public void updateTextureViewSize()
    {
        // Before layout or preparation there is nothing to scale; the prepared callback and
        // onSurfaceTextureSizeChanged call this again later.
        if (!prepared || getWidth() == 0 || getHeight() == 0) return;

        float videoWidth = mediaPlayer.getVideoWidth();
        float videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) return;

        // Example, a 1080x1080 view and a 1920x1080 video: widthRatio 0.5625, heightRatio 1.
        // CENTER_CROP takes 1 and draws 1920x1080, which crops the sides; FIT_CENTER takes 0.5625
        // and draws 1080x607.5, with bands above and below.
        float widthRatio = getWidth() / videoWidth;
        float heightRatio = getHeight() / videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(widthRatio, heightRatio)
                                                         : Math.min(widthRatio, heightRatio);
        // The texture is stretched to the view first, so each axis is corrected back to scale.
        Matrix matrix = new Matrix();
        // Continuing the CENTER_CROP example, x scales by 1920 / 1080 ≈ 1.78 and y by 1. The pivot
        // at the view center splits the overflow evenly between both sides.
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(),
                        getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // The null check keeps a second player from being made when one already exists. After a
        // destroy, which leaves mediaPlayer null, a new surface prepares the stored source again.
        if (dataSourceUri != null && mediaPlayer == null) preparePlayer(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        updateTextureViewSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        releasePlayer();
        // The player and its Surface are released first, because returning true lets the
        // TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }

    private void preparePlayer(SurfaceTexture surfaceTexture)
    {
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(dataSourceContext, dataSourceUri);
        }
        catch (IOException | RuntimeException e)
        {
            Timber.w(e, "Could not open video %s", dataSourceUri);
            // The player is released at once and the listener is told the video ended, so a source
            // that can't be opened behaves like a finished one.
            releasePlayer();
            if (listener != null) listener.onVideoEnd();
            return;
        }
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
        // Runs once preparation started by prepareAsync has finished.
        mediaPlayer.setOnPreparedListener(player ->
        {
            prepared = true;
            updateTextureViewSize();
            if (listener != null) listener.onVideoPrepared();
            // Playback starts here only if play() was called, and not undone, while preparing.
            if (playRequested) player.start();
        });
        mediaPlayer.setOnCompletionListener(player ->
        {
            if (listener != null) listener.onVideoEnd();
        });
        // A video that can't be played ends at once, so the screen after it is not held up.
        mediaPlayer.setOnErrorListener((player, what, extra) ->
        {
            Timber.w("Video playback error %d/%d", what, extra);
            if (listener != null) listener.onVideoEnd();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and report a second onVideoEnd.
            return true;
        });
        // Prepares asynchronously; the prepared or error listener fires later.
        mediaPlayer.prepareAsync();
    }

    private void releasePlayer()
    {
        // The flag is cleared first so that calls made after this skip the player even while the
        // field is being cleared.
        prepared = false;
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null)
        {
            surface.release();
            surface = null;
        }
    }
}
