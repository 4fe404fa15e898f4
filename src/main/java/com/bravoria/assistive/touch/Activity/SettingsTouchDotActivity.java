/*
 * Lets the user set the dot's size and opacity with two seek bars, and updates a preview image on
 * every change. The seek bars start at zero, so each one holds its value minus a minimum: sizes
 * 40–160 map to progress 0–120, and opacity 10–100 percent maps to 0–90. Each move writes the new
 * value to AppSettings straight away. Sizes are in design units, and
 * AssistiveTouchApplication.dotSizeToPx turns them into pixels for the preview.
 */
package com.bravoria.assistive.touch.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bravoria.assistive.touch.AssistiveTouchApplication;
import com.bravoria.assistive.touch.R;
import com.bravoria.assistive.touch.util.AppSettings;

/**
 * Sets the dot's size and transparency. Each change is saved at once, and the screen then returns
 * RESULT_OK so that MainActivity reloads the service.
 */
public class SettingsTouchDotActivity extends AppCompatActivity {
    private static final int MIN_DOT_SIZE = 40;
    private static final int MAX_DOT_SIZE = 160;
    private static final int MIN_TRANSPARENCY_PERCENT = 10;

    private AppSettings settings;
    private ImageView dotPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_touch_dot);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Touch Dot");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings = AppSettings.getInstance(this);
        dotPreview = findViewById(R.id.dot_preview);
        dotPreview.setImageResource(settings.getDotImageResId());
        dotPreview.setAlpha(settings.getDotTransparency());
        // For example, a saved size of 80 on a screen whose shorter side is 1080 px gives 80 ×
        // 1080 / 720 = 120 px.
        applyDotSize(this, dotPreview, AssistiveTouchApplication.dotSizeToPx(settings.getDotSize()));

        SeekBar sizeSeekBar = findViewById(R.id.dot_size_seekbar);
        sizeSeekBar.setMax(MAX_DOT_SIZE - MIN_DOT_SIZE);
        // The progress is set before the listener is attached, so opening the screen neither
        // rewrites the settings nor sets RESULT_OK.
        sizeSeekBar.setProgress(settings.getDotSize() - MIN_DOT_SIZE);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives size 40, and the maximum progress of 120 gives 160.
                int size = progress + MIN_DOT_SIZE;
                settings.setDotSize(size);
                applyDotSize(SettingsTouchDotActivity.this, dotPreview, AssistiveTouchApplication.dotSizeToPx(size));
                setResult(RESULT_OK);
            }
        });

        SeekBar transparencySeekBar = findViewById(R.id.dot_transparency_seekbar);
        transparencySeekBar.setMax(100 - MIN_TRANSPARENCY_PERCENT);
        // For example, a stored opacity of 0.5 becomes 50 percent, which is progress 40.
        transparencySeekBar.setProgress(Math.round(settings.getDotTransparency() * 100) - MIN_TRANSPARENCY_PERCENT);
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 90 gives 1.0, fully opaque. Progress 0 gives 0.1, so the slider can
                // never make the dot invisible.
                float transparency = (progress + MIN_TRANSPARENCY_PERCENT) / 100f;
                settings.setDotTransparency(transparency);
                dotPreview.setAlpha(transparency);
                setResult(RESULT_OK);
            }
        });
    }

    /**
     * Gives a dot image the size of a dot of px pixels.
     */
    public static void applyDotSize(Context context, ImageView dotImage, int px) {
        // A preview that has no layout params yet gets plain ones. Existing params keep their type
        // and other fields, and only their width and height change.
        ViewGroup.LayoutParams params = dotImage.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(px, px);
        }
        params.width = px;
        params.height = px;
        // Setting the params again makes the view request a new layout at the new size.
        dotImage.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and whatever result was set by the slider moves goes back to the
        // caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets each seek bar listener implement only onProgressChanged.
     */
    private abstract static class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
