/*
 * Screen for editing one placed icon, launched by AddIconsFragment with the extras text, icon,
 * color and size. Those values preselect entries in the icon, color and size grids, and each tap
 * updates the chosen value. Save returns all four under the same keys with RESULT_OK, Remove
 * returns RESULT_FIRST_USER, and Cancel or the Up arrow returns RESULT_CANCELED.
 */
package com.torrolio.android.giddyology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.torrolio.android.giddyology.models.ColorSettingsModel;
import com.torrolio.android.giddyology.models.IconSettingsModel;
import com.torrolio.android.giddyology.models.SettingsManager;

public class EditIconActivity extends ActionBarActivity {
    /**
     * These alias the platform result codes, so the caller's switch and the setResult calls below
     * compare the same values.
     */
    public static final int EDIT_ICON_RESULT_CANCELED = RESULT_CANCELED;
    public static final int EDIT_ICON_RESULT_OK = RESULT_OK;
    public static final int EDIT_ICON_RESULT_REMOVED = RESULT_FIRST_USER;

    private EditText editText;
    private SettingsManager settingsManager;
    /**
     * Set from the launching intent when it carries a value, and replaced on each grid tap; they
     * stay null when neither happens.
     */
    private IconSettingsModel selectedIcon = null;
    private ColorSettingsModel selectedColor = null;
    private String selectedSize = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_icon);

        // Must exist before the grid setup below, which maps extras to positions through it.
        settingsManager = new SettingsManager(this);

        initText();
        initIconsGrid();
        initColorsGrid();
        initSizeGrid();
        initBanner();
    }

    private void trackScreen() {
        Tracker t = ((GiddyologyApplication)getApplication()).getTracker();
        t.setScreenName("Edit icon");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends a screen hit on every resume, including a return from another activity.
     */
    @Override protected void onResume() {
        trackScreen();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the Up arrow; a tap on it arrives as android.R.id.home and is treated as cancel.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getMenuInflater().inflate(R.menu.menu_edit_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onCancelButtonClick(null);
                break;
            case R.id.edit_icon_save:
                onSaveButtonClick(null);
                break;
            case R.id.edit_icon_remove:
                onRemoveButtonClick(null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void initText() {
        editText = (EditText)findViewById(R.id.editText);

        Intent intent = getIntent();
        if (intent != null) {
            String text = intent.getStringExtra("text");
            editText.setText(text);
        }
    }

    private void initIconsGrid() {
        final IconsAdapter adapter = new IconsAdapter(this);
        TwoWayGridView gridView = (TwoWayGridView)findViewById(R.id.iconsGridView);
        gridView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // The icon is passed as a resource id, with -1 meaning none. The id is mapped to a
            // grid position, and that position both marks the cell and scrolls the grid to it.
            int resourceId = intent.getIntExtra("icon", -1);
            if (resourceId != -1) {
                int selectedPosition = settingsManager.getPositionForIconResourceId(resourceId);
                selectedIcon = settingsManager.getIconAtPosition(selectedPosition);
                adapter.setSelectedPosition(selectedPosition);
                gridView.setSelection(selectedPosition);
            }
        }

        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIcon = settingsManager.getIconAtPosition(position);
                adapter.setSelectedPosition(position);
            }
        });
    }

    private void initColorsGrid() {
        final ColorsAdapter adapter = new ColorsAdapter(this);
        TwoWayGridView gridView = (TwoWayGridView)findViewById(R.id.colorsGridView);
        gridView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            int resourceId = intent.getIntExtra("color", -1);
            if (resourceId != -1) {
                // The color resource id is mapped to a position the same way as the icon, and that
                // position marks and scrolls to the current color.
                int selectedPosition = settingsManager.getPositionForColorResourceId(resourceId);
                selectedColor = settingsManager.getColorAtPosition(selectedPosition);
                adapter.setSelectedPosition(selectedPosition);
                gridView.setSelection(selectedPosition);
            }
        }

        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedColor = settingsManager.getColorAtPosition(position);
                adapter.setSelectedPosition(position);
            }
        });
    }

    private void initSizeGrid() {
        final SizesAdapter adapter = new SizesAdapter(this);
        TwoWayGridView gridView = (TwoWayGridView)findViewById(R.id.sizesGridView);
        gridView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            String size = intent.getStringExtra("size");
            // A missing or empty size leaves no size cell selected.
            if (size != null && !size.isEmpty()) {
                int selectedPosition = settingsManager.getPositionForSize(size);
                selectedSize = size;
                adapter.setSelectedPosition(selectedPosition);
                gridView.setSelection(selectedPosition);
            }
        }

        gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Sizes are strings, looked up by position and returned as a String extra.
                selectedSize = settingsManager.getSizeAtPosition(position);
                adapter.setSelectedPosition(position);
            }
        });
    }

    private void initBanner() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
    }

    public void onSaveButtonClick(View sender) {
        // Reuses the launching intent, so the new values overwrite the incoming extras under the
        // same keys that AddIconsFragment reads.
        Intent intent = getIntent();

        // add our data and return it to caller
        intent.putExtra("text", editText.getText().toString());
        // Icon and color go back as resource ids, which the caller maps to models through
        // SettingsManager.
        intent.putExtra("icon", selectedIcon.getResourceId());
        intent.putExtra("color", selectedColor.getResourceId());
        intent.putExtra("size", selectedSize);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onCancelButtonClick(View sender) {
        Intent intent = getIntent();
        // The incoming extras go back unchanged; the caller makes no change on this result code.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public void onRemoveButtonClick(View sender) {
        Intent intent = getIntent();
        // Equals EDIT_ICON_RESULT_REMOVED; the caller removes the view being edited and reports
        // REMOVED.
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }


}
