package com.telrebex.loveeze.PostCreateFragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrebex.loveeze.Adapters.VideoAdapter;
import com.telrebex.loveeze.Models.Postmodel;
import com.telrebex.loveeze.R;

import java.util.ArrayList;

/**
 * Video tab of CreateActivity: the device's videos (path and size), newest first. A tap opens
 * Uploadpost (see VideoAdapter).
 */
public class VideoFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private RecyclerView videoRecyclerView;
    private RecyclerView.Adapter videoAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Postmodel> videos;

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        videoRecyclerView = view.findViewById(R.id.video_recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 3);
        videoRecyclerView.setLayoutManager(layoutManager);

        videos = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor means no media is available; the list stays empty.
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            while (cursor.moveToNext()) {
                videos.add(new Postmodel(cursor.getString(dataColumn), cursor.getString(sizeColumn)));
            }
            cursor.close();
        }

        videoAdapter = new VideoAdapter(getContext(), videos);
        videoRecyclerView.setAdapter(videoAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
