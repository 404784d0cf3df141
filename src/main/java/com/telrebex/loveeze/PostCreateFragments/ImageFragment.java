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

import com.telrebex.loveeze.Adapters.ImageAdapter;
import com.telrebex.loveeze.R;

import java.util.ArrayList;

/**
 * Image tab of CreateActivity: the device's images in a 3-column grid, newest first. A tap opens
 * Uploadpost (see ImageAdapter).
 */
public class ImageFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private RecyclerView imageRecyclerView;
    private RecyclerView.Adapter imageAdapter;
    private RecyclerView.LayoutManager layoutManager;

    public ImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        imageRecyclerView = view.findViewById(R.id.image_recyclerview);
        layoutManager = new GridLayoutManager(getContext(), 3);
        imageRecyclerView.setLayoutManager(layoutManager);

        imageAdapter = new ImageAdapter(getContext(), getImagePaths(getContext()));
        imageRecyclerView.setAdapter(imageAdapter);
        return view;
    }

    /**
     * File paths of the device's images, newest first. Also used by ImagePickerActivity. A null
     * cursor (no media available) gives an empty list.
     */
    public static ArrayList<String> getImagePaths(Context context) {
        ArrayList<String> images = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            images.add(cursor.getString(dataColumn));
        }
        cursor.close();
        return images;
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
