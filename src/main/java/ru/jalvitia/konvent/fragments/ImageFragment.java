package ru.jalvitia.konvent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.util.ZoomImageTransition;
import ru.jalvitia.konvent.viewholder.DownlodableImageViewHolder;

/**
 * Shows one downloadable image, opened with a shared-element zoom from a source view.
 */
public class ImageFragment extends Fragment implements IPageFragment, ITitleFragment {
	public ViewGroup mRoot;
	public DownlodableImageViewHolder imageView;
	public int imageId;
	public String title;

	/**
	 * Id and title go into the arguments so they survive recreation of the fragment.
	 */
	public static ImageFragment newInstance(int imageId, String title) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putInt("imageId", imageId);
		args.putString("title", title);
		fragment.setArguments(args);

		return fragment;
	}

	public ImageFragment() {
		// Retained, so the fragment outlives configuration changes; onCreateView reuses mRoot and
		// its loaded image only in the activity it was inflated for.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (arguments != null) {
			if (arguments.containsKey("imageId")) imageId = arguments.getInt("imageId");
			if (arguments.containsKey("title")) title = arguments.getString("title");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A reused root can still be attached to the old container; it must be detached first,
		// because adding a view that already has a parent throws.
		// A root inflated for a replaced activity is not reused, so that activity is not kept alive.
		if (mRoot != null && mRoot.getContext() == inflater.getContext()) {
			if (mRoot.getParent() != null) {
				((ViewGroup) mRoot.getParent()).removeView(mRoot);
			}

			return mRoot;
		}
		mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_image, container, false);
		imageView = new DownlodableImageViewHolder(mRoot.findViewById(R.id.mapView));
		Db db = Db.getInstance(mRoot.getContext());
		DownloadableFile downloadableFile = db.getDownloadableFile(imageId);
		imageView.setImage(downloadableFile, getViewLifecycleOwner());

		return mRoot;
	}

	public void animateShow(FragmentActivity activity, View sourceView) {
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment currentFragment = fm.findFragmentById(R.id.contentMain);

		// Transitions are set before the transaction is committed so they apply to it.
		setEnterTransition(new ChangeBounds());
		setSharedElementEnterTransition(new ZoomImageTransition());
		setSharedElementReturnTransition(new ZoomImageTransition());

		if (currentFragment != null) {
			currentFragment.setExitTransition(new Fade());
		}

		// Create the transaction
		FragmentTransaction transaction = fm.beginTransaction();

		// This name must match the transition name of the target view in fragment_image for the
		// zoom to link the two views.
		transaction.addSharedElement(sourceView, "imageViewTransition");

		transaction.replace(R.id.contentMain, this);
		// Back returns to the fragment that was replaced.
		transaction.addToBackStack(null);

		transaction.commit();
	}

	@NonNull
	@Override
	public PageDescription getPage() {
		return new PageDescription(6, imageId);
	}

	@Nullable
	@Override
	public String getTitle() {
		return title;
	}
}
