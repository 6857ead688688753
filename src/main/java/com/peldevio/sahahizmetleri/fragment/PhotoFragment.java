/*
 * Shows a single photo from its "photo_uri" argument, or the map drawable when none is given.
 */
package com.peldevio.sahahizmetleri.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldevio.sahahizmetleri.R;

public class PhotoFragment extends Fragment {
	
	String uri = null;
	
	ImageView imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created; a missing key leaves uri null.
		uri = getArguments().getString("photo_uri");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo, container, false);		
		
	    imageView = (ImageView) view.findViewById(R.id.imageView);

		if( uri == null ){
			imageView.setImageResource(R.drawable.map);
		}else{
			imageView.setImageURI(Uri.parse(uri));
		}
		
		return view;
	}
	
	/**
	 * Only usable after onCreateView has assigned imageView; the bitmap replaces any image shown
	 * from the URI.
	 */
	public void setBitmap( Bitmap bitmap ){
		imageView.setImageBitmap(bitmap);
	}
}
