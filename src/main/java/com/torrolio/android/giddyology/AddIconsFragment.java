/*
 * Shows a photo decoded from a file URI inside a container and lets the user place icon views on
 * it, either by tapping an icon in the grid (placed at the center) or by long-pressing and
 * dragging it onto the container (placed at the drop point). A placed icon can be moved by touch,
 * or tapped to open EditIconActivity; the result of that activity either restyles the icon or
 * removes it. After each add, move, edit or removal, the container and its icons are rendered to a
 * bitmap and passed to the host activity's ImageEditorListener with a reason code. The fragment is
 * itself an ImageEditorListener and shows bitmaps from other senders in its preview.
 * editingGiddyologyIconView carries the tapped icon from the click to onActivityResult.
 */
package com.torrolio.android.giddyology;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.torrolio.android.giddyology.models.ColorSettingsModel;
import com.torrolio.android.giddyology.models.IconSettingsModel;
import com.torrolio.android.giddyology.models.SettingsManager;
import com.torrolio.android.giddyology.views.GiddyologyIconView;

import java.util.ArrayList;
import java.util.Calendar;

public class AddIconsFragment extends Fragment implements ImageEditorListener {
    /**
     * Key under which newInstance stores the image URI and onCreate reads it back.
     */
    private static final String ARG_IMAGEURL = "ImageUriParam";
    /**
     * Request code for EditIconActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int EDIT_ICON_REQUEST_CODE = 1;
    /**
     * Label put on the drag ClipData; IconDragEventListener accepts a drag only when its label
     * matches this text.
     */
    private static final CharSequence CLIP_LABEL = "GiddyologyIconDragLabel";

    /**
     * Icon whose click opened EditIconActivity. It is set in onClick and cleared after an OK or
     * REMOVED result; a cancel leaves it set until the next click overwrites it.
     */
    private GiddyologyIconView editingGiddyologyIconView;
    private SettingsManager settingsManager;
    private ArrayList<IconSettingsModel> addedIcons;

    // preview image and container
    private RelativeLayout imageContainer;
    private ImageView imagePreview;

    // image being edited
    private Uri imageUrl;

    /**
     * Host activity, kept only if it implements ImageEditorListener; null after onDetach or when
     * the cast fails.
     */
    private ImageEditorListener imageEditorListener;

