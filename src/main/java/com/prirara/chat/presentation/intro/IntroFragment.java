package com.prirara.chat.presentation.intro;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.chat.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * One intro page: a title, a description and an image, all given as resource ids.
 */
public class IntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_IMAGE = "image";

    @BindView(R.id.intro_title)
    TextView mTitleText;
    @BindView(R.id.intro_desc)
    TextView mDescText;
    @BindView(R.id.intro_image)
    ImageView mImageView;

    private Unbinder mUnbinder;

    public static IntroFragment newInstance(int title, int desc, int image) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_DESC, desc);
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mTitleText.setText(getArguments().getInt(ARG_TITLE));
        mDescText.setText(getArguments().getInt(ARG_DESC));
        mImageView.setImageResource(getArguments().getInt(ARG_IMAGE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
