/*
 * Previews an image given as a URI argument and saves or shares the held bitmap through
 * ShareService when one of its two buttons is pressed. newInstance stores the URI in the
 * arguments, and onCreate reads it back. onCreateView then decodes a reduced copy that becomes
 * both the preview and the bitmap to export. A later onImageChanged from another sender replaces
 * both, and a screen view is sent to the analytics tracker when the fragment attaches.
 */
package com.torrolio.android.giddyology;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torrolio.android.giddyology.services.ShareService;


public class ShareImageFragment extends Fragment implements ImageEditorListener, View.OnClickListener {

    /**
     * Key shared by newInstance, which writes the URI, and onCreate, which reads it.
     */
    private static final String ARG_IMAGEURL = "ImageUriParam";
    private Uri mImageUrl;
    private ImageView imagePreview;
    private Bitmap bitmap;

    public static ShareImageFragment newInstance(Uri imageUrl) {
        ShareImageFragment fragment = new ShareImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGEURL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bitmap getBitmapFromCameraData(Uri imageUri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads one pixel in eight per side, so a 2048x1536 file decodes at 256x192; an
        // undecodable file gives null.
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(imageUri.getPath(), options);
    }

    /**
     * The framework recreates fragments through this constructor, so the URI must travel in the
     * arguments rather than a constructor parameter.
     */
    public ShareImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URI stays null and no preview is decoded.
        if (getArguments() != null) {
            mImageUrl = getArguments().getParcelable(ARG_IMAGEURL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_image, container, false);
        imagePreview = (ImageView)view.findViewById(R.id.imageView);

        if (mImageUrl != null) {
            // Show final image to be saved...
            bitmap = getBitmapFromCameraData(mImageUrl, this.getActivity());
            imagePreview.setImageBitmap(bitmap);
        }
        int[] buttonsResIds = new int[] { R.id.button_save_to_library, R.id.button_share };
        for (int i = 0; i < buttonsResIds.length; i++) {
            // findViewById gives null for an id missing from fragment_share_image, so both buttons
            // must be in that layout.
            Button button = (Button)view.findViewById(buttonsResIds[i]);
            button.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sent here because trackScreen needs getActivity, which is set once the fragment is
        // attached.
        trackScreen();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void trackScreen() {

        Tracker t = ((GiddyologyApplication)this.getActivity().getApplication()).getTracker();
        t.setScreenName("Share");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onImageChanged(Object sender, Bitmap bitmap, int change) {
        // Updates from this fragment itself are skipped. imagePreview is set in onCreateView, so a
        // call that arrives before the view exists fails.
        if (sender !=  this) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            imagePreview.setImageDrawable(drawable);
            this.bitmap = bitmap;
        }
    }

    private void saveToLibrary() {
        ShareService shareService = new ShareService(getActivity());
        if (shareService.saveToLibrary(bitmap)) {
            Toast.makeText(getActivity(), R.string.share_savetolibrary_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.share_savetolibrary_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareWithIntent() {
        ShareService shareService = new ShareService(getActivity());
        if (!shareService.shareWithIntent(bitmap)) {
            Toast.makeText(getActivity(), R.string.share_savetolibrary_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save_to_library:
                saveToLibrary();
                break;
            case R.id.button_share:
                shareWithIntent();
                break;
            default:
                break;
        }
    }
}