    /**
     * The URI travels in the arguments Bundle rather than a field, so onCreate can read it again
     * when the fragment is recreated.
     */
    public static AddIconsFragment newInstance(Uri imageUrl) {
        AddIconsFragment fragment = new AddIconsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGEURL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public Uri getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Uses imagePreview and imageContainer, so call it only after onCreateView. A null URI is
     * stored but leaves the preview as it is. The notify waits for the next layout so the render
     * sees a real container size; the listener removes itself first so it fires once.
     */
    public void setImageUrl(Uri imageUrl) {
        this.imageUrl = imageUrl;
        if (this.imageUrl != null) {
            this.imagePreview.setImageBitmap(getBitmapFromCameraData(this.imageUrl, getActivity()));
            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    notifyIconChanged(NONE);
                }
            });
        }
    }

    public AddIconsFragment() {
        this.addedIcons = new ArrayList<IconSettingsModel>();
    }

    /**
     * Runs before onCreateView, so initPreview already sees the URI from the arguments.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.imageUrl = getArguments().getParcelable(ARG_IMAGEURL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View view = inflater.inflate(R.layout.fragment_add_icons, container, false);

        // init our settings
        settingsManager = new SettingsManager(context);

        // set up controls
        initPreview(view);
        initIconsGrid(view);
        initBanner(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that is not an ImageEditorListener throws on the cast; the exception is caught,
        // the listener stays null, and notifyIconChanged then only logs.
        try {
            this.imageEditorListener = (ImageEditorListener)activity;
        } catch (Exception ex) {
            android.util.Log.w("GiddyologyApp", "Cannot cast AddIconsFragment's parent activity to ImageEditorListener. Won't be able to notify other activities and views when image changes.");
        }

        // Sends one screen hit per attach through the application's Tracker.
        trackScreen();

        super.onAttach(activity);
    }

    @Override public void onDetach() {
        // Cleared so that renders made after detaching are no longer sent to the old activity.
        imageEditorListener = null;
        super.onDetach();
    }

    private void initBanner(View view) {
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
    }

    private void trackScreen() {
        Tracker t = ((GiddyologyApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Add icons");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends one analytics event, e.g. ("icons", "icon", filename) for each icon added in AddIcon.
     */
    void trackEvent(String categoryId, String actionId, String labelId) {
        Tracker t = ((GiddyologyApplication) getActivity().getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(categoryId).setAction(actionId).setLabel(labelId).build());
    }

    /**
     * A tap adds the icon centered in the container. A long-press starts a drag whose local state
     * is the IconSettingsModel, which is what IconDragEventListener checks for and adds on drop.
     */
    private void initIconsGrid(View view) {
        Context context = getActivity();

        // populate the icons
        TwoWayGridView gridview = (TwoWayGridView)view.findViewById(R.id.iconsGridView);
        gridview.setAdapter(new IconsAdapter(context));

        // add item click event
        gridview.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
                IconSettingsModel icon = settingsManager.getIconAtPosition(position);
                AddIcon(icon);
            }
        });

        // add long-press event to enable drag and drop
        gridview.setOnItemLongClickListener(new TwoWayAdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                IconSettingsModel icon = settingsManager.getIconAtPosition(position);
                // The position goes into the clip only as plain text; the drop handler reads the
                // model from the local state instead.
                String data = Integer.toString(position);
                ClipData dragData = ClipData.newPlainText(CLIP_LABEL, data);
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                // The IconSettingsModel rides as local state, which only this app's own drag
                // listeners receive.
                view.startDrag(dragData, myShadow, icon, 0);
                return true;
            }
        });
    }

    private void initPreview(View view) {
        this.imagePreview = (ImageView)view.findViewById(R.id.imageView);
        // Set when the fragment was created with a URI; setImageUrl covers later changes.
        if (this.imageUrl != null) {
            this.imagePreview.setImageBitmap(getBitmapFromCameraData(this.imageUrl, getActivity()));
        }

        this.imageContainer = (RelativeLayout)view.findViewById(R.id.imageContainer);
        // Drops on the container are checked and handled by IconDragEventListener.
        this.imageContainer.setOnDragListener(new IconDragEventListener());
    }

    /**
     * The reason is passed to the listener unchanged: NONE after an add or move, EDITED after an
     * edit, REMOVED after a removal. The render uses the container's current size, so call it only
     * after layout, because Bitmap.createBitmap throws on a zero width or height.
     */
    public void notifyIconChanged(int reason) {
        // The bitmap is rendered even when there is no listener to receive it.
        Bitmap bitmap = getBitmapFromView(imageContainer);
        if (imageEditorListener != null) {
            imageEditorListener.onImageChanged(this, bitmap, reason);
        } else {
            Log.w("GiddyologyApp", "AddIconsFragment does not have a imageEditorListener. Can't notify listeners that image has changed.");
        }
    }

    public void AddIcon(IconSettingsModel icon) {
        // The integer division happens before the float conversion, e.g. a width of 721 gives x =
        // 360; the coordinates are relative to the container.
        float x = imageContainer.getWidth() / 2;
        float y = imageContainer.getHeight() / 2;
        AddIcon(icon, x, y);
    }

    /**
     * The point (x, y) is in container coordinates. The view is centered on it once its own size
     * is known.
     */
    public void AddIcon(IconSettingsModel icon, final float x, final float y)
    {
        trackEvent("icons", "icon", icon.getFilename());

        final GiddyologyIconView iconView = new GiddyologyIconView(getActivity());
        iconView.updateViewFromIconSettings(icon);
        // Icons that have an image get the default icon colors; text-only icons get the default
        // text colors.
        if (icon.hasImage()) {
            iconView.setColorSettings(settingsManager.getDefaultColorForIcon());
        } else {
            iconView.setColorSettings(settingsManager.getDefaultColorForText());
        }
        imageContainer.addView(iconView);

        // The view's size is zero until layout, so centering happens in a one-shot layout
        // listener, e.g. x = 360 and width 100 give setX(310). The icon is rendered and reported
        // with NONE only after it is placed.
        iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float width = iconView.getWidth();
                float height = iconView.getHeight();
                iconView.setX(x - width / 2);
                iconView.setY(y - height / 2);
                iconView.invalidate();
                iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                notifyIconChanged(NONE);
            }
        });

        iconView.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 200;
            private float xDelta;
            private float yDelta;
            private long startClickTime;
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // DOWN and short UPs near the DOWN point return false so the view's own touch
                // handling still sees them and fires onClick. MOVE, long UPs and UPs past the touch
                // slop return true, which keeps them from turning into a click.
                boolean handled = false;

                // Raw screen coordinates minus the view's position on DOWN give an offset that
                // MOVE keeps. E.g. DOWN at raw x 500 with view x 310 gives xDelta 190, and a MOVE
                // to 520 sets x to 330.
                float x = event.getRawX();
                float y = event.getRawY();
                int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Brings the touched icon above its siblings, so it is drawn, and
                        // rendered, on top of them.
                        view.bringToFront();

                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        startX = x;
                        startY = y;
                        xDelta = x - view.getX();
                        yDelta = y - view.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setX(x - xDelta);
                        view.setY(y - yDelta);
                        imageContainer.invalidate();
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        long endTime = Calendar.getInstance().getTimeInMillis();
                        int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                        // Touch slop is the platform's scaled distance in pixels; moving past it
                        // on either axis counts as a drag.
                        boolean moved = Math.abs(x - startX) > touchSlop || Math.abs(y - startY) > touchSlop;

                        // if it moved past the touch slop or lasted more than the click threshold
                        // it actually was a drag and drop
                        if (moved || endTime - startClickTime > MAX_CLICK_DURATION) {
                            notifyIconChanged(NONE);
                            handled = true;
                        }
                        break;
                }
                return handled;
            }

        });
        // Fires only when the touch listener returned false for the UP, i.e. a short tap near the
        // DOWN point.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept so that onActivityResult knows which placed view to change or remove.
                editingGiddyologyIconView = (GiddyologyIconView)v;

                Intent intent = new Intent(getActivity(), EditIconActivity.class);
                intent.putExtra("text", editingGiddyologyIconView.getText());
                intent.putExtra("icon", editingGiddyologyIconView.getIconSettings().getResourceId());
                intent.putExtra("color", editingGiddyologyIconView.getColorSettings().getResourceId());
                intent.putExtra("size", editingGiddyologyIconView.getSize());
                // onActivityResult checks the request code. The extra keys must match the ones
                // EditIconActivity reads and sends back.
                startActivityForResult(intent, EDIT_ICON_REQUEST_CODE);

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED and any unknown result codes match no case, so the icon stays unchanged.
        if (requestCode == EDIT_ICON_REQUEST_CODE) {
            switch (resultCode) {
                case EditIconActivity.EDIT_ICON_RESULT_OK:
                    String text = data.getStringExtra("text");
                    // -1 is the default when the extra is missing.
                    int iconResourceId = data.getIntExtra("icon", -1);
                    int colorResourceId = data.getIntExtra("color", -1);
                    String size = data.getStringExtra("size");

                    IconSettingsModel iconSettingsModel = settingsManager.getIconForResourceId(iconResourceId);
                    ColorSettingsModel colorSettingsModel = settingsManager.getColorForResourceId(colorResourceId);

                    if (editingGiddyologyIconView != null) {
                        // Each field that differs from the view's current value sends its own
                        // analytics event before the values are applied.
                        if (!editingGiddyologyIconView.getText().equals(text)) {
                            trackEvent("icons", "text", text);
                        }

                        if (iconSettingsModel != null && editingGiddyologyIconView.getIconSettings().getResourceId() != iconSettingsModel.getResourceId()) {
                            trackEvent("icons", "icon", iconSettingsModel.getFilename());
                        }

                        if (!editingGiddyologyIconView.getSize().equals(size)) {
                            trackEvent("icons", "size", size);
                        }

                        if (!editingGiddyologyIconView.getBgColor().equals(colorSettingsModel.getBgColor())) {
                            trackEvent("icons", "color", colorSettingsModel.getBgColor());
                        }

                        // All four values are applied, the reference is cleared, and the new look
                        // is rendered with EDITED.
                        editingGiddyologyIconView.setText(text);
                        editingGiddyologyIconView.setIconSettings(iconSettingsModel);
                        editingGiddyologyIconView.setColorSettings(colorSettingsModel);
                        editingGiddyologyIconView.setSize(size);
                        editingGiddyologyIconView = null;
                        notifyIconChanged(EDITED);
                    }
                    break;
                case EditIconActivity.EDIT_ICON_RESULT_REMOVED:
                    // Removes the view that was tapped, then renders the container without it and
                    // reports REMOVED.
                    imageContainer.removeView(editingGiddyologyIconView);
                    editingGiddyologyIconView = null;
                    notifyIconChanged(REMOVED);
                    break;
            }
        }
    }

    // get bitmap from image coming from camera
    private Bitmap getBitmapFromCameraData(Uri imageUri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, e.g. 4000x3000 becomes
        // 1000x750, which is 1/16 of the pixels.
        options.inSampleSize = 4;

        // The URI's path is used directly as a file path, so only file-style URIs decode.
        String path = imageUri.getPath();
        return BitmapFactory.decodeFile(path, options);
    }

    // get bitmap from view
    private Bitmap getBitmapFromView(View view){
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out. ARGB_8888 uses four bytes per pixel.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // A white fill keeps the render opaque when the container has no background.
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Accepts only drags whose label equals CLIP_LABEL and whose local state is an
     * IconSettingsModel. It dims the container while the drag is over it and adds the icon where
     * it is dropped.
     */
    protected class IconDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = true;

            final int action = event.getAction();
            switch(action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // The label is compared by its characters, not by reference.
                    final Boolean hasCorrectLabel = event.getClipDescription().getLabel().toString().contentEquals(CLIP_LABEL);
                    final Boolean hasIconData = event.getLocalState() instanceof IconSettingsModel;
                    if (!(hasCorrectLabel && hasIconData)) {
                        // returning false in ACTION_DRAG_STARTED indicates this view
                        // can't handle the dragged data
                        result = false;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    HighlightView(v);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    RestoreView(v);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    RestoreView(v);
                    break;
                case DragEvent.ACTION_DROP:
                    IconSettingsModel icon = (IconSettingsModel)event.getLocalState();
                    // On ACTION_DROP, getX and getY are relative to the view receiving the event,
                    // which is the container, so they go straight to AddIcon.
                    AddIcon(icon, event.getX(), event.getY());
                    RestoreView(v);
                    break;
                // Other actions, such as location updates, return false.
                default:
                    result = false;
                    break;
            }
            return result;
        }

    }

    /**
     * Alpha 0.9 marks the container as the drop target while a drag is over it; RestoreView sets
     * it back to 1.0 on exit, end or drop.
     */
    private void HighlightView(View v) {
        v.setAlpha(0.9f);
        v.invalidate();
    }
    private void RestoreView(View v) {
        v.setAlpha(1.0f);
        v.invalidate();
    }

    /**
     * Renders that this fragment sent itself are skipped; bitmaps from other senders replace the
     * preview image.
     */
    @Override public void onImageChanged(Object sender, Bitmap bitmap, int reason) {
        if (sender != this) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            this.imagePreview.setImageDrawable(drawable);
        }
    }

}
