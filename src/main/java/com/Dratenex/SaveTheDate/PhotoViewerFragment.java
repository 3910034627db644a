/*
 * Builds one gallery page from its arguments. newInstance puts path, title, caption and caption
 * visibility in the Bundle and keeps the CaptionHelper in a field; onCreateView inflates
 * photo_viewer, loads the photo through the helper, fills the texts and shows or hides the caption
 * panel. setCaptionsVisible stores the choice in the arguments and, while a view exists, applies
 * it to captionPanel, which onDestroyView clears. Anything in the arguments survives recreation;
 * the helper does not.
 */
package com.Dratenex.SaveTheDate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of a gallery: the photo with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys; captionsVisible is kept with the rest so the current state survives
     * recreation.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Held only in this field, so a page restored by the system starts with null here.
     */
    private CaptionHelper settings;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, CaptionHelper settings) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Assigned directly, not through the arguments, because it is not stored in a Bundle.
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ARG_ASSET_PATH);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
        // The asset path is kept as the view's tag, so code holding only the view can tell which
        // photo it shows; registering it makes a long press open this fragment's context menu.
        photoView.setTag(assetPath);
        registerForContextMenu(photoView);
        if (settings == null) {
            // A page the system restored after recreation was not built by newInstance.
            settings = CaptionHelper.create(getActivity());
        }
        // loadImage decodes and calls back on this thread, so the photo is set before onCreateView
        // returns; an unreadable photo leaves the view empty.
        settings.loadImage(assetPath, new PhotoTagLoadCallback(photoView, assetPath));

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setBackground(GradientDrawables.getGradientDrawable());
        // GONE rather than INVISIBLE, so a hidden panel takes no space.
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a later setCaptionsVisible only records the state.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, with a fade when animate is set. Before the view exists
     * the state is kept and applied in onCreateView.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Written first, even without a view, so the next onCreateView shows the latest choice;
        // getArguments must be non-null, as newInstance ensures.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }

        if (visible) {
            // Made visible before the fade starts, so the fade-in is seen from alpha 0.
            captionPanel.setVisibility(View.VISIBLE);
            if (animate) {
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                // Fades last 300 ms in both directions.
                fadeIn.setDuration(300);
                captionPanel.startAnimation(fadeIn);
            }
        } else if (animate) {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(300);
            // The panel stays VISIBLE while it fades; hiding it here would cut the animation
            // short, so hiding is left to the listener given the panel.
            fadeOut.setAnimationListener(new HideOnAnimationEndListener(captionPanel));
            captionPanel.startAnimation(fadeOut);
        } else {
            // Without animation the panel is hidden at once.
            captionPanel.setVisibility(View.GONE);
        }
    }
}
